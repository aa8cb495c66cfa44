/*
 * Lets the user pick one or more photos from a single media-store bucket and records the choice in
 * the shared PhotoSelectModel singleton. Once storage permission is granted, an AsyncTask queries
 * that bucket's images, newest first, and keeps the open cursor in a field. The grid adapter and
 * the select and unselect helpers read rows from that cursor by grid position. Tapping a cell adds
 * or removes that row's photo in the model and in selectedPositions, up to MenuLabels.keyCount.
 * The done button, or any tap in single mode on a file that exists, finishes with RESULT_OK. The
 * cursor is closed before each new query and in onDestroy, where the model listener is also
 * removed.
 */
package com.rendaro.nethospital.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.rendaro.common.util.PermissionRequest2;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.callback.Callback2;
import com.rendaro.nethospital.data.PhotoSelectModel;
import com.rendaro.nethospital.item.LocalPhotoItem;
import com.rendaro.nethospital.label.MenuLabels;

import java.io.File;
import java.util.ArrayList;

public class MultiPicSelectorActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PhotoSelectModel.PhotoSelectChangedListener {
	private ImageView doneButton;
	private GridView gridView;
	private View loadingView;
	/**
	 * Side length in pixels of each square grid cell, computed in initViews and applied to the
	 * thumbnail and flag of every newly inflated cell.
	 */
	private int itemWidth;

	/** 已选择图片的位置 */
	private final ArrayList<Integer> selectedPositions = new ArrayList<Integer>();

	/** 是否是单张选择 */
	private boolean singleMode = true;

	/** 图片分组的ID */
	private String bucketId = "";

	/**
	 * Result of the last bucket query, ordered newest first, so a grid position is also a row
	 * index into it. It is assigned on the task's background thread and read on the UI thread by
	 * the adapter and the selection helpers.
	 */
	private Cursor cursor;
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title window feature must be requested before setContentView, which is why this
		// call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_multipicselector);
		super.onCreate(savedInstanceState);

