/*
 * Robolectric tests of the main screen's start-up checks against a stub server. They cover a
 * republished service agreement that must be accepted or refused, a version check that leads to
 * the update dialog and download, and hospital Wi-Fi reporting with a once-a-day portal visit.
 * ServiceEndpoints changes what the server publishes. login and started are package-visible static
 * helpers. Tests that publish a version restore 1.0.0 in finally so that later tests see no
 * update.
 */
package com.rendaro.nethospital.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.net.AppApi;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.ServiceEndpoints;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;
import com.rendaro.nethospital.view.webview.HJWebView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The changed service agreement, the update check, the hospital Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void freshInstall() {
        AppHost.freshInstall();
    }

    /**
     * Reuses the server account for the number or creates it, with the country code fixed at 86.
     * It then opens a server session, stores that session id in the app and fetches the user info,
     * so the app sees a logged-in user.
     */
    static Account login(String mobile) {
        Account user = AppHost.server().findUser("86", mobile);
        if (user == null) {
            user = AppHost.server().createUser("86", mobile);
        }
        MyApplication.setSessionId(AppHost.server().openSession(user.userId).id);
        // Passes no callback; settle lets the request finish before the account is returned.
        AppApi.fetchUserInfo(null);
        AppHost.settle();
        return user;
    }

    /** The next started activity of the class, skipping others the app started meanwhile. */
    static Intent started(Class<?> cls) {
        Intent intent;
        // Consumes the started-activity queue while searching, so skipped intents can't be read
        // again. Returns null once the queue is empty.
        while ((intent = AppHost.nextStarted()) != null) {
            // Starts without a component are skipped instead of dereferenced.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static MainDrawerActivity openMain() {
        MainDrawerActivity main = (MainDrawerActivity) AppHost.start(new Intent(AppHost.app(), MainDrawerActivity.class));
        AppHost.settle();
        return main;
    }

    /** The page has loaded, as the web engine reports it. */
    private static void pageFinished(Activity activity) {
        // The real WebView's shadow keeps both the client and the last loaded URL, so
        // onPageFinished can be invoked by hand with that URL.
        WebView web = ((HJWebView) activity.findViewById(R.id.wv_webview)).getRealWebview();
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void changedAgreementMustBeAcceptedOnTheMainScreen() {
        Account user = login("13800000501");
        openMain();
        assertNull("no dialog while the agreement is unchanged", ShadowAlertDialog.getLatestAlertDialog());

        // Publishing a new agreement makes this user's earlier acceptance out of date, so the next
        // main screen must ask again.
        ServiceEndpoints.of(server).publishAgreement();
        assertFalse(ServiceEndpoints.of(server).hasAgreed(user.userId));
        openMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("青禾服务协议有更改", shadowOf(dialog).getTitle().toString());
        // The positive button leads to the agreement screen, which is taken from the started queue
        // and started by hand.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();

        Activity agreement = AppHost.start(started(ServiceAgreementActivity.class));
        pageFinished(agreement);
        // In update mode the refuse/agree bar is shown. The reading-only test below runs the same
        // check and finds it gone.
        assertEquals(View.VISIBLE, agreement.findViewById(R.id.rl_refuse_or_agree).getVisibility());
        agreement.onBackPressed();
        assertFalse("back does not leave an update", agreement.isFinishing());
        agreement.findViewById(R.id.btn_agree).performClick();
        AppHost.settle();
        assertTrue(agreement.isFinishing());
        assertTrue(ServiceEndpoints.of(server).hasAgreed(user.userId));
        // Accepting keeps the login: checkLogin(false) still reports a logged-in user.
        assertTrue(MyApplication.checkLogin(false));
    }

    @Test
    public void refusingTheChangedAgreementLogsOut() {
        login("13800000502");
        String session = MyApplication.getSessionId();
        ServiceEndpoints.of(server).publishAgreement();
        // These extras open the screen the way an agreement update does, without going through the
        // main screen's dialog.
        Intent intent = new Intent(AppHost.app(), ServiceAgreementActivity.class)
                .putExtra("url", server.getBaseUrl() + "/h5/serviceAgreementPat.html")
                .putExtra("mIsServiceAgreementUpdate", true);
        Activity agreement = AppHost.start(intent);
        pageFinished(agreement);
        agreement.findViewById(R.id.btn_refuse).performClick();
        AppHost.settle();
        assertTrue(agreement.isFinishing());
        assertFalse(MyApplication.checkLogin(false));
        // Refusing clears the local login, ends the server session and sends the user back to the
        // main screen.
        assertNull("the server closed the session", server.getSession(session));
        assertNotNull(started(MainDrawerActivity.class));
    }

    @Test
    public void agreementPageOpenedForReadingHasNoButtons() {
        // Without the update flag the page is for reading only: there are no buttons, and back
        // closes it.
        Intent intent = new Intent(AppHost.app(), ServiceAgreementActivity.class)
                .putExtra("url", server.getBaseUrl() + "/h5/serviceAgreementPat.html");
        Activity agreement = AppHost.start(intent);
        pageFinished(agreement);
        assertEquals(View.GONE, agreement.findViewById(R.id.rl_refuse_or_agree).getVisibility());
        agreement.onBackPressed();
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void newVersionIsOfferedOnTheMainScreenAndDownloaded() throws Exception {
        // 0.9.0 is published as the lowest supported version, which the installed app meets, so
        // the offer is optional and keeps its refuse button.
        ServiceEndpoints.of(server).publishVersion("1.1.0", "0.9.0", "修复了已知问题");
        try {
            openMain();
            Intent intent = started(UpdateDialogActivity.class);
            assertNotNull(intent);
            // An optional offer stores the check date. In the forced case below it stays "0", so
            // the check repeats on the next start.
            assertFalse("checked today", "0".equals(PreferenceHelper.getString("version_check_date")));
            // Storage is made writable and mounted, and its directory is created, before the
            // download begins.
            shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Environment.getExternalStorageDirectory().mkdirs();
            Activity update = AppHost.start(intent);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("修复了已知问题", shadowOf(dialog).getMessage().toString());
            assertTrue("an optional update can be refused", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Polls until the update screen finishes, which happens after the download.
            AppHost.waitUntil(update::isFinishing);

            // The file lands in the app's download folder, named from the app name and the
            // version. Its content is the stub server's package body.
            File apk = new File(Environment.getExternalStorageDirectory(), "Download/examplevendor/apks/麦苗-1.1.0.apk");
            assertEquals("package of version 1.1.0", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
            // the package is not signed with the app's certificate: nothing is installed
            assertEquals("无效的安装包", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores the published version so later tests on the same server get no update
            // dialog.
            ServiceEndpoints.of(server).publishVersion("1.0.0", "1.0.0", "当前版本");
        }
    }

    @Test
    public void versionBelowTheLowestSupportedMustBeUpdated() {
        ServiceEndpoints.of(server).publishVersion("2.0.0", "1.5.0", "旧版本已停止服务");
        try {
            openMain();
            AppHost.start(started(UpdateDialogActivity.class));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A version below the lowest supported hides the refuse button, so the update can't be
            // dismissed.
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            assertEquals("checked again on the next start", "0", PreferenceHelper.getString("version_check_date"));
        } finally {
            ServiceEndpoints.of(server).publishVersion("1.0.0", "1.0.0", "当前版本");
        }
    }

    /**
     * Fakes a connected Wi-Fi network with the given name and MAC through the connectivity and
     * Wi-Fi shadows. The SSID is wrapped in quotes, the form the platform reports it in.
     */
    private static void joinWifi(String ssid, String mac) {
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf(info).setSSID("\"" + ssid + "\"");
        WifiManager wifi = (WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void hospitalWifiIsReportedAndItsPortalVisitedOncePerDay() {
        login("13800000503");
        joinWifi("Hospital-Outpatient", "02:00:00:aa:bb:cc");
        int reports = server.getRecords("/api/common/wifi").size();
        int visits = server.getRecords(ServiceEndpoints.WIFI_PORTAL_PATH).size();
        openMain();
        // Waits until the portal visit is recorded before checking both records.
        AppHost.waitUntil(() -> server.getRecords(ServiceEndpoints.WIFI_PORTAL_PATH).size() > visits);
        List<Map<String, String>> sent = server.getRecords("/api/common/wifi");
        assertEquals(reports + 1, sent.size());
        // The MAC is sent as openId with colons turned into hyphens, so 02:00:00:aa:bb:cc becomes
        // 02-00-00-aa-bb-cc.
        assertEquals("02-00-00-aa-bb-cc", sent.get(reports).get("openId"));
        List<Map<String, String>> portal = server.getRecords(ServiceEndpoints.WIFI_PORTAL_PATH);
        assertEquals("2", portal.get(portal.size() - 1).get("hospital"));
        // Today's date in yyyyMMdd form is stored after the visit, so a second main screen the
        // same day sends no new report.
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()),
                PreferenceHelper.getString("key_access_wifi"));

        openMain();
        assertEquals("once a day", reports + 1, server.getRecords("/api/common/wifi").size());
    }

    @Test
    public void theMacEveryNewerPhoneIsGivenIsNotReportedAsThisPhonesId() {
        login("13800000505");
        joinWifi("Hospital-Outpatient", "02:00:00:00:00:00");
        openMain();
        // Any report that was made must carry some other id than this shared address in hyphen
        // form.
        for (Map<String, String> sent : server.getRecords("/api/common/wifi")) {
            assertNotEquals("02-00-00-00-00-00", sent.get("openId"));
        }
    }

    @Test
    public void otherWifiIsNotLoggedInto() {
        login("13800000504");
        // A network name not taken for the hospital's leads to no portal visit and leaves the
        // stored visit date empty.
        joinWifi("CoffeeShop", "02:00:00:aa:bb:cc");
        int visits = server.getRecords(ServiceEndpoints.WIFI_PORTAL_PATH).size();
        openMain();
        assertEquals(visits, server.getRecords(ServiceEndpoints.WIFI_PORTAL_PATH).size());
        assertTrue(PreferenceHelper.getString("key_access_wifi").isEmpty());
    }
}
