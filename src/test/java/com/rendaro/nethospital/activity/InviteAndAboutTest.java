/*
 * Covers inviting friends and the about page. The invite tests use pick to choose items from the
 * share menu's list dialog, check the nickname prompt that comes first for a user without one, and
 * read the face-to-face QR code back with the ZXing QR reader after decode turns its transparent
 * pixels white. The about test checks the version text and the update toast, reaches a debug
 * dialog by tapping the logo, re-registers the push client id with the server, and requests the
 * follow pages over real HTTP from the stub server.
 */
package com.rendaro.nethospital.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.igexin.sdk.PushManager;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.service.GetuiPushService;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inviting friends (share menu, face-to-face QR code), about us and its follow pages. */
@RunWith(RobolectricTestRunner.class)
public class InviteAndAboutTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void freshInstall() {
        AppHost.freshInstall();
    }

    /** Picks the item of the share menu (or any list dialog) that reads label. */
    static void pick(String label) {
        // Always reads the most recent dialog, so it must be called right after the menu opens.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(menu).getItems();
        for (int i = 0; i < items.length; i++) {
            // contentEquals compares the label's characters with each item, whichever CharSequence
            // type the item is.
            if (label.contentEquals(items[i])) {
                shadowOf(menu).clickOnItem(i);
                AppHost.settle();
                return;
            }
        }
        // Fails the test when no item reads label, instead of clicking nothing.
        throw new AssertionError("no " + label);
    }

    @Test
    public void inviteShowsTheRewardAndAFaceToFaceQrCodeOfTheInviteLink() throws Exception {
        // The account is made on the server and given a nickname before login, so the invite goes
        // straight to the share menu and skips the name prompt.
        Account user = server.createUser("86", "13800000701");
        user.nickname = "小林";
        AppServiceTest.login(user.mobile);
        Activity invite = AppHost.start(new Intent(AppHost.app(), InviteActivity.class));
        AppHost.settle();
        assertEquals("每邀请一位好友注册，您和好友各得一张问诊优惠券",
                ((TextView) invite.findViewById(R.id.tv_explain)).getText().toString());

        invite.findViewById(R.id.btn_invite).performClick();
        AppHost.settle();
        assertEquals("邀请好友一起用手机看病", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        pick("面对面邀请");
        // The intent the menu started for QRCodeShowActivity, as found by AppServiceTest.started,
        // is started here.
        Activity qr = AppHost.start(AppServiceTest.started(QRCodeShowActivity.class));
        // The code is drawn asynchronously, so the test waits for the image to get a drawable.
        AppHost.waitUntil(() -> ((ImageView) qr.findViewById(R.id.iv_qrcodeshow_qrcode)).getDrawable() != null);
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcodeshow_qrcode)).getDrawable()).getBitmap();
        // The code must hold the invite page's URL with the user's id as the inviter parameter.
        assertEquals(server.getBaseUrl() + "/h5/invite.html?inviter=" + user.userId, decode(code));
    }

    @Test
    public void inviteAsksForANicknameFirst() {
        Account user = AppServiceTest.login("13800000703");
        Activity invite = AppHost.start(new Intent(AppHost.app(), InviteActivity.class));
        AppHost.settle();
        invite.findViewById(R.id.btn_invite).performClick();
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("编辑昵称", shadowOf(nameDialog).getMessage().toString());
        android.widget.EditText name = (android.widget.EditText) shadowOf(nameDialog).getView();
        // A name of only spaces must be refused, leaving the dialog open.
        name.setText("   ");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("a blank name is not taken", nameDialog.isShowing());
        name.setText("小周");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // Once accepted, the nickname is saved to the server's account.
        assertEquals("小周", user.nickname);
        // After the name is set the share menu opens on its own.
        assertEquals("邀请好友一起用手机看病", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aLongPressSavesTheQrCodeAndLeavesTheScreenAsItWas() {
        AppServiceTest.login("13800000704");
        // Write permission and mounted external storage are both needed for the save to go
        // through.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        Activity qr = AppHost.start(new Intent(AppHost.app(), QRCodeShowActivity.class));
        AppHost.waitUntil(() -> ((ImageView) qr.findViewById(R.id.iv_qrcodeshow_qrcode)).getDrawable() != null);
        qr.findViewById(R.id.iv_qrcodeshow_qrcode).performLongClick();
        AppHost.settle();
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        // After the save, the ll_qrcodeshow layout is expected to hold no child views.
        assertEquals(0, ((ViewGroup) qr.findViewById(R.id.ll_qrcodeshow)).getChildCount());
    }

    /** The code is drawn on a transparent background: read transparent as white. */
    private static String decode(Bitmap bitmap) throws Exception {
        // Alpha below 128 becomes white, anything else keeps its colour made opaque: 0x00000000
        // gives 0xFFFFFFFF, while 0x80000000 has alpha 128 and becomes 0xFF000000, black.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] >>> 24) < 128 ? 0xFFFFFFFF : pixels[i] | 0xFF000000;
        }
        // The reader throws if no code is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void aboutUsChecksTheVersionRegistersThePushIdAgainAndOpensTheFollowPages() throws IOException {
        Account user = AppServiceTest.login("13800000702");
        // The push client must be initialized so it has a client id for the debug dialog to show.
        PushManager.getInstance().initialize(AppHost.app(), GetuiPushService.class);
        Activity about = AppHost.start(new Intent(AppHost.app(), AboutUsActivity.class));
        // The description must contain the version string.
        assertTrue(((TextView) about.findViewById(R.id.tv_aboutus_description)).getText().toString().contains("V1.0.0"));

        about.findViewById(R.id.layout_aboutus_app_update).performClick();
        AppHost.settle();
        assertEquals("此版本已经是最新版本", ShadowToast.getTextOfLatestToast());

        // Seven taps on the logo open the debug dialog.
        for (int i = 0; i < 7; i++) {
            about.findViewById(R.id.iv_aboutus_logo).performClick();
        }
        AlertDialog debug = ShadowAlertDialog.getLatestAlertDialog();
        String clientId = PushManager.getInstance().getClientid(AppHost.app());
        assertTrue(shadowOf(debug).getMessage().toString().contains(clientId));
        // The positive button re-registers the client id with the server, which then holds it on
        // the account.
        debug.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(clientId, user.clientId);
        assertEquals("成功向服务器登记在线状态", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        about.findViewById(R.id.layout_aboutus_app_service).performClick();
        AppHost.settle();
        assertNotNull(AppServiceTest.started(ServiceAgreementActivity.class));

        // follow us: the pages the server serves
        for (int button : new int[]{R.id.layout_aboutus_attention_wechat, R.id.layout_aboutus_attention_weibo}) {
            about.findViewById(button).performClick();
            String page = AppHost.nextStarted().getStringExtra("url");
            // Each follow page URL must be served by the stub server with status 200, checked with
            // a real HTTP request.
            assertEquals(page, 200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
        }
    }
}
