/*
 * Lists the device's image albums so the user can pick one, then hands off to
 * MultiPicSelectorActivity to choose photos within it. Once the storage permission is granted,
 * LoadAlbumsTask queries MediaStore in the background for one row per bucket with its image count
 * and a sample path. onPostExecute copies those rows into albums on the UI thread and sorts them.
 * The same albums list backs AlbumAdapter, so changes show after notifyDataSetChanged. The single
 * flag is passed through unchanged, and an OK result from the picker is relayed to the caller as
 * this activity's own OK.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rendaro.common.util.PermissionRequest2;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.callback.Callback2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PhotoSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private AlbumAdapter adapter;
    /**
     * Defaults to true when the extra is missing, and is forwarded unchanged to the picker.
     */
    private boolean single = true;
    private final ArrayList<Album> albums = new ArrayList<Album>();

    public static void start(Activity context, boolean single, int requestCode) {
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.putExtra("single", single);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_photoselect);
        super.onCreate(savedInstanceState);
        single = getIntent().getBooleanExtra("single", true);
        setTitleText("选择照片");
        setBackButtonVisible(true);
        // Relies on listView having been assigned by initViews by this point.
        listView.setOnItemClickListener(this);

        new PermissionRequest2(this, "android.permission.WRITE_EXTERNAL_STORAGE",
            R.string.permission_tips_write_external_storage, new Callback2() {

            @Override
            public void callback(Object data) {
                onPermissionResult((Boolean) data);
            }

            public void onPermissionResult(Boolean result) {
                if (result) {
                    loadAlbums();
                } else {
                    // Without the permission the screen closes without calling setResult, so the
                    // caller receives RESULT_CANCELED.
                    finish();
                }
            }
        }).request();
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.lv_activity_list);
        adapter = new AlbumAdapter(albums);
        listView.setAdapter(adapter);
    }

    private void loadAlbums() {
        new LoadAlbumsTask().execute();
    }

    // 相机相册排在最前, 其次是截图, 其余按照片数量从多到少排列
    private void sortAlbums() {
        Collections.sort(albums, new Comparator() {

            @Override
            public int compare(Object one, Object another) {
                return compareAlbums((Album) one, (Album) another);
            }

            // If album1 is the camera bucket, result stays 1 and -1 is returned, so album1 goes
            // first; if only album2 is camera, -1 becomes 1 and album2 goes first. Screenshots get
            // the same handling one level down. For two other albums with counts 10 and 4, 10 - 4
            // = 6 is returned as -6, so the larger album comes first. Bucket names are matched
            // ignoring case.
            public int compareAlbums(Album album1, Album album2) {
                int result = 1;
                if (!"camera".equalsIgnoreCase(album1.bucketName)) {
                    if ("camera".equalsIgnoreCase(album2.bucketName)) {
                        result = -1;
                    } else if (!"screenshots".equalsIgnoreCase(album1.bucketName)) {
                        result = "screenshots".equalsIgnoreCase(album2.bucketName) ? -1 : album1.count - album2.count;
                    }
                }
                return -result;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight to albums because this is a plain ListView with no header
        // row.
        Album album = albums.get(position);
        Intent intent = new Intent();
        intent.setClass(PhotoSelectActivity.this, MultiPicSelectorActivity.class);
        intent.putExtra("bucket_id", album.bucketId);
        intent.putExtra("single", single);
        startActivityForResult(intent, 1004);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK from the picker closes this screen; backing out of the picker returns here so
        // another album can be chosen.
        if (resultCode == RESULT_OK && requestCode == 1004) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * One row of the grouped query: path is the file of one image in the bucket and is used only
     * as the thumbnail, and count is the number of images in that bucket.
     */
    public class Album {
        public String path;
        public String bucketName;
        public String bucketId;
        public int count;
    }

    class ViewHolder {
        ImageView thumbnail;
        TextView albumName;
        TextView albumCount;
    }

    class AlbumAdapter extends BaseAdapter {

        /**
         * The initializer is replaced by the constructor argument, so the adapter reads the
         * activity's albums list directly.
         */
        private ArrayList<Album> items = new ArrayList<Album>();

        AlbumAdapter(ArrayList<Album> items) {
            this.items = items;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int arg0) {
            return items.get(arg0);
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        public View getView(int position, View convertView, ViewGroup container) {
            Album album = items.get(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_photoselect, null);
                viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_photo_select);
                viewHolder.albumName = (TextView) convertView.findViewById(R.id.tv_albumname);
                viewHolder.albumCount = (TextView) convertView.findViewById(R.id.tv_albummum);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Cleared first because rows are recycled; without this, a row whose path is missing
            // or unreadable would keep the previous album's thumbnail.
            viewHolder.thumbnail.setImageBitmap(null);

            if (!TextUtils.isEmpty(album.path)) {
                File file = new File(album.path);
                if (file.exists() && file.canRead()) {
                    Glide.with(PhotoSelectActivity.this).load(file).dontAnimate().into(viewHolder.thumbnail);
                }
            }

            viewHolder.albumCount.setText(String.valueOf(album.count));
            viewHolder.albumName.setText(album.bucketName);
            return convertView;
        }

    }

    class LoadAlbumsTask extends AsyncTask<Void, Void, Integer> {

        private ArrayList<Album> loadedAlbums;

        @Override
        protected Integer doInBackground(Void... params) {

            // The resolver wraps the selection in parentheses, so "1=1) GROUP BY (bucket_id"
            // becomes WHERE (1=1) GROUP BY (bucket_id), and COUNT(*) then counts images per
            // bucket. The columns are read back by index 0 to 3 in this projection order.
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID,
                "COUNT(*) AS calls_count"};
            // 按相册分组查询
            String selection = "1=1) GROUP BY (bucket_id";
            String[] selectionArgs = null;
            ArrayList<Album> tempAlbums = new ArrayList<Album>();
            Cursor cursor = null;
            try {
                cursor = PhotoSelectActivity.this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs,
                    null);

                if (cursor != null && cursor.moveToFirst()) {

                    // Checks for cancellation and finishing before each row so leaving the screen
                    // stops the scan early; rows already read are still kept.
                    while (!isCancelledOrFinished()) {
                        Album album = new Album();
                        album.path = cursor.getString(0);
                        album.bucketName = cursor.getString(1);
                        album.bucketId = cursor.getString(2);
                        album.count = cursor.getInt(3);
                        tempAlbums.add(album);

                        if (cursor.moveToNext()) {
                            continue;
                        } else {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                // On failure loadedAlbums stays null, so onPostExecute only notifies the adapter
                // and the list stays as it was; the finally block still closes the cursor.
                return -1;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // albums is replaced and sorted in onPostExecute on the UI thread, before the adapter is notified.
            loadedAlbums = tempAlbums;
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Skips touching the views when the activity is closing or the task was cancelled.
            if (!isCancelledOrFinished()) {
                if (loadedAlbums != null) {
                    // Cleared before adding so a second load replaces the entries rather than
                    // duplicating them.
                    albums.clear();
                    albums.addAll(loadedAlbums);
                    sortAlbums();
                }
                adapter.notifyDataSetChanged();
            }
        }

        private boolean isCancelledOrFinished() {
            return isCancelled() || isFinishing();
        }
    }
}
