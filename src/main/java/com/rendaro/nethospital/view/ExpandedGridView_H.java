/*
 * Shows a row of photos, given as file paths, in a horizontally scrolling grid. showPhotos sizes
 * the grid to 60 dp per photo with one column per photo, so all photos sit in one row. It then
 * fills a PhotoGridAdapter with the add and delete buttons hidden and scrolls back to the start. A
 * listener must be set through setOnGridItemClick before showPhotos to take effect; otherwise a
 * default listener opens a tapped photo in an image dialog.
 */
package com.rendaro.nethospital.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.PhotoGridAdapter;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.item.LocalPhotoItem;

import java.util.ArrayList;
import java.util.List;

public class ExpandedGridView_H extends LinearLayout {
    private HorizontalScrollView scrollView;
    private GridView_H gridView;
    private PhotoGridAdapter.PhotoActionListener itemClickListener;
    private List<LocalPhotoItem> photoItems;
    private Context context;

    public ExpandedGridView_H(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_horizontal_photos_gridview, this, true);
        initViews();
    }


    private void initViews() {
        scrollView = (HorizontalScrollView) findViewById(R.id.hsv_view_h);
        gridView = (GridView_H) findViewById(R.id.layout_doctor_detail_grid);
    }

    public void setOnGridItemClick(PhotoGridAdapter.PhotoActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void showPhotos(List<String> filePaths, Activity activity) {
        // A null or empty list returns early and leaves the photos from an earlier call on screen.
        if (filePaths == null || filePaths.size() == 0) {
            return;
        }

        final int size = filePaths.size();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: 3 photos at density 2.0 give (60 × 3) × 2 = 360 px.
        final int itemWidth = (int) ((60 * size) * dm.density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
        gridView.setNumColumns(size);

        photoItems = new ArrayList<>();

        // The default listener is created once and kept. It reads the photoItems field at click
        // time, so it sees the list from the latest call.
        if (itemClickListener == null) {
            itemClickListener = new PhotoGridAdapter.PhotoActionListener() {
                @Override
                public void onPhotoClick(int position) {
                    new DialogHelper().showImageDialog(context, photoItems.get(position).path);
                }

                @Override
                public void onAddClick() {

                }

                @Override
                public void onDeleteClick(int position) {

                }
            };
        }

        PhotoGridAdapter adapter = new PhotoGridAdapter(activity, photoItems, R.drawable.globle_btn_add_botton, itemClickListener);
        for (String filePath : filePaths) {
            LocalPhotoItem item = new LocalPhotoItem();
            item.path = filePath;
            photoItems.add(item);
        }

        adapter.setAddVisible(false);
        adapter.setDeleteVisible(false);
        gridView.setAdapter(adapter);
        gridView.requestLayoutNow();
        scrollView.scrollTo(0, 0);
    }


}
