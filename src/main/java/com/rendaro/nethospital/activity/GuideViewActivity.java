/*
 * Shows four full-screen intro images in a swipeable pager and moves to the main screen when the
 * last image is tapped. pageImages is filled in onCreate before super.onCreate. The inner adapter
 * reads it for the page count and for each image it loads with Glide. Back presses are ignored, so
 * tapping the last page is the only way out that this class offers.
 */
package com.rendaro.nethospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rendaro.nethospital.R;

import java.util.ArrayList;
import java.util.List;

/**
 * APP引导页
 * 
 */
public class GuideViewActivity extends BaseActivity {

	private final List<Integer> pageImages = new ArrayList<Integer>();

	private void initImages() {
		this.pageImages.add(R.drawable.pic_yindao1);
		this.pageImages.add(R.drawable.pic_yindao2);
		this.pageImages.add(R.drawable.pic_yindao3);
		this.pageImages.add(R.drawable.pic_yindao4);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_guide);
		this.initImages();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
        ViewPager viewPager = (ViewPager)findViewById(R.id.guidePages);
        viewPager.setAdapter(new GuidePagerAdapter(this));
	}

	/**
	 * Left empty so the back key does nothing on the guide.
	 */
	@Override
	public void onBackPressed() {
	}

    private class GuidePagerAdapter extends PagerAdapter {

        private Context context;

        GuidePagerAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            return pageImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so a view matches only
            // its own object.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView);
            // The same drawable serves as placeholder, and dontAnimate turns off the fade, so the
            // page shows its image without a blank or transition frame.
            Glide.with(context).load(pageImages.get(position)).dontAnimate()
                    .placeholder(pageImages.get(position).intValue()).into(imageView);
            // the last page leads into the main screen
            if (position == getCount() - 1) {
                // Only the last page gets a click listener; with four images that is position 3.
                imageView .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToMain();
                    }
                });
            }
            return imageView ;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, since that view is the object passed
            // back.
            container.removeView((View)object);
        }
    }

    private void goToMain(){
        // Finishing the guide keeps it out of the back stack, so back from the main screen does
        // not return here.
        startActivity(new Intent(this, MainDrawerActivity.class));
        this.finish();
    }
}
