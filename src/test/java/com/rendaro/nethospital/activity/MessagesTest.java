/*
 * Exercises the messages screen, push notifications and the main screen's badge refresh against
 * the shared stub server, with AppHost starting activities and settling queued work. Four of the
 * five tests log in under their own phone number, and messagesNeedALogin logs in no one. Messages
 * are created through MessageEndpoints. Pushes are delivered as JSON through the push SDK's
 * PushManager into GetuiIntentService. Results are read from AppServiceTest.started, the shadow
 * NotificationManager, or views located by their text.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.NextIntent;
import com.rendaro.nethospital.service.GetuiIntentService;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.MessageEndpoints;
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
import static org.robolectric.Shadows.shadowOf;

/** My messages, a push message's notification and its target, live refresh by push. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * One server for the whole class, assigned once before any test runs; what one test stores on
     * it stays there for the later tests.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void freshInstall() {
        // Runs before every test, so each test starts from AppHost.freshInstall's state and not
        // from what the previous test left behind.
        AppHost.freshInstall();
    }

    @Test
    public void messagesAreListedAndOpenTheirTarget() {
        Account user = AppServiceTest.login("13800000601");
        String url = server.getBaseUrl() + "/h5/orderDetail.html?orderId=7";
        // The message uses the "web" jump type with a url. The unread check right after it shows
        // the message is pending before the screen opens, so the later false result comes from the
        // screen listing it.
        MessageEndpoints.of(server).send(user.userId, "order", "订单消息", "您的订单已发货", "web", url);
        assertTrue(MessageEndpoints.of(server).hasUnRead(user.userId));

        // Settling lets the screen's request to the server finish and fill the list before the
        // lookups below.
        Activity activity = AppHost.start(new Intent(AppHost.app(), MyMessageActivity.class));
        AppHost.settle();
        // The list is first looked up under android.R.id.list inside the container. If that gives
        // null, findList searches the container's views instead.
        ListView list = (ListView) activity.findViewById(R.id.lv_activity_list_mymessage).findViewById(android.R.id.list);
        if (list == null) {
            list = findList(activity.findViewById(R.id.lv_activity_list_mymessage));
        }
        // the pull-to-refresh header is the list's first row
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals("the notices and the new message", 3, adapter.getCount());
        // Row 0 is expected to be the message sent above, which is shown by its title suffix and
        // its body text.
        View row = adapter.getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.tv_my_message_title)).getText().toString().endsWith("订单消息"));
        assertNotNull(AppHost.findText(row, "您的订单已发货"));
        assertFalse("read once listed", MessageEndpoints.of(server).hasUnRead(user.userId));

        ((ViewGroup) row.findViewById(R.id.layout_mymessage_messages)).getChildAt(0).performClick();
        Intent target = AppServiceTest.started(CommonWebviewActivity.class);
        assertNotNull(target);
        assertEquals(url, target.getStringExtra("url"));
    }

    @Test
    public void messagesNeedALogin() {
        // No login happens in this test, so the screen's request reaches the server without a
        // user.
        AppHost.start(new Intent(AppHost.app(), MyMessageActivity.class));
        AppHost.settle();
        assertNotNull("the server's loginFail opens the login", AppServiceTest.started(com.rendaro.nethospital.activity.myinfo.UserLogonActivity.class));
    }

    /**
     * Depth-first, pre-order search that returns the first ListView met, which is the view itself
     * if it is one. It returns null when nothing matches, and also for a null view, because
     * instanceof is false for null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Registers GetuiIntentService on every call before delivering. The settle lets whatever the
     * message starts finish, so callers need no settle of their own.
     */
    private static void push(String json) {
        PushManager.getInstance().registerPushIntentService(AppHost.app(), GetuiIntentService.class);
        PushManager.getInstance().deliverMessage(json);
        AppHost.settle();
    }

    @Test
    public void pushMessageNotifiesAndItsTapOpensTheTarget() throws Exception {
        AppServiceTest.login("13800000602");
        AppHost.start(new Intent(AppHost.app(), MainDrawerActivity.class));
        AppHost.settle();
        // Takes the intent the main screen started while opening off the queue and discards it.
        AppHost.nextStarted();
        String url = server.getBaseUrl() + "/h5/notice.html?id=3";
        // The fourth extInfo item is what becomes the notification's content text. renderInfo sets
        // the jump type to web with the url as its value.
        push("{\"pushType\":\"message\",\"extInfo\":[\"message\",\"通知\",\"10:00\",\"您有一条新的咨询回复\"],"
                + "\"renderInfo\":{\"jumpType\":\"web\",\"jumpValue\":\"" + url + "\"}}");

        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the notification posted with id 0.
        Notification notification = shadowOf(nm).getNotification(0);
        assertEquals("您有一条新的咨询回复", shadowOf(notification).getContentText().toString());
        // Sending the content intent plays the user's tap on the notification.
        notification.contentIntent.send();
        AppHost.settle();
        Intent target = AppServiceTest.started(CommonWebviewActivity.class);
        assertNotNull(target);
        assertEquals(url, target.getStringExtra("url"));
    }

    @Test
    public void pushTappedWithoutTheMainScreenOpensItFirst() throws Exception {
        AppServiceTest.login("13800000604");
        // main screens of earlier tests stay on the app's (static) activity stack
        for (Activity old; (old = MyApplication.findActivity(MainDrawerActivity.class.getName())) != null; ) {
            MyApplication.removeActivity(old);
        }
        String url = server.getBaseUrl() + "/h5/notice.html?id=4";
        push("{\"pushType\":\"message\",\"extInfo\":[\"message\",\"通知\",\"10:00\",\"活动通知\"],"
                + "\"renderInfo\":{\"jumpType\":\"web\",\"jumpValue\":\"" + url + "\"}}");
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).getNotification(0).contentIntent.send();
        AppHost.settle();
        // Without a main screen, the tap starts MainDrawerActivity carrying from=100 and a
        // NextIntent of type "web" instead of opening the page directly. Starting that intent then
        // forwards to CommonWebviewActivity with the url.
        Intent main = AppServiceTest.started(MainDrawerActivity.class);
        assertNotNull(main);
        assertEquals(100, main.getIntExtra("from", 0));
        assertEquals("web", ((NextIntent) main.getParcelableExtra("nextIntent")).getType());
        AppHost.start(main);
        AppHost.settle();
        assertEquals(url, AppServiceTest.started(CommonWebviewActivity.class).getStringExtra("url"));
    }

    @Test
    public void pushRefreshesTheMainScreensBadges() {
        Account user = AppServiceTest.login("13800000603");
        Activity main = AppHost.start(new Intent(AppHost.app(), MainDrawerActivity.class));
        AppHost.settle();
        View cartTab = main.findViewById(R.id.layout_home_tab3);
        // The cart quantity of 3 is set only on the server, so the tab cannot show " 3" until the
        // screen asks the server again.
        server.cart(user.userId).put("m1", 3);
        assertEquals(null, AppHost.findText(cartTab, " 3"));
        // A bottomMenuIndexNumRefresh push makes the screen fetch the counts again; push has
        // already settled when the next assert runs.
        push("{\"pushType\":\"bottomMenuIndexNumRefresh\"}");
        assertNotNull(AppHost.findText(cartTab, " 3"));
    }
}
