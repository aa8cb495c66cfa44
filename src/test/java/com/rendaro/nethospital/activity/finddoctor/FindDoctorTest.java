/*
 * Robolectric tests drive the doctor-finding screens against the stub server that AppHost starts
 * once per class, with a fresh install before each test. Each test starts a screen, settles its
 * pending work, then reads the adapter behind a list and compares doctor names in order. Picker
 * screens are started from the intent the finder launched and hand their result back through
 * AppHost.returnResult, so the finder reacts as it would to a real result. The touch helpers send
 * raw MotionEvents for views that react to touches or drags rather than clicks.
 */
package com.rendaro.nethospital.activity.finddoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.DoctorDetailActivity;
import com.rendaro.nethospital.activity.FindDoctorFilterActivity;
import com.rendaro.nethospital.activity.SearchActivity;
import com.rendaro.nethospital.data.FindDoctor;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Browse and filter doctors, search doctors by keyword, the famous-doctor list. */
@RunWith(RobolectricTestRunner.class)
public class FindDoctorTest {

    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void freshInstall() {
        // Every test starts from a fresh install, so nothing a previous test stored can change a
        // list's contents.
        AppHost.freshInstall();
    }

    @Test
    public void gridPagesAndNarrowsBySectionAndFilter() {
        Activity finder = AppHost.start(new Intent(AppHost.app(), FindDoctorActivity.class));
        AppHost.settle();
        AdapterView<?> grid = (AdapterView<?>) finder.findViewById(R.id.lv_finddoctor_list);
        // The first page holds 9 doctors; the pull-up below loads a further page, which brings the
        // count to 12.
        assertEquals(9, grid.getAdapter().getCount());
        pullUp((PullToRefreshBase<?>) finder.findViewById(R.id.ps_scroll));
        assertEquals(12, grid.getAdapter().getCount());

        finder.findViewById(R.id.layout_finddoctor_section).performClick();
        Intent pickSection = AppHost.nextStarted();
        // The section picker is started from the exact intent the finder fired, so returnResult
        // can route its choice back to the finder.
        Activity sections = AppHost.start(pickSection);
        AppHost.settle();
        AdapterView<?> sectionGrid = (AdapterView<?>) sections.findViewById(R.id.lv_sectionlist_list);
        // Item 0 of the section list is the all-sections entry, so the real sections start at
        // position 1.
        assertEquals("全部科室", String.valueOf(((com.rendaro.nethospital.data.Section) sectionGrid.getAdapter().getItem(0)).getSectionName()));
        // No row view is passed; position and id 3 are enough to reach the list's item-click
        // handler.
        sectionGrid.performItemClick(null, 3, 3); // 儿科
        AppHost.returnResult(finder, pickSection, sections);
        assertEquals(names("张伟", "黄敏", "徐磊"), doctorNames(grid.getAdapter()));
        assertEquals("儿科", ((android.widget.TextView) finder.findViewById(R.id.tv_finddoctor_section)).getText().toString());

        finder.findViewById(R.id.layout_finddoctor_filter).performClick();
        Intent pickFilter = AppHost.nextStarted();
        assertEquals(FindDoctorFilterActivity.class.getName(), pickFilter.getComponent().getClassName());
        Activity filters = AppHost.start(pickFilter);
        AppHost.settle();
        AppHost.findText(filters.getWindow().getDecorView(), "主任医师").performClick();
        filters.findViewById(R.id.tv_finddoctor_filter_commit).performClick();
        AppHost.returnResult(finder, pickFilter, filters);
        // The filter narrows the three doctors of the chosen section down to one.
        assertEquals(names("张伟"), doctorNames(grid.getAdapter()));

        // After filtering, the first child is the only doctor left, so tapping its card should
        // open doctor D1003.
        tap(grid.getChildAt(0).findViewById(R.id.card_view));
        Intent detail = AppHost.nextStarted();
        assertEquals(DoctorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("D1003", detail.getStringExtra("doctorId"));
    }

    @Test
    public void searchTypedOnTheSearchScreenListsMatchingDoctors() {
        Activity search = AppHost.start(new Intent(AppHost.app(), SearchDoctorActivity.class));
        // Started without a keyword, the search screen first opens SearchActivity for typing; the
        // typed text comes back to it as that screen's result.
        Intent typing = AppHost.nextStarted();
        assertEquals(SearchActivity.class.getName(), typing.getComponent().getClassName());
        Activity input = AppHost.start(typing);
        ((EditText) input.findViewById(R.id.et_title_bar_serach)).setText("心内科");
        input.findViewById(R.id.tv_search).performClick();
        AppHost.returnResult(search, typing, input);

        // The result list sits inside a PullToRefreshBase, and getRefreshableView exposes the
        // inner AdapterView whose adapter holds the FindDoctor items.
        AdapterView<?> results = ((PullToRefreshBase<AdapterView<?>>) search.findViewById(R.id.lv_activity_finddoctor_search_result)).getRefreshableView();
        assertEquals(names("王建国", "杨丽", "孙燕"), doctorNames(results.getAdapter()));
    }

    @Test
    public void tappingAFoundDoctorsCellOpensThatDoctor() {
        // With from 101 and a keyword in the intent, the search runs at once, so the next started
        // activity checked below is the doctor detail rather than an input screen.
        Activity search = AppHost.start(new Intent(AppHost.app(), SearchDoctorActivity.class).putExtra("from", 101).putExtra("keyword", "心内科"));
        AppHost.settle();
        AdapterView<?> results = ((PullToRefreshBase<AdapterView<?>>) search.findViewById(R.id.lv_activity_finddoctor_search_result)).getRefreshableView();
        // A real row view from getView is passed, so the click goes through the list's item
        // handler and not through the card's own touch handling.
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 1); // 杨丽's cell, beside the card
        assertEquals("D1006", AppHost.nextStarted().getStringExtra("doctorId"));
    }

