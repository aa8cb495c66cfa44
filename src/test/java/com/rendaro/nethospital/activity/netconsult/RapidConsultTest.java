/*
 * Runs a rapid consultation from first load to the patient ending it and rating the doctor, then
 * follows the app-rating prompt shown after a full-mark review. The stub server holds the consult;
 * tests change its status and replies, and read back sent messages, status and the stored review.
 * Screens the app starts are taken from AppHost.nextStarted and then started explicitly. The
 * second test shows that a refresh started by a push message does not open the rating page again,
 * by delivering the push through PushManager.
 */
package com.rendaro.nethospital.activity.netconsult;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.igexin.sdk.PushManager;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.EvaluateDialogActivity;
import com.rendaro.nethospital.activity.SuccessEvaluationActivity;
import com.rendaro.nethospital.activity.UserRatingActivity;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.service.GetuiIntentService;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.Consult;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A rapid consultation's conversation, ended by the patient; rating the doctor after it, and the app. */
@RunWith(RobolectricTestRunner.class)
public class RapidConsultTest {

    /**
     * Shared by every test in the class; its consults are set up and checked directly.
     */
    private static StubServer server;
    private Account user;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void logIn() {
        AppHost.freshInstall();
        // The number varies with the clock, so each test most likely runs under a separate
        // account.
        user = AppHost.login("136" + System.nanoTime() % 100000000);
    }

    @Test
    public void conversationThenEndAndRateTheDoctor() {
        Consult consult = server.consultChats().add(user.userId, Consult.RAPID);
        consult.doctorName = "值班医生";
        consult.askContent = "发烧";
        consult.reply("量一下体温");

        // Help words are loaded with an empty callback before any screen opens; the app-rating
        // dialog later uses their texts.
        HelpWordsLoader.startLoad(words -> { }); // as the start chain does
        AppHost.settle();
        Intent intent = new Intent(AppHost.app(), RapidConsultDetailActivity.class);
        intent.putExtra("bizId", consult.id);
        intent.putExtra("bizType", Consult.RAPID);
        Activity chat = AppHost.start(intent);
        ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.lv_netcousult_details_lsit)).getRefreshableView();
        // The list creates rows only after measure and layout, so each poll lays it out before
        // looking for the doctor's note.
        AppHost.waitUntil(() -> {
            messages.measure(0, 0);
            messages.layout(0, 0, 1000, 5000);
            return AppHost.findText(messages, "量一下体温") != null;
        });

        ((EditText) chat.findViewById(R.id.et_netcousult_sendtext)).setText("38度5");
        chat.findViewById(R.id.tv_netcousult_send).performClick();
        AppHost.waitUntil(() -> consult.messages.size() == 2);
        assertEquals("38度5", consult.messages.get(1).get("requestContent").getAsString());
        // A message the patient types is sent with type "2".
        assertEquals("2", consult.messages.get(1).get("type").getAsString());

        chat.findViewById(R.id.tv_netcousult_doctorInfo_close).performClick();
        // Ending the consultation asks for confirmation first; after it the stub's status becomes
        // "4" and the rating page is requested.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> "4".equals(consult.status));
        Intent[] rating = new Intent[1];
        AppHost.waitUntil(() -> (rating[0] = AppHost.nextStarted()) != null);
        assertEquals(UserRatingActivity.class.getName(), rating[0].getComponent().getClassName());
        AppHost.close(chat); // its voice button refreshes every 100 ms until then

        Activity rate = AppHost.start(rating[0]);
        rate.findViewById(R.id.btn_user_rating_submit).performClick();
        // With no stars chosen the form refuses on the device, so the stub holds no review yet.
        assertEquals("请选择您的评价", ShadowToast.getTextOfLatestToast());
        assertNull(consult.review);

        RatingBar stars = (RatingBar) rate.findViewById(R.id.rb_user_rating);
        stars.setRating(5);
        ((EditText) rate.findViewById(R.id.vet_user_rating_content).findViewById(R.id.et_view_voice_edittext)).setText("很耐心");
        rate.findViewById(R.id.btn_user_rating_submit).performClick();
        AppHost.waitUntil(rate::isFinishing);
        // The stub stores the review as the rating as a float, then the text: 5 stars and "很耐心"
        // give "5.0 很耐心".
        assertEquals("5.0 很耐心", consult.review);
        Intent success = AppHost.nextStarted();
        assertEquals(SuccessEvaluationActivity.class.getName(), success.getComponent().getClassName());

        // full marks: the app asks once for a rating of itself, with the help words' texts
        AppHost.start(success);
        Intent[] appRating = new Intent[1];
        AppHost.waitUntil(() -> (appRating[0] = AppHost.nextStarted()) != null);
        assertEquals(EvaluateDialogActivity.class.getName(), appRating[0].getComponent().getClassName());
        AppHost.start(appRating[0]);
        // The three choices come from the help words loaded at the start of the test.
        assertEquals(Arrays.asList("去评价", "我要吐槽", "以后再说"),
                Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        // A second visit to the success page must start nothing more, so the app-rating prompt
        // appears only once.
        AppHost.start(success);
        AppHost.settle();
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void anEndedConsultationOpensTheRatingOnceNotOnEachRefresh() {
        Consult consult = server.consultChats().add(user.userId, Consult.RAPID);
        // Status "4" before opening makes the detail open the rating page on its first load.
        consult.status = "4";
        Intent intent = new Intent(AppHost.app(), RapidConsultDetailActivity.class);
        intent.putExtra("bizId", consult.id);
        intent.putExtra("bizType", Consult.RAPID);
        Activity chat = AppHost.start(intent);
        Intent[] rating = new Intent[1];
        AppHost.waitUntil(() -> (rating[0] = AppHost.nextStarted()) != null);
        assertEquals(UserRatingActivity.class.getName(), rating[0].getComponent().getClassName());

        // left unrated; a note comes with the push that refreshes the detail, and no rating page again
        consult.reply("注意休息");
        // The push service is registered first so the delivered message reaches the app's handler,
        // which refreshes the open detail.
        PushManager.getInstance().registerPushIntentService(AppHost.app(), GetuiIntentService.class);
        PushManager.getInstance().deliverMessage("{\"pushType\":\"rapidConsultDetail\",\"extInfo\":[\"rapidConsultDetail\"]}");
        ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.lv_netcousult_details_lsit)).getRefreshableView();
        AppHost.waitUntil(() -> {
            messages.measure(0, 0);
            messages.layout(0, 0, 1000, 5000);
            return AppHost.findText(messages, "注意休息") != null;
        });
        // The note shows that the refresh happened; still no new rating page may have been
        // started.
        assertNull(AppHost.nextStarted());
        AppHost.close(chat);
    }
}
