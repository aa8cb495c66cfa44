package com.rendaro.nethospital.activity.netconsult;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.InterrogationListActivity;
import com.rendaro.nethospital.activity.RecordActivity;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.Consult;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** J49 and J43: my consultations from the records hub, and a text consult's conversation. */
@RunWith(RobolectricTestRunner.class)
public class ConsultChatTest {

    private static StubServer server;
    private Account user;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void logIn() {
        AppHost.freshInstall();
        user = server.createUser("86", "139" + System.nanoTime() % 100000000);
        MyApplication.setSessionId(server.openSession(user.userId).id);
    }

    private Consult consult(String bizType, String doctorName, String askContent) {
        Consult consult = server.consults().add(user.userId, bizType);
        consult.doctorName = doctorName;
        consult.askContent = askContent;
        consult.patientName = "张三";
        return consult;
    }

    @Test
    public void recordsHubListsTextConsultsAndOpensTheConversation() {
        consult(Consult.TEXT, "李医生", "头痛三天");
        Consult second = consult(Consult.TEXT, "王医生", "咳嗽");
        second.reply("多喝水");
        consult(Consult.RAPID, "值班医生", "发烧");

        Activity records = AppHost.start(new Intent(AppHost.app(), RecordActivity.class));
        AppHost.settle();
        RecyclerView grid = (RecyclerView) records.findViewById(R.id.rv_my_consult_record);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        View textConsults = AppHost.findText(grid, "专家图文咨询");
        assertNotNull(textConsults);
        ((View) textConsults.getParent()).performClick();
        Intent listIntent = AppHost.nextStarted();
        assertEquals(InterrogationListActivity.class.getName(), listIntent.getComponent().getClassName());

        Activity list = AppHost.start(listIntent);
        AppHost.settle();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_videointerrogation_list)).getRefreshableView();
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        rows.performItemClick(null, 1, 0); // newest first, after the list's header row
        Intent chatIntent = AppHost.nextStarted();
        assertEquals(second.id, chatIntent.getStringExtra("interrogationId"));

        Activity chat = AppHost.start(chatIntent);
        AppHost.settle();
        ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.lv_netcousult_details_lsit)).getRefreshableView();
        messages.measure(0, 0);
        messages.layout(0, 0, 1000, 5000);
        assertNotNull(AppHost.findText(messages, "多喝水"));

        EditText input = (EditText) chat.findViewById(R.id.et_netcousult_sendtext);
        input.setText("吃了药还是疼");
        chat.findViewById(R.id.tv_netcousult_send).performClick();
        AppHost.settle();
        assertEquals(2, second.messages.size());
        JsonObject sent = second.messages.get(1);
        assertEquals("吃了药还是疼", sent.get("requestContent").getAsString());
        assertEquals(2, second.leftAnswerTimes);
    }
}
