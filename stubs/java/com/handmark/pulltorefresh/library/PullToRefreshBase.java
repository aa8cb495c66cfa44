/*
 * The pull is tracked without moving anything: unlike the library, whose header slides in with the
 * finger and animates, this stub only shows a plain text label at the pulled end.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (not served): a vertical layout around a
 * real scrolling view, created in the constructor with the same XML attributes (and no id). Dragging down at its top (or up at its bottom,
 * in Mode.BOTH) past a threshold and releasing starts a refresh: a label shows at that end and the
 * OnRefreshListener2 is called until onRefreshComplete(). Children declared in XML go into the
 * scrolling view. Some callers use the obfuscated names: j() = onRefreshComplete(), a/b/c = the
 * pull, refreshing and release labels.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only three modes exist here; the library also offers PULL_FROM_END and MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, BOTH
    }

    /** Pull down = onPullDownToRefresh or a(); pull up = onPullUpToRefresh or b(). */
    public interface OnRefreshListener2<V extends View> {

        /**
         * The library leaves both callbacks abstract; here each defaults to its short-named twin
         * and back, so a listener must override one method of each pair.
         */
        default void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
            a(refreshView);
        }

        default void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
            b(refreshView);
        }

        default void a(PullToRefreshBase<V> refreshView) {
            onPullDownToRefresh(refreshView);
        }

        default void b(PullToRefreshBase<V> refreshView) {
            onPullUpToRefresh(refreshView);
        }
    }

    private static final int PULL = 0, REFRESHING = 1, RELEASE = 2;

    private final T refreshableView;
    private final FrameLayout refreshableViewWrapper;
    private final TextView headerLabel;
    private final TextView footerLabel;
    private final CharSequence[] headerTexts = {"下拉刷新", "正在加载…", "松开刷新"};
    private final CharSequence[] footerTexts = {"上拉加载更多", "正在加载…", "松开加载"};
    private final int touchSlop;
    private final float releaseDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> onRefreshListener;
    private boolean refreshing;
    private float downY;
    private int pullDirection;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = 48 * getResources().getDisplayMetrics().density;
        headerLabel = createLabel(context);
        footerLabel = createLabel(context);
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.addView(headerLabel, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableViewWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerLabel, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    protected final FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        headerLabel.setVisibility(GONE);
        footerLabel.setVisibility(GONE);
    }

    public void j() {
        onRefreshComplete();
    }

    /** Pull label. */
    public void a(CharSequence label, Mode mode) {
        setLabel(PULL, label, mode);
    }

    /** Refreshing label. */
    public void b(CharSequence label, Mode mode) {
        setLabel(REFRESHING, label, mode);
    }

    /** Release label. */
    public void c(CharSequence label, Mode mode) {
        setLabel(RELEASE, label, mode);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("The refreshable view cannot hold children");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return trackPull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackPull(event);
        return true;
    }

    /** Follows a drag; returns true while it is a pull to refresh. */
    private boolean trackPull(MotionEvent event) {
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullDirection == 0 && !refreshing && Math.abs(dy) > touchSlop) {
                    if (dy > 0 && mode != Mode.DISABLED && !refreshableView.canScrollVertically(-1)) {
                        pullDirection = 1;
                    } else if (dy < 0 && mode == Mode.BOTH && !refreshableView.canScrollVertically(1)) {
                        pullDirection = -1;
                    }
                }
                if (pullDirection != 0) {
                    showLabel(pullDirection > 0, pullDirection * dy >= releaseDistance ? RELEASE : PULL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = pullDirection;
                pullDirection = 0;
                if (direction != 0 && event.getActionMasked() == MotionEvent.ACTION_UP
                        && direction * dy >= releaseDistance) {
                    startRefreshing(direction > 0);
                } else if (!refreshing) {
                    onRefreshComplete();
                }
                return direction != 0;
        }
        return pullDirection != 0;
    }

    private void startRefreshing(boolean fromStart) {
        refreshing = true;
        showLabel(fromStart, REFRESHING);
        if (onRefreshListener != null) {
            if (fromStart) {
                onRefreshListener.onPullDownToRefresh(this);
            } else {
                onRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void showLabel(boolean atStart, int state) {
        TextView label = atStart ? headerLabel : footerLabel;
        label.setText((atStart ? headerTexts : footerTexts)[state]);
        label.setVisibility(VISIBLE);
    }

    private void setLabel(int state, CharSequence label, Mode mode) {
        if (mode != Mode.DISABLED) {
            headerTexts[state] = label;
        }
        if (mode == Mode.BOTH) {
            footerTexts[state] = label;
        }
    }

    private static TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        label.setVisibility(GONE);
        return label;
    }
}
