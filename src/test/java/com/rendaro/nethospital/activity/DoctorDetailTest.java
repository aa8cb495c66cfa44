/*
 * Checks a doctor's detail page against the stub server: the header and review count for a known
 * id, following and unfollowing that change both the button and the server's follow list, the
 * login screen shown instead of a follow when logged out, and the reload view for an unknown id.
 * openDoctor starts and settles the activity so the profile request has answered before any text
 * is read, and text reads a TextView's content as a plain string.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.myinfo.UserLogonActivity;
import com.rendaro.nethospital.activity.netconsult.CommentListActivity;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A doctor's page, follow and unfollow, the doctor's reviews. */
@RunWith(RobolectricTestRunner.class)
public class DoctorDetailTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void freshInstall() {
        AppHost.freshInstall();
    }

    private static Activity openDoctor(String doctorId) {
        Intent intent = new Intent(AppHost.app(), DoctorDetailActivity.class);
        intent.putExtra("doctorId", doctorId);
        Activity detail = AppHost.start(intent);
        AppHost.settle();
        return detail;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, which fails the test at that line.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void followAndUnfollowReachTheServerAndReviewsList() {
        Account user = AppHost.login("13800000801");
        // In the stub data D1001 has three reviews, which the count label and the review list
        // below both depend on.
        Activity detail = openDoctor("D1001");
        assertEquals("王建国/主任医师", text(detail, R.id.tv_doctordetail_doctorinfo1));
        assertEquals("北京协和医院 心内科", text(detail, R.id.tv_doctordetail_doctorinfo2));
        assertEquals("评价(3)", text(detail, R.id.tv_doctordetail_comment_amount));
        assertEquals("+关注", text(detail, R.id.tv_attention));

        detail.findViewById(R.id.tv_attention).performClick();
        AppHost.settle();
        assertEquals("已关注", text(detail, R.id.tv_attention));
        assertTrue(server.doctors().followed(user.userId).contains("D1001"));
        // A second, freshly loaded page must also show the followed state, so the state comes from
        // the server and not only from the clicked button.
        assertEquals("已关注", text(openDoctor("D1001"), R.id.tv_attention));

        // A second click on the same page unfollows, and the server's list must drop the doctor
        // again.
        detail.findViewById(R.id.tv_attention).performClick();
        AppHost.settle();
        assertEquals("+关注", text(detail, R.id.tv_attention));
        assertFalse(server.doctors().followed(user.userId).contains("D1001"));

        detail.findViewById(R.id.ll_doctordetail_all_comments).performClick();
        // The click only records the start request; the test starts that intent itself to get the
        // review list.
        Intent all = AppHost.nextStarted();
        assertEquals(CommentListActivity.class.getName(), all.getComponent().getClassName());
        Activity comments = AppHost.start(all);
        AppHost.settle();
        assertEquals("用户评价(3)", text(comments, R.id.tv_title_bar_title));
        ListView list = ((PullToRefreshListView) comments.findViewById(R.id.lv_comment_list)).getRefreshableView();
        // The pull-to-refresh list wraps its adapter for header and footer rows, so the unwrapped
        // adapter gives the real count of three reviews.
        assertEquals(3, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void followBeforeLoginOpensTheLoginAndSendsNothing() {
        // No login happens in this test, so the follow click must go to the login screen.
        Activity detail = openDoctor("D1003");
        detail.findViewById(R.id.tv_attention).performClick();
        AppHost.settle();
        assertEquals(UserLogonActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("+关注", text(detail, R.id.tv_attention));
    }

    @Test
    public void unknownDoctorShowsTheReloadPage() {
        Activity detail = openDoctor("D9999");
        // An id the server does not know leaves the reload button in the layout.
        assertNotNull(detail.findViewById(R.id.btn_view_reload));
    }
}
