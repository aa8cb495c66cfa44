package com.rendaro.nethospital.activity.netconsult;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.SuccessEvaluationActivity;
import com.rendaro.nethospital.activity.UserRatingActivity;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J44 a rapid consultation's conversation, ended by the patient; J48 rating the doctor after it. */
@RunWith(RobolectricTestRunner.class)
public class RapidConsultTest {

    private static StubServer server;
    private Account user;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void logIn() {
        AppHost.freshInstall();
        user = server.createUser("86", "136" + System.nanoTime() % 100000000);
        MyApplication.setSessionId(server.openSession(user.userId).id);
    }

    @Test
    public void conversationThenEndAndRateTheDoctor() {
        Consult consult = server.consultChats().add(user.userId, Consult.RAPID);
        consult.doctorName = "值班医生";
        consult.askContent = "发烧";
        consult.reply("量一下体温");

        Intent intent = new Intent(AppHost.app(), RapidConsultDetailActivity.class);
        intent.putExtra("bizId", consult.id);
        intent.putExtra("bizType", Consult.RAPID);
        Activity chat = AppHost.start(intent);
        ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.lv_netcousult_details_lsit)).getRefreshableView();
        AppHost.waitUntil(() -> {
            messages.measure(0, 0);
            messages.layout(0, 0, 1000, 5000);
            return AppHost.findText(messages, "量一下体温") != null;
        });

        ((EditText) chat.findViewById(R.id.et_netcousult_sendtext)).setText("38度5");
        chat.findViewById(R.id.tv_netcousult_send).performClick();
        AppHost.waitUntil(() -> consult.messages.size() == 2);
        assertEquals("38度5", consult.messages.get(1).get("requestContent").getAsString());
        assertEquals("2", consult.messages.get(1).get("type").getAsString());

        chat.findViewById(R.id.tv_netcousult_doctorInfo_close).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> "4".equals(consult.status));
        Intent[] rating = new Intent[1];
        AppHost.waitUntil(() -> (rating[0] = AppHost.nextStarted()) != null);
        assertEquals(UserRatingActivity.class.getName(), rating[0].getComponent().getClassName());

        Activity rate = AppHost.start(rating[0]);
        rate.findViewById(R.id.btn_user_rating_submit).performClick();
        assertEquals("请选择您的评价", ShadowToast.getTextOfLatestToast());
        assertNull(consult.review);

        RatingBar stars = (RatingBar) rate.findViewById(R.id.rb_user_rating);
        stars.setRating(4);
        ((EditText) rate.findViewById(R.id.vet_user_rating_content).findViewById(R.id.et_view_voice_edittext)).setText("很耐心");
        rate.findViewById(R.id.btn_user_rating_submit).performClick();
        AppHost.waitUntil(rate::isFinishing);
        assertEquals("4.0 很耐心", consult.review);
        assertEquals(SuccessEvaluationActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }
}
