/*
 * Covers a patient's text and rapid consultations across the records hubs, the consult list, the
 * newer chat screen and the older info screen. Each test creates consults on the shared stub
 * server, often adding doctor replies with Consult.reply, then opens screens with intents or
 * AppHost helpers. It checks what is shown through view lookups, AppHost.findText and the list
 * adapters, and what was sent through the consult's messages, leftAnswerTimes and status.
 * AppHost.waitUntil, settle and advance handle the app's asynchronous loads and timers. Photo and
 * voice answers are simulated through PhotoSelectModel, Robolectric's activity-result and
 * media-player shadows, and reflection into the voice button's recorder.
 */
package com.rendaro.nethospital.activity.netconsult;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.InterrogationListActivity;
import com.rendaro.nethospital.activity.InterrogationRecordActivity;
import com.rendaro.nethospital.activity.UserRatingActivity;
import com.rendaro.nethospital.data.PhotoSelectModel;
import com.rendaro.nethospital.data.Reversion;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.Consult;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.stubserver.Upload;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My consultations from the records hub, and a text consult's conversation by text, photo and voice. */
@RunWith(RobolectricTestRunner.class)
public class ConsultChatTest {

    /**
     * Shared by every test in the class; the tests read and change its consults directly.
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
        // The number varies with the clock, so each test most likely gets a separate account whose
        // consult lists start empty.
        user = AppHost.login("139" + System.nanoTime() % 100000000);
    }

    /**
     * Creates a consult for the logged-in user with the doctor, question and a fixed patient name,
     * which the screens need in order to render a row.
     */
    private Consult consult(String bizType, String doctorName, String askContent) {
        Consult consult = server.consultChats().add(user.userId, bizType);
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
        // The rapid consult is there to show that it does not appear in the text-consult list.
        consult(Consult.RAPID, "值班医生", "发烧");

        // AppHost.openRecordsEntry returns the intent that the records entry with this label
        // starts.
        Intent listIntent = AppHost.openRecordsEntry("专家图文咨询");
        assertEquals(InterrogationListActivity.class.getName(), listIntent.getComponent().getClassName());

        Activity list = AppHost.start(listIntent);
        AppHost.settle();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_videointerrogation_list)).getRefreshableView();
        // Only data rows are counted: the adapter total minus header and footer rows must equal
        // the two text consults.
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // Position 1 is the first data row because position 0 is the header. Newest first, that
        // row is second.
        rows.performItemClick(null, 1, 0); // newest first, after the list's header row
        Intent chatIntent = AppHost.nextStarted();
        assertEquals(second.id, chatIntent.getStringExtra("interrogationId"));

        Activity chat = AppHost.start(chatIntent);
        ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.lv_netcousult_details_lsit)).getRefreshableView();
        AppHost.waitUntil(() -> {
            // The list creates its rows only after measure and layout, so each poll lays it out at
            // 1000 by 5000 before searching for the reply.
            messages.measure(0, 0);
            messages.layout(0, 0, 1000, 5000);
            return AppHost.findText(messages, "多喝水") != null;
        });
        // Opening the conversation marks the doctor's reply as read on the stub.
        assertEquals("1", second.messages.get(0).get("readStatus").getAsString());
        EditText input = (EditText) chat.findViewById(R.id.et_netcousult_sendtext);
        input.setText("吃了药还是疼");
        chat.findViewById(R.id.tv_netcousult_send).performClick();
        AppHost.waitUntil(() -> second.messages.size() == 2);
        JsonObject sent = second.messages.get(1);
        assertEquals("吃了药还是疼", sent.get("requestContent").getAsString());
        // A text answer uses up one of the consult's answers: the count drops from 3 to 2, as the
        // photo test's comment on 3 implies.
        assertEquals(2, second.leftAnswerTimes);
    }
    @Test
    public void photoAndVoiceAnswersAreUploaded() throws Exception {
        Consult consult = consult(Consult.TEXT, "李医生", "皮疹");
        Intent intent = new Intent(AppHost.app(), NetImageTextInfoActivity.class);
        intent.putExtra("interrogationId", consult.id);
        Activity chat = AppHost.start(intent);
        // The send bar appears only after the detail has loaded, and the photo button is inside
        // it.
        AppHost.waitUntil(() -> chat.findViewById(R.id.ll_netcousult_send).getVisibility() == View.VISIBLE);

        // a photo picked in the album
        File photo = new File(AppHost.app().getCacheDir(), "rash.png");
        // Writes a 64 by 64 red PNG into the cache dir so the upload has a real image file to
        // send.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.iv_interrogation_detail_addphoto_select).performClick();
        // The album opens for a result; the test keeps its intent so it can answer it.
        Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The result intent carries no data. The chosen photo is put into the shared
        // PhotoSelectModel instead, after clearing leftovers from earlier use.
        PhotoSelectModel.getInstance().clear();
        PhotoSelectModel.getInstance().addPhoto("1", photo.getPath());
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent());
        AppHost.waitUntil(() -> consult.messages.size() == 1);
        JsonObject sentPhoto = consult.messages.get(0);
        assertEquals("2", sentPhoto.get("msgType").getAsString());
        // requestContent holds the uploaded file's key, and the stub must have stored a file under
        // it.
        assertNotNull(server.getFile(sentPhoto.get("requestContent").getAsString()));
        assertEquals(3, consult.leftAnswerTimes); // photos do not use up the replies

        // a voice answer held for over a second; the microphone's recording lands in the file
        chat.findViewById(R.id.tv_netcousult_show_input_voice).performClick();
        View voice = chat.findViewById(R.id.btn_voiceButton);
        // Touch down on the voice button starts recording.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Object recorder = field(voice, "recorder");
        // Recording starts asynchronously, so this waits until the recorder has an output file and
        // reports that it is recording.
        AppHost.waitUntil(() -> field(recorder, "outputFile") != null && (boolean) field(recorder, "recording"));
        File recording = (File) field(recorder, "outputFile");
        // The AMR file header is written so the file is not empty, and the shadow media player is
        // told the file lasts 3200 ms.
        Files.write(recording.toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Uri.fromFile(recording)),
                new ShadowMediaPlayer.MediaInfo(3200, 0));
        // Real time must pass, because the button measures how long it was held; 1100 ms keeps the
        // hold over one second.
        Thread.sleep(1100);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 10, 10, 0));
        AppHost.waitUntil(() -> consult.messages.size() == 2);
        JsonObject sentVoice = consult.messages.get(1);
        assertEquals("3", sentVoice.get("msgType").getAsString());
        // 3200 ms is sent as whole seconds, "3". Unlike the photo, the voice answer uses one
        // answer: 3 becomes 2.
        assertEquals("3", sentVoice.get("audioDuration").getAsString());
        assertEquals(2, consult.leftAnswerTimes);
    }

    @Test
    public void olderConsultInfoScreenShowsTheRepliesAndAnswers() {
        Consult consult = consult(Consult.TEXT, "李医生", "失眠");
        consult.reply("睡前别看手机");
        Intent intent = new Intent(AppHost.app(), NetCousultInfoActivity.class);
        intent.putExtra("interrogationId", consult.id);
        Activity info = AppHost.start(intent);
        // The older info screen is checked after settle instead of a wait, so its load finishes
        // while the tasks run.
        AppHost.settle();
        assertEquals("失眠", ((TextView) info.findViewById(R.id.symptom_text)).getText().toString());
        ListView replies = (ListView) info.findViewById(R.id.reversion_list);
        assertEquals(2, replies.getAdapter().getCount()); // the question, then the reply

        ((EditText) info.findViewById(R.id.answer_edit)).setText("好的，谢谢");
        info.findViewById(R.id.send_text_btn).performClick();
        AppHost.settle();
        assertEquals("好的，谢谢", consult.messages.get(1).get("requestContent").getAsString());
        // The sent answer is added to the list, so the question, the reply and the answer give
        // three rows.
        assertEquals(3, replies.getAdapter().getCount());
    }

    @Test
    public void oldRecordsHubCountsUnreadReplies() {
        consult(Consult.TEXT, "李医生", "头痛").reply("请描述一下疼痛的位置");
        Activity hub = AppHost.start(new Intent(AppHost.app(), InterrogationRecordActivity.class));
        AppHost.settle();
        TextView count = (TextView) hub.findViewById(R.id.tv_expert_imgtext_record_count);
        // The unread count is shown with a space on each side. The doctor's single reply gives " 1
        // ".
        assertEquals(" 1 ", count.getText().toString());
        assertEquals(View.GONE, hub.findViewById(R.id.tv_interrogation_record_videointerrogation_count).getVisibility());
    }

    @Test
    public void oldRecordsHubCountsUnreadRapidRepliesOnTheTextRow() {
        consult(Consult.RAPID, "值班医生", "发烧").reply("量一下体温");
        Activity hub = AppHost.start(new Intent(AppHost.app(), InterrogationRecordActivity.class));
        AppHost.settle();
        // An unread rapid reply is counted on the interrogation row, not on the expert text row
        // used in the test above.
        TextView count = (TextView) hub.findViewById(R.id.tv_interrogation_record_interrogation_count);
        assertEquals(" 1 ", count.getText().toString());
        View videoCount = hub.findViewById(R.id.tv_interrogation_record_videointerrogation_count);
        assertEquals(View.GONE, videoCount.getVisibility());
        // The parent check makes sure the hidden count is the one inside the video record row.
        assertEquals(R.id.layout_videoInterrogationRecord, ((View) videoCount.getParent()).getId());
    }

    @Test
    public void aClosedConsultOpensTheRatingOnceNotOnEachRefresh() {
        Consult consult = consult(Consult.TEXT, "李医生", "失眠");
        // Status "4" is set before opening, and with that status the screen opens the rating page
        // on its own.
        consult.status = "4";
        Intent intent = new Intent(AppHost.app(), NetImageTextInfoActivity.class);
        intent.putExtra("interrogationId", consult.id);
        Activity chat = AppHost.start(intent);
        // A one-slot array lets the lambda store the intent it found, since captured locals must
        // be effectively final.
        Intent[] rating = new Intent[1];
        AppHost.waitUntil(() -> (rating[0] = AppHost.nextStarted()) != null);
        assertEquals(UserRatingActivity.class.getName(), rating[0].getComponent().getClassName());

        // left unrated; the detail refreshes every five minutes, and no rating page comes again
        AppHost.advance(5 * 60 * 1000);
        AppHost.settle();
        assertNull(AppHost.nextStarted());
        AppHost.close(chat);
    }

    @Test
    public void reopenedConversationKeepsSavedRepliesOnceAndAddsNewOnes() {
        Consult consult = consult(Consult.TEXT, "李医生", "胃痛");
        consult.reply("饭后痛还是饭前痛？");
        Intent intent = new Intent(AppHost.app(), NetImageTextInfoActivity.class);
        intent.putExtra("interrogationId", consult.id);
        Activity first = AppHost.start(intent);
        AppHost.waitUntil(() -> count(first, "饭后痛还是饭前痛？") == 1);
        // Finishing the first screen first means the second start loads the saved replies again
        // instead of reusing the same activity.
        first.finish();

        consult.reply("先吃点奥美拉唑");
        Activity again = AppHost.start(intent);
        AppHost.waitUntil(() -> count(again, "先吃点奥美拉唑") == 1);
        // The reply from the first visit must still appear exactly once after reopening, next to
        // the new one.
        assertEquals(1, count(again, "饭后痛还是饭前痛？"));
    }

    @Test
    public void doctorsVoiceWithoutAFileExtensionPlays() {
        Consult consult = consult(Consult.TEXT, "李医生", "咳嗽");
        // The stored file is named "voice" without an extension. The returned message is then
        // marked as a 3-second voice message.
        JsonObject voice = consult.reply(server.storeFile(new Upload("file", "voice", "audio/amr", new byte[]{'#', '!', 'A', 'M', 'R', '\n'})));
        voice.addProperty("msgType", "3");
        voice.addProperty("audioDuration", "3");
        // Every data source reports 3000 ms, so playback can start whatever path the app resolves
        // for the file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent(AppHost.app(), NetImageTextInfoActivity.class);
        intent.putExtra("interrogationId", consult.id);
        Activity chat = AppHost.start(intent);
        ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.lv_netcousult_details_lsit)).getRefreshableView();
        AppHost.waitUntil(() -> voiceRow(messages) != null);
        voiceRow(messages).findViewById(R.id.ll_netconsultdetails_voice_background).performClick();
        // The play icon gets an animation as its background while the voice plays, so that change
        // shows playback started.
        AppHost.waitUntil(() -> voiceRow(messages).findViewById(R.id.iv_netconsultdetails_voice_play).getBackground() instanceof AnimationDrawable);
    }

    @Test
    public void doctorsRichTextWithoutLinksShowsItsText() {
        Consult consult = consult(Consult.TEXT, "李医生", "失眠");
        // Rich text arrives as a JSON string with the content and an empty extInfo list; the reply
        // is marked as msgType "4".
        String richText = "{\"content\":\"请按时服药\",\"extInfo\":[]}";
        consult.reply(richText).addProperty("msgType", "4");
        Intent intent = new Intent(AppHost.app(), NetImageTextInfoActivity.class);
        intent.putExtra("interrogationId", consult.id);
        Activity chat = AppHost.start(intent);
        // The stored message still holds the raw JSON, so count matches the whole string, not the
        // displayed text.
        AppHost.waitUntil(() -> count(chat, richText) == 1);
        ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.lv_netcousult_details_lsit)).getRefreshableView();
        // The rows are built before searching, so findText can see the text the rich-text row
        // displays.
        AppHost.rows(messages);
        assertNotNull(AppHost.findText(messages, "请按时服药"));
    }

    /** The doctor's side of the row showing a 3-second voice message, or null. */
    private static View voiceRow(ListView messages) {
        for (View row : AppHost.rows(messages)) {
            // A 3-second voice row shows its duration as "3''". The doctor's side of the row is
            // returned.
            if (AppHost.findText(row, "3''") != null) {
                return row.findViewById(R.id.chateview_left);
            }
        }
        return null;
    }

    /** How many messages of the conversation read text. */
    private static int count(Activity chat, String text) {
        // Counts adapter items, not visible rows, so items not laid out yet are included; only
        // Reversion items are compared.
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.lv_netcousult_details_lsit)).getRefreshableView();
        int count = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Reversion && text.equals(((Reversion) item).getRequestContentString())) {
                count++;
            }
        }
        return count;
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the object's own runtime class, so fields declared in
            // a superclass are not found.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure becomes an unchecked exception, so callers such as waitUntil
            // lambdas need no catch.
            throw new IllegalStateException(e);
        }
    }
}
