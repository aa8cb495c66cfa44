/*
 * Shows a swipeable set of zoomable photos. onCreate inflates the layout, restores the pager's
 * lock flag from saved state, then loadPhotos reads a comma-separated "photo" extra and a
 * "firstShow" start index from the intent. The inner adapter builds one PhotoView per URL on
 * demand and loads its image through BaseRequest with a placeholder. onSaveInstanceState writes
 * the lock flag back so it survives recreation.
 */
package com.rendaro.nethospital.activity.netconsult;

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

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.sample.HackyViewPager;

/**
 * 网络咨询-图片展示
 */
public class NetConsultPhotoActivity extends BaseActivity {
    private ViewPager photoPager;
    /**
     * Filled by loadPhotos before the adapter is set, because getCount and createPhotoView read it
     * directly.
     */
    private String[] photoUrls ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netcousult_photo);
        photoPager = (HackyViewPager) findViewById(R.id.viewPager);

        // Only a recreated activity has saved state; on first launch the pager keeps its default
        // lock state.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
            ((HackyViewPager) photoPager).setLocked(isLocked);
        }
        loadPhotos();
    }

    @Override
    protected void initViews() {

    }
    /**
     * 图片数据加载
     */
    private void loadPhotos(){
        //当前Item位置
        int firstShow = getIntent().getIntExtra("firstShow",0);
        //展示图片数据
        photoUrls = getIntent().getStringExtra("photo").split(",");
        // The adapter is attached only after photoUrls is filled. For example, "a.jpg,,b.jpg"
        // gives three pages, and the middle one stays blank.
        photoPager.setAdapter(new PhotoPagerAdapter());
        photoPager.setCurrentItem(firstShow);
    }
    private boolean isHackyPager() {
        return (photoPager != null && photoPager instanceof HackyViewPager);
    }
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (isHackyPager()) {
            outState.putBoolean("isLocked", ((HackyViewPager) photoPager).isLocked());
        }
        // The flag is added before calling super, so it is stored with the rest of the saved
        // state.
        super.onSaveInstanceState(outState);
    }
    /**
     * 图片信息加载
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photoUrls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPhotoView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that createPhotoView added, since that view is the page's key
            // object.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the PhotoView itself as
            // the key.
            return view == object;
        }
        public View createPhotoView(ViewGroup container, int position) {
            PhotoView mPhotoView = new PhotoView(container.getContext());
            mPhotoView.setPadding(10,10,10,10);
            // Empty entries, such as those produced by consecutive commas, still get a page but
            // skip the image request.
            if(!TextUtils.isEmpty(photoUrls[position])) {
                new BaseRequest().displayImage(MyApplication.getInstance(),photoUrls[position],
                        mPhotoView,R.drawable.ico_hzysmr,R.drawable.ico_hzysmr);
            }
            container.addView(mPhotoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return mPhotoView;
        }
    }
}