    @Test
    public void searchWithoutMatchesShowsTheEmptyView() {
        Intent intent = new Intent(AppHost.app(), SearchDoctorActivity.class);
        intent.putExtra("from", 101);
        intent.putExtra("keyword", "眼科");
        Activity search = AppHost.start(intent);
        AppHost.settle();
        // No doctor on the stub server matches this keyword, so the no-data view must be visible.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_listview_no_data).getVisibility());
    }

    @Test
    public void famousDoctorListShowsOnlyTheServersBethuneDoctors() {
        Activity famous = AppHost.start(new Intent(AppHost.app(), FindDoctorBaiQiuEnActivity.class));
        AppHost.settle();
        AdapterView<?> list = (AdapterView<?>) famous.findViewById(R.id.lv_home_list);
        // The list has a header, so its adapter is a HeaderViewListAdapter; unwrapping it keeps
        // header items out of doctorNames, whose FindDoctor cast would otherwise fail.
        assertEquals(names("王建国", "张伟", "杨丽", "周杰", "孙燕"), doctorNames(((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()));
    }

    /**
     * Builds the expected names as an ordered list, so assertEquals checks order as well as
     * content.
     */
    private static List<String> names(String... names) {
        List<String> list = new ArrayList<>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }

    /**
     * Reads every item in adapter order; any item that is not a FindDoctor throws
     * ClassCastException.
     */
    static List<String> doctorNames(Adapter adapter) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            list.add(((FindDoctor) item).getDoctorName());
        }
        return list;
    }

    /** A finger down and up on the view, for views that follow touches rather than clicks. */
    static void tap(View view) {
        // Both events share the same down time; the up event follows 50 ms later at (5, 5), inside
        // the view's bounds.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppHost.settle();
    }

    /** Drags the pull view up at its bottom and lets go, as a finger does to load the next page. */
    static void pullUp(PullToRefreshBase<?> pull) {
        // Scrolling far past the end leaves the inner view at its bottom, which is where an upward
        // drag is read as a request for the next page.
        pull.getRefreshableView().scrollTo(0, 100000);
        long now = SystemClock.uptimeMillis();
        float x = 10, y = 800;
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart, each 60 px higher than the last, take the finger from y 800 to y
        // 200, which is 600 px upward in total.
        for (int step = 1; step <= 10; step++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 60, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
        // Lets the page load finish before the caller counts the items.
        AppHost.settle();
    }
}
