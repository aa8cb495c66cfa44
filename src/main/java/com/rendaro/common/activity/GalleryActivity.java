/*
 * Full-screen image browser: a ViewPager of zoomable PhotoView pages, one per image path or URL
 * passed in the launch Intent, opened at a chosen index. The static start methods check and pack
 * the list; onCreate restores the pager's lock state and fills the pager. The title shows the
 * 1-based position and total and updates on each page change, and tapping a photo closes the
 * screen. The inner adapter creates and removes pages on demand, reading the shared imagePaths
 * list.
 */
package com.rendaro.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.sample.HackyViewPager;

/**
 * PhotoView 图片浏览Activity封装
 */

public class GalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = GalleryActivity.class.getSimpleName();
    private ViewPager viewPager;
    private final List<String> imagePaths = new ArrayList<>();
    /**
     * Assigned in initViews and given to each page; a page created before that would get null.
     */
    private PhotoViewAttacher.OnPhotoTapListener tapListener;

    /**
     * 启动到图片浏览Activity.
     */
    public static void start(Context context, String... imagePathArray) {
        // A null or empty array starts nothing; otherwise the images open at index 0.
        if (imagePathArray != null && imagePathArray.length > 0) {
            ArrayList<String> list = new ArrayList<>();
            Collections.addAll(list, imagePathArray);
            start(context, list, 0);
        }
    }

    /**
     * 启动到图片浏览Activity.
     * @param context                   Context对象
     * @param imagePathList             图片路径集合
     * @param position                  索引
     */
    public static void start(Context context, List<String> imagePathList, int position) {
        if (context == null) return;
        if (imagePathList == null || imagePathList.isEmpty()) {
            LogUtil.logWarningWithTag(TAG, "startActivity() param \"imagePathList\" is null or empty.");
            return;
        }
        ArrayList<String> imagePathArrayList;
        // putStringArrayListExtra needs an ArrayList, so other List types are copied while an
        // ArrayList is passed as is.
        if (imagePathList instanceof ArrayList) {
            imagePathArrayList = (ArrayList<String>) imagePathList;
        } else {
            imagePathArrayList = new ArrayList<String>();
            imagePathArrayList.addAll(imagePathList);
        }
        Intent i = new Intent(context, GalleryActivity.class);
        i.putStringArrayListExtra("imagePathList", imagePathArrayList);
        // position is not checked here; initViewPager resets any out-of-range value to 0.
        i.putExtra("position", position);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it exists while the base class initializes.
        setContentView(R.layout.activity_gallery);
        super.onCreate(savedInstanceState);
        viewPager = (HackyViewPager)findViewById(R.id.viewPager);
        // Only a recreated activity has a saved lock state; a fresh start leaves the pager as the
        // layout made it.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
            ((HackyViewPager) viewPager).setLocked(isLocked);
        }
        initViewPager();
    }

    @Override
    protected void initViews() {
        setBackButtonVisible((Boolean) true);
        // Any tap on a photo closes the gallery; the tap coordinates are ignored.
        tapListener = new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                finish();
            }
        };
    }

    private void updateTitle(int pos) {
        // Shows a 1-based counter: position 0 of 3 images reads (1/3).
        setTitleText(String.format(Locale.getDefault(), "图片浏览(%d/%d)", pos + 1, imagePaths.size()));
    }

    private void initViewPager() {
        imagePaths.addAll(getIntent().getStringArrayListExtra("imagePathList"));
        int pos = getIntent().getIntExtra("position", 0);
        // Out-of-range positions fall back to the first image: with 3 images, 5 or -1 become 0.
        if (pos < 0 || pos > imagePaths.size() - 1) {
            pos = 0;
        }
        updateTitle(pos);
        // The adapter is set before setCurrentItem so the target page exists; the listener is
        // added last, so the jump to pos does not reach onPageSelected, which is why updateTitle
        // is called directly above.
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setCurrentItem(pos);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        updateTitle(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        public View createPage(ViewGroup container, int position) {
            PhotoView pv = new PhotoView(container.getContext());
            pv.setPadding(10, 10, 10, 10);
            // Null or empty paths leave the page blank with no load request.
            if (!TextUtils.isEmpty(imagePaths.get(position))) {
                new BaseRequest().loadImage(MyApplication.getAppContext(),
                        imagePaths.get(position),
                        pv,
                        R.drawable.ico_moren,
                        R.drawable.ico_moren);
            }
            pv.setOnPhotoTapListener(tapListener);
            container.addView(pv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return pv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * False before onCreate assigns viewPager, so saving state that early writes no lock flag.
     */
    private boolean hasLockablePager() {
        return viewPager != null &&  viewPager instanceof HackyViewPager;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the lock under isLocked, which onCreate reads back when the activity is
        // recreated.
        if (hasLockablePager()) {
            outState.putBoolean("isLocked", ((HackyViewPager)viewPager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }
}
