/*
 * Puts two files in the camera folder of mounted external storage and answers the app's media
 * store queries from MediaStoreProvider. It then walks PhotoSelectActivity's album list into the
 * photo grid and picks both photos. photos is static so the provider can read the files the setup
 * wrote. The test checks the bucket id handed to the grid, the grid's OK result with two photos in
 * PhotoSelectModel, and that the album screen finishes with OK once the grid's result reaches it.
 */
package com.rendaro.nethospital.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.PhotoSelectModel;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking photos from an album of the device's media store. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickTest {

    /**
     * Shared with MediaStoreProvider and written again before every test.
     */
    private static File[] photos;

    /** The device's media store with one album (bucket "7", Camera) of the two photos. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Two query shapes are answered. A projection containing the "COUNT(*) AS calls_count"
            // column gets one album row: the first photo's path, "Camera", bucket "7" and a count
            // of 2. A query whose first selection argument is "7" gets one row per photo: ids 100
            // and 101, then path, name and 0. Any other query gets an empty cursor. Values are
            // positional, so they must line up with the columns the app asks for.
            if (Arrays.asList(projection).contains("COUNT(*) AS calls_count")) {
                cursor.addRow(new Object[]{photos[0].getPath(), "Camera", "7", photos.length});
            } else if ("7".equals(args[0])) {
                for (int i = 0; i < photos.length; i++) {
                    cursor.addRow(new Object[]{String.valueOf(100 + i), photos[i].getPath(), photos[i].getName(), 0});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports image/png, and insert, delete and update below write nothing.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void deviceWithPhotos() throws Exception {
        AppHost.server();
        AppHost.freshInstall();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        photos = new File[]{new File(dir, "a.png"), new File(dir, "b.png")};
        for (File photo : photos) {
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // Each photo file gets the same four bytes.
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            }
        }
        // Registered under MediaStore.AUTHORITY, so the app's media store queries reach the
        // provider above; the storage write permission is granted before the screen starts.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void twoPhotosOfAnAlbumArePicked() {
        Activity albums = AppHost.start(new Intent(AppHost.app(), PhotoSelectActivity.class).putExtra("single", false));
        ListView list = (ListView) albums.findViewById(R.id.lv_activity_list);
        // Albums load after the screen starts, so the test waits for the single album row.
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 1);
        View album = list.getAdapter().getView(0, null, list);
        assertTrue(AppHost.findText(album, "Camera") != null);
        list.performItemClick(album, 0, 0);
        Intent pick = AppHost.nextStarted();
        // The grid is asked for bucket "7", the id the provider gave the album.
        assertEquals("7", pick.getStringExtra("bucket_id"));

        Activity grid = AppHost.start(pick);
        GridView photosView = (GridView) grid.findViewById(R.id.grid_view_pics);
        AppHost.waitUntil(() -> photosView.getAdapter() != null && photosView.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            // Clicks both photos in turn, then the title bar's right button confirms the choice.
            photosView.performItemClick(photosView.getAdapter().getView(i, null, photosView), i, i);
        }
        grid.findViewById(R.id.iv_title_bar_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        assertEquals(2, PhotoSelectModel.getInstance().getSelectPhotoList().size());

        // The grid's result is fed back to the album screen, which then finishes with RESULT_OK
        // itself.
        shadowOf(albums).receiveResult(pick, Activity.RESULT_OK, null);
        assertTrue(albums.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
    }
}