		// Without extras the screen stays in single mode with an empty bucket id, and a missing
		// "single" key reads as false.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			singleMode = extras.getBoolean("single");
			bucketId = extras.getString("bucket_id");
		}

		setupViews();

		// Each opening starts from an empty selection, both locally and in the shared model, so
		// choices from earlier visits are dropped.
		selectedPositions.clear();
		PhotoSelectModel.getInstance().clear();

		PermissionRequest2 permissionRequest = new PermissionRequest2(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_tips_write_external_storage,
				new Callback2() {

					@Override
					public void callback(Object object) {
						onPermissionResult((Boolean) object);
					}

					// On denial the screen closes without loading anything, and on grant the query
					// runs with the bucket id as its only argument.
					public void onPermissionResult(Boolean granted) {
						if (granted) {
							loadTask = new LoadPhotosTask();
							loadTask.execute(bucketId);
						} else {
							finish();
						}
					}
				});
		permissionRequest.request();
	}

	private void setupViews() {
		setBackButtonVisible(true);
		setTitleText("选择照片");
		setRightButtonVisible(true);
		doneButton.setImageResource(R.drawable.crop__ic_done);
		doneButton.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		PhotoSelectModel.getInstance().addPhotoSelectChangedListener(this);
	}

	@Override
	protected void initViews() {
		doneButton = (ImageView) findViewById(R.id.iv_title_bar_right);
		gridView = (GridView) findViewById(R.id.grid_view_pics);
		loadingView = findViewById(R.id.layout_loading);

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		if (params != null) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Four columns share the screen width minus 40dp. At 1080px wide and density 3, that
			// gives (1080 - 120) / 4 = 240px per cell, and the grid is 1080 - 48 = 1032px wide.
			itemWidth = (dm.widthPixels - dpToPx(40)) / 4;
			gridView.setColumnWidth(itemWidth);
			params.width = dm.widthPixels - dpToPx(16);
			gridView.setLayoutParams(params);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_bar_right:
			confirmSelection();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tag is the holder set in getView, whose imagePath is the path of the row last bound
		// to this cell.
		PhotoViewHolder vHolder = (PhotoViewHolder) view.getTag();
		// Boxing the position makes contains and remove work on the value, whereas remove(int)
		// would remove by list index.
		Integer iPosition = position;

		// 文件不存在时提示并返回
		File file = new File(vHolder.imagePath);
		if (!file.exists()) {
			Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}

		if (selectedPositions.contains(iPosition)) {
			selectedPositions.remove(iPosition);
			unselectPhoto(position);
			vHolder.selectFlag.setVisibility(View.INVISIBLE);
		} else {
			// 限制最多选择的照片数量
			if (PhotoSelectModel.getInstance().getSelectPhotoList().size() < MenuLabels.keyCount) {
				// The limit counts photos held in the model, and once it is reached a tap on an
				// unselected photo changes nothing.
				selectPhoto(position);
				selectedPositions.add(iPosition);
				vHolder.selectFlag.setVisibility(View.VISIBLE);
			}
		}

		// In single mode any tap on an existing file confirms and closes, including a deselect or
		// a tap ignored at the limit.
		if (singleMode) {
			confirmSelection();
		}
	}

	private LoadPhotosTask loadTask = null;
	/**
	 * Column order matters, because getView reads column 0 as the id and column 1 as the file
	 * path.
	 */
	private static final String[] projection = { Images.Media._ID, Images.Media.DATA,
			Images.Media.DISPLAY_NAME, Images.Media.MINI_THUMB_MAGIC };

	private class LoadPhotosTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			return queryPhotos(params);
		}

		@Override
		protected void onPostExecute(Integer nCount) {
			onQueryFinished(nCount);
		}

		protected Integer queryPhotos(String... params) {
			Integer nCount = null;

			// A missing bucket argument yields null, which onQueryFinished treats the same as zero
			// photos.
			if (params == null || params.length == 0) {
				return nCount;
			}
			// The previous cursor is closed before the field is replaced, so only one query result
			// stays open.
			closeCursor();

			ContentResolver contentResolver = getContentResolver();
			// The placeholder is bound to the first task argument, and rows come back sorted by
			// DATE_MODIFIED, newest first.
			cursor = contentResolver.query(Media.EXTERNAL_CONTENT_URI, projection, "bucket_id = ?",
					params, Images.Media.DATE_MODIFIED + " DESC");
			if (cursor == null) {
				return nCount;
			}

			nCount = cursor.getCount();
			return nCount;
		}

		protected void onQueryFinished(Integer nCount) {
			super.onPostExecute(nCount);

			// Null (no argument or no cursor) and zero both show the empty state, and one or more
			// rows show the grid.
			if (nCount != null && nCount >= 1) {
				showGrid();
			} else {
				showEmptyState();
			}
		}

		private void showGrid() {
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			if (gridView != null) {
				// The adapter is created only after the cursor holds data, and it reads rows
				// straight from that cursor.
				adapter = new PhotoAdapter(MultiPicSelectorActivity.this);
				gridView.setAdapter(adapter);
				gridView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void closeCursor() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	@Override
	protected void onDestroy() {
		closeCursor();
		// This undoes the registration made in setupViews.
		PhotoSelectModel.getInstance().removePhotoSelectChangedListener(this);
		super.onDestroy();
	}

	private void showEmptyState() {
		if (loadingView != null) {
			// Only the progress bar and the tip text inside the loading layout change, and the
			// layout stays visible to show the message.
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading_bar);
			progressBar.setVisibility(View.GONE);

			TextView textView = (TextView) findViewById(R.id.txt_loading_tips);
			textView.setText("无照片");
		}
		if (gridView != null) {
			gridView.setVisibility(View.GONE);
		}
	}

	private void unselectPhoto(int position) {
		// The model keys photos by the row's id, so the cursor is moved to the position just to
		// read that id.
		cursor.moveToPosition(position);
		int idIndex = cursor.getColumnIndex(Media._ID);
		String photoId = cursor.getString(idIndex);
		if (!TextUtils.isEmpty(photoId)) {
			PhotoSelectModel.getInstance().removePhotoById(photoId);
		}
	}

	@Override
	public void onPhotoSelectChanged(int count) {
		// 选择数量变化时无需处理
	}

	private void confirmSelection() {
		// The result carries no data, so the chosen photos are whatever PhotoSelectModel holds at
		// this point.
		ArrayList<LocalPhotoItem> selectedPhotos = PhotoSelectModel.getInstance().getSelectPhotoList();
		if (selectedPhotos == null || selectedPhotos.size() == 0) {
			Toast.makeText(this, "请选择照片", Toast.LENGTH_LONG).show();
		}

		setResult(RESULT_OK);
		finish();
	}

	private void selectPhoto(int position) {
		cursor.moveToPosition(position);
		int dataIndex = cursor.getColumnIndex(Media.DATA);
		String imagePath = cursor.getString(dataIndex);

		int idIndex = cursor.getColumnIndex(Media._ID);
		String photoId = cursor.getString(idIndex);
		if (!TextUtils.isEmpty(photoId)) {
			// Removing by id first keeps a photo from being listed twice if the model already
			// holds it.
			PhotoSelectModel.getInstance().removePhotoById(photoId);
			PhotoSelectModel.getInstance().addPhoto(photoId, imagePath);
		}
	}

	private class PhotoAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		PhotoAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Before the query finishes, or after the cursor is closed, the grid shows no cells.
			if (cursor == null || cursor.isClosed()) {
				return 0;
			}
			return cursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PhotoViewHolder vHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_multi_select_photo, null);
				vHolder = new PhotoViewHolder(convertView);

				ViewGroup.LayoutParams params = vHolder.thumbnail.getLayoutParams();
				// Cells are resized only when the inflated width differs from itemWidth, which
				// turns thumbnail and flag into squares of that side.
				if (params != null && itemWidth != params.width) {
					params.width = itemWidth;
					params.height = itemWidth;
					vHolder.thumbnail.setLayoutParams(params);

					params = vHolder.selectFlag.getLayoutParams();
					params.width = itemWidth;
					params.height = itemWidth;
					vHolder.selectFlag.setLayoutParams(params);
				}

				convertView.setTag(vHolder);
			} else {
				vHolder = (PhotoViewHolder) convertView.getTag();
			}

			// Clearing first stops a recycled cell from showing the previous row's image while
			// Glide loads the new one.
			vHolder.thumbnail.setImageDrawable(null);
			if (cursor.moveToPosition(position)) {
				vHolder.imagePath = cursor.getString(1);
				File file = new File(vHolder.imagePath);
				if (file.exists()) {
					Glide.with(context).load(file).dontAnimate().into(vHolder.thumbnail);
				} else {
					vHolder.thumbnail.setImageBitmap(null);
				}

				// 判断是否选择
				String photoId = cursor.getString(0);
				// Binding also refills selectedPositions from the model, so a photo already chosen
				// shows its flag and is treated as selected on the next tap.
				boolean isSelect = PhotoSelectModel.getInstance().isSelect(photoId);
				if (isSelect) {
					Integer iPosition = position;
					if (!selectedPositions.contains(iPosition)) {
						selectedPositions.add(iPosition);
					}
					vHolder.selectFlag.setVisibility(View.VISIBLE);
				} else {
					vHolder.selectFlag.setVisibility(View.INVISIBLE);
				}
			}

			return convertView;
		}
	}

	public int dpToPx(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 16dp at density
		// 2.625 gives 42 + 0.5 = 42.5, which becomes 42.
		return (int) (dp * metrics.density + 0.5f);
	}

	/**
	 * Holds a cell's views plus the path of the row bound to it, which onItemClick uses to check
	 * that the file still exists.
	 */
	private static class PhotoViewHolder {
		public ImageView thumbnail;
		public ImageView selectFlag;
		public String imagePath;// 文件路径

		public PhotoViewHolder(View view) {
			thumbnail = (ImageView) view.findViewById(R.id.img_photo);
			selectFlag = (ImageView) view.findViewById(R.id.iv_photo_select_flag);
		}
	}
}
