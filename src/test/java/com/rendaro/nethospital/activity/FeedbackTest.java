/*
 * Sends feedback through the conversation screen of CustomActivity and waits for the reply list to
 * grow by one item per message. Each test starts the server, resets the install and logs in by
 * itself instead of in shared setup, then types into the send box, clicks send and reads the new
 * row's view from the adapter.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Feedback to the developers through the feedback SDK's conversation. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackIsSentAndListed() {
        AppHost.server();
        AppHost.freshInstall();
        AppServiceTest.login("13800000801");
        Activity feedback = AppHost.start(new Intent(AppHost.app(), CustomActivity.class));
        ListView replies = (ListView) feedback.findViewById(R.id.fb_reply_list);
        // The count before sending fixes the index the new message will take.
        int before = replies.getAdapter().getCount();
        EditText content = (EditText) feedback.findViewById(R.id.fb_send_content);
        content.setText("预约页面打不开");
        feedback.findViewById(R.id.fb_send_btn).performClick();
        // Sending finishes asynchronously, so the test polls for the list to grow instead of
        // settling once.
        AppHost.waitUntil(() -> replies.getAdapter().getCount() == before + 1);
        // A successful send clears the input box.
        assertEquals("", content.getText().toString());
        assertNotNull(AppHost.findText(replies.getAdapter().getView(before, null, replies), "预约页面打不开"));
    }

    @Test
    public void aSecondFeedbackIsSentOnceThePhoneIsStored() {
        AppHost.server();
        AppHost.freshInstall();
        AppServiceTest.login("13800000802");
        Activity feedback = AppHost.start(new Intent(AppHost.app(), CustomActivity.class));
        ListView replies = (ListView) feedback.findViewById(R.id.fb_reply_list);
        int before = replies.getAdapter().getCount();
        for (String text : new String[] {"预约页面打不开", "想再问一次"}) {
            // Computed fresh each round so the lambda captures an effectively final value; the
            // second round waits for before + 2.
            int sent = replies.getAdapter().getCount() + 1;
            ((EditText) feedback.findViewById(R.id.fb_send_content)).setText(text);
            feedback.findViewById(R.id.fb_send_btn).performClick();
            AppHost.waitUntil(() -> replies.getAdapter().getCount() == sent);
        }
        // The second message is expected right after the first, at index before + 1.
        assertNotNull(AppHost.findText(replies.getAdapter().getView(before + 1, null, replies), "想再问一次"));
    }
}
