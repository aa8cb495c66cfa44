/*
 * Seeds one video consultation in the booked state (registerStatus "2") for a new user and opens
 * its detail screen with the consultation's id and the same status. It checks the shown question
 * and status label, then cancels through the confirmation dialog and reads the server's stored
 * fields directly to confirm the status became "4" while the screen now shows the cancelled label.
 */
package com.rendaro.nethospital.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.ConsultEndpoints;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** A booked video consultation's detail, cancelled from its screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoBookingTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Test
    public void detailShowsTheBookingAndCancelsIt() {
        AppHost.freshInstall();
        Account user = AppHost.login("13900058001");
        Map<String, String> fields = new HashMap<>();
        // The doctor id is "0", and no patient is set for this booking.
        fields.put("doctorId", "0");
        fields.put("askContent", "头痛三天");
        fields.put("registerStatus", "2");
        // The returned request holds the server's live field map, which is read again after the
        // cancel.
        ConsultEndpoints.Request consult = server.consults.add(ConsultEndpoints.KIND_VIDEO, user.userId, fields);

        Intent intent = new Intent(AppHost.app(), VideointerrogationDetailActivity.class);
        intent.putExtra("interrogationId", consult.id);
        // The status extra matches the seeded registerStatus "2".
        intent.putExtra("status", "2");
        VideointerrogationDetailActivity detail = (VideointerrogationDetailActivity) AppHost.start(intent);
        AppHost.settle();
        assertEquals("头痛三天", ((TextView) detail.findViewById(R.id.textView_askcontent)).getText().toString());
        assertEquals("待就诊", ((TextView) detail.findViewById(R.id.textView_status)).getText().toString());

        detail.findViewById(R.id.button_cancel_pay).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // The server's field is read directly, without reloading the screen.
        assertEquals("4", consult.fields.get("registerStatus"));
        assertEquals("已取消", ((TextView) detail.findViewById(R.id.textView_status)).getText().toString());
    }
}
