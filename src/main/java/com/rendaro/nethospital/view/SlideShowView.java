/*
 * Displays a ViewPager of slide images with optional dot indicators, optional looping and timed
 * auto-advance. setData replaces the page-change listener, builds the adapter and dots in
 * populate, then starts the timer if autoPlay is on. setLoop and setShowIndicator are read by
 * populate, so they take effect on the next setData. The timer is a Handler message with what 100,
 * sent after 4000 ms, that moves one page forward; a drag cancels it and the listener posts it
 * again once scrolling is idle. In loop mode the adapter reports 50 copies of the list and jumps
 * back to the middle near either end.
 */
package com.rendaro.nethospital.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.BaseSlideShow;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片Slide控件.
 */
public class SlideShowView extends FrameLayout {

    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private List<View> indicatorViews;
    private Context context;
    private ItemClickListener itemClickListener;
    /**
     * Read by getCount, the tick handler and onPageSelected, which all switch between the 50-copy
     * page range and the plain list.
     */
    private boolean loop = false;  // 默认不循环
    private boolean autoPlay = true; // 默认自动滑动
    private boolean showIndicator = true; // 默认显示下面的小圆点
    /**
     * Passed to loadImage as both the placeholder and the error image for each slide.
     */
    private int defaultImageResId = R.drawable.ico_morentu400;

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
        dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setFocusable(true);
        indicatorViews = new ArrayList<>();
    }

    public void setDefaultImageResId(int imageResId) {
        this.defaultImageResId = imageResId;
    }

    public void setData(List<? extends BaseSlideShow> list) {
        // A null or empty list leaves the current pages, dots and timer as they were.
        if (list == null || list.isEmpty()) {
            return;
        }

        // Removes the listener from an earlier setData, so repeated calls don't pile up listeners
        // that each restart the timer.
        viewPager.clearOnPageChangeListeners();
        stopAutoPlay();
        viewPager.addOnPageChangeListener(new PageChangeListener());

        populate(context, list);
        if (autoPlay) {
            startAutoPlay();
        }
    }

    // 默认不循环
    public void setLoop(boolean isLoop) {
        loop = isLoop;
    }

    // 默认自动滑动
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    // 默认显示下面的小圆点
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick2(BaseSlideShow slideShow);
    }

    // 定时滑动
    public void startAutoPlay() {
        // Removing any pending tick first keeps at most one advance message queued, however often
        // this is called.
        stopAutoPlay();
        Message msg = handler.obtainMessage();
        msg.what = 100;
        // 时间长度可根据喜好定义
        handler.sendMessageDelayed(msg, 4000);
    }

    // 暂停滑动
    public void stopAutoPlay() {
        handler.removeMessages(100);
    }

    // 设置自动 滑动的handler
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if (viewPager.getAdapter() != null) {
                        int count = viewPager.getAdapter().getCount();
                        if (count > 0) {
                            int index = viewPager.getCurrentItem() + 1;
                            // Past the last page the index wraps. With 3 slides and no loop, page
                            // 2 plus one gives 3, which is over 2, so it goes back to 0. With loop
                            // on, 3 slides make 150 pages, and passing the end jumps to page 75.
                            if (index > count - 1) {
                                if (loop) {
                                    index = count / 2;
                                } else {
                                    index = 0;
                                }
                            }
                            // Nothing is re-posted here; the scroll this starts ends in
                            // SCROLL_STATE_IDLE, whose listener calls startAutoPlay, and that
                            // keeps the slideshow advancing.
                            viewPager.setCurrentItem(index);
                        }
                    }
                    break;
            }
        }
    };

    // load到控件
    private void populate(Context context, List<? extends BaseSlideShow> lists) {
        // A new adapter on each setData; its page count follows loop at the time it is asked.
        viewPager.setAdapter(new SlideImageAdapter(lists));

        // 显示下面的小圆点
        if (showIndicator) {
            dotLayout.removeAllViews();
            indicatorViews.clear();
            // One dot per real slide, not per looped page.
            for (int i = 0; i < lists.size(); i++) {
                ImageView image = new ImageView(context);
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are set in raw pixels, with no density scaling.
                mLayoutParams.leftMargin = 4;
                mLayoutParams.rightMargin = 4;
                dotLayout.addView(image, mLayoutParams);
                indicatorViews.add(image);
            }

            dotLayout.setVisibility(View.VISIBLE);
        } else {
            dotLayout.setVisibility(View.GONE);
        }

        if (loop) {
            // Starting in the middle copy leaves room to swipe both ways. With 4 slides the count
            // is 200 and page 100 shows slide 0, since 100 % 4 is 0.
            viewPager.setCurrentItem(viewPager.getAdapter().getCount() / 2);
        } else {
            setIndicator(0);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    // ViewPager 每次帧改变的Listener
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

            switch (state) {
                // A user drag cancels the pending tick so the page doesn't move under the finger.
                case ViewPager.SCROLL_STATE_DRAGGING:    // 1
                    if (autoPlay) {
                        stopAutoPlay();
                    }
                    break;

                case ViewPager.SCROLL_STATE_SETTLING:    // 2
                    break;
                case ViewPager.SCROLL_STATE_IDLE:        // 0
                    // Runs after user swipes and after timer-driven scrolls alike, so the 4000 ms
                    // delay is armed again each time a scroll settles.
                    if (autoPlay) {
                        startAutoPlay();
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter == null) {
                return;
            }

            int count = adapter.getCount();
            if (count == 0) {
                return;
            }

            // In loop mode count / 50 gives the real slide count; for example, 150 pages gives 3.
            int length = loop ? count / 50 : count;
            // On any page within one copy of either end, the pager jumps without animation to the
            // middle, so the edge is never reached. With 3 slides, pages 0–2 and 147–149 jump to
            // 75. The timer is reset around the jump.
            if (loop && (position <= length - 1 || position >= count - length)) {
                stopAutoPlay();
                viewPager.setCurrentItem(count / 2, false);
                startAutoPlay();
            }

            // 设定小圆点
            if (showIndicator) {
                // Reads getCurrentItem rather than position because the jump above may have moved
                // the page; taking it modulo the real count gives the slide's dot.
                setIndicator(viewPager.getCurrentItem() % length);
            }
        }
    }

    // viewpage设置的适配器
    private class SlideImageAdapter extends PagerAdapter {

        private List<? extends BaseSlideShow> slides;

        SlideImageAdapter(List<? extends BaseSlideShow> list) {
            slides = list;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            // Loop mode presents 50 back-to-back copies of the list.
            return loop ? 50 * slides.size() : slides.size();
        }

        @Override
        public Object instantiateItem(View arg0, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.ico_morentu400);
            imageView.setOnClickListener(null);
            ((ViewPager) arg0).addView(imageView);
            // The modulo maps a looped page back to its real slide; with 3 slides, page 76 shows
            // slide 1.
            final BaseSlideShow slide = slides.get(position % slides.size());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick2(slide);
                    }
                }
            });
            // A null slide keeps the placeholder image, and a click on it passes null to the
            // listener.
            if (slide != null) {
                new BaseRequest().loadImage(MyApplication.getInstance(),
                        slide.getImagePath(), imageView, defaultImageResId, defaultImageResId);
            }
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its ImageView, as returned by instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so nothing is restored on recreation.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }

    /**
     * 给用户设定的帧下面的小圆点
     */
    private void setIndicator(int selectItem) {
        int count = indicatorViews.size();
        // 未显示小圆点时没有可设定的视图
        if (count == 0) {
            return;
        }
        // Reduces any index larger than the dot count to a valid dot.
        selectItem = selectItem % count;
        for (int i = 0; i < count; i++) {
            if (i == selectItem) {
                indicatorViews.get(i).setBackgroundResource(R.drawable.dot_focus);
            } else {
                indicatorViews.get(i).setBackgroundResource(R.drawable.dot_blur);
            }
        }
    }

}
