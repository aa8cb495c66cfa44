/*
 * Robolectric tests that drive the app's JavaScript bridge and React Native module the way pages
 * call them. Each test then checks what follows: the activity started, the dialog shown, the
 * clipboard, a saved file or an opened URL. All tests share one stub server set up once for the
 * class, and each test starts with AppHost.freshInstall(). webPage() and rnModel() launch a host
 * activity and hand back the object a page would call. Outcomes are read through
 * AppHost.settle()/nextStarted() and Robolectric shadows, with settle() called before a dialog or
 * started intent is inspected.
 */
package com.rendaro.nethospital.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.facebook.react.bridge.ReactMethod;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.activity.GalleryActivity;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.JavaScriptObject;
import com.rendaro.nethospital.model.reactnative.RnModel;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;
import com.rendaro.nethospital.util.ReactNativeManager;
import com.rendaro.nethospital.view.webview.HJWebView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What web and React Native pages ask of the app: images full-screen, sharing (link,
 * food report image), calling customer service, the cooperating-hospital and
 * ask-for-prescription pages.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeCallsTest {

    /**
     * Shared by every test in the class; its base URL prefixes every page and image address used
     * here.
     */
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
     * Set by webPage() to the launched web view activity and read by the gallery test as the
     * context for GalleryActivity.start; it stays static and is only replaced by the next
     * webPage() call.
     */
    private static Activity page;

    /** The bridge a web page of the app calls as window.Android. */
    private static JavaScriptObject webPage() {
        // Opens the common web view on the stub server's topic page, so the bridge is bound to a
        // real page before a method is called on it.
        page = AppHost.start(CommonWebviewActivity.createIntent(AppHost.app(), server.getBaseUrl() + "/h5/topic.html"));
        HJWebView web = (HJWebView) page.findViewById(R.id.webview_common);
        // The bridge is looked up on the inner real WebView through Robolectric's shadow, under
        // the interface name "Android".
        return (JavaScriptObject) shadowOf(web.getRealWebview()).getJavascriptInterface("Android");
    }

    /** The module React Native pages call, with the main screen as the current activity. */
    private static RnModel rnModel() {
        AppHost.start(new Intent(AppHost.app(), MainDrawerActivity.class));
        AppHost.settle();
        // Takes one started intent off the queue, so later nextStarted() calls in a test see only
        // what the module itself starts.
        AppHost.nextStarted();
        // the module of the process's one React instance (made by the first app of this JVM)
        return (RnModel) ReactNativeManager.getReactNativeHost().getReactInstanceManager().getNativeModule("android");
    }

    @Test
    public void pageImageOpensFullScreenAndPagesThrough() {
        String image = server.getBaseUrl() + "/images/food_report.png";
        // A single URL should start GalleryActivity with a one-element imagePathList holding
        // exactly that URL.
        webPage().showImage(image);
        Intent intent = AppServiceTest.started(GalleryActivity.class);
        assertEquals(Arrays.asList(image), intent.getStringArrayListExtra("imagePathList"));

        // a consult's images, opened at a position past the end: the first is shown
        GalleryActivity.start(page, Arrays.asList(image, image + "?2"), 5);
        // Starts the gallery from the intent GalleryActivity.start queued, so the title and pager
        // can be inspected.
        Activity gallery = AppHost.start(AppServiceTest.started(GalleryActivity.class));
        TextView title = (TextView) gallery.findViewById(R.id.tv_title_bar_title);
        assertEquals("图片浏览(1/2)", title.getText().toString());
        ((ViewPager) gallery.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Paging the ViewPager to index 1 moves the counter to 2/2, showing that the title follows
        // the visible page.
        assertEquals("图片浏览(2/2)", title.getText().toString());
    }

    @Test
    public void sharedLinkCanBeCopied() {
        String url = server.getBaseUrl() + "/h5/article.html?id=9";
        // The last argument is an empty string; the shared URL is what later ends up on the
        // clipboard.
        webPage().shareMessage("好文推荐", "三分钟读懂体检报告", url, "");
        AppHost.settle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("好文推荐", shadowOf(menu).getTitle().toString());
        CharSequence[] items = shadowOf(menu).getItems();
        // The last menu item has empty text because it is shown as a logo, so the test finds it by
        // position rather than by label.
        assertEquals("the copy-link logo comes last", "", items[items.length - 1].toString());
        shadowOf(menu).clickOnItem(items.length - 1);
        ClipboardManager clipboard = (ClipboardManager) AppHost.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getText().toString());
    }

    @Test
    public void foodReportImageIsFetchedFromTheServerAndSaved() {
        // Grants storage permission, marks external storage mounted and creates its directory, so
        // the save path exists under Robolectric.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        webPage().shareMessageWithType("{\"type\":\"shareFoodAnalysis\",\"title\":\"我的饮食报告\",\"content\":\"本周饮食分析\","
                + "\"shareUrl\":\"" + server.getBaseUrl() + "/h5/food.html\",\"foodAnalysisId\":\"31\"}");
        AppHost.settle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(shadowOf(menu).getItems().length - 1);
        // The image is fetched and saved off the main flow, so the test polls until the success
        // toast appears instead of asserting at once.
        AppHost.waitUntil(() -> "图片已保存到设备的相册中".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/Mymiao").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("shareFoodAnalysis_"));
        // A PNG signature alone is 8 bytes, so a longer file holds image data beyond the header.
        assertTrue("a PNG", saved[0].length() > 8);
    }

    @Test
    public void customerServiceIsDialledAfterConfirming() {
        RnModel rn = rnModel();
        // The "call" action through rnInvokeNative dials with no confirmation: the very next
        // started intent already carries the tel: URI.
        rn.rnInvokeNative("call", "400-000-0000", null);
        AppHost.settle();
        assertEquals("tel:400-000-0000", AppHost.nextStarted().getDataString());

        rn.telCall("400-111-2222");
        AppHost.settle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing the negative button must start nothing, which the null from nextStarted()
        // confirms.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertNull("cancelled", AppHost.nextStarted());
        rn.telCall("400-111-2222");
        AppHost.settle();
        // Only the positive button leads to an ACTION_DIAL intent for the number passed to
        // telCall.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Intent dial = AppHost.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-111-2222", dial.getDataString());
    }

    @Test
    public void hospitalListAndPrescriptionPagesOpenFromTheHelpWords() {
        rnModel().showCPHospitalList();
        AppHost.settle();
        assertEquals(server.getBaseUrl() + "/h5/cpHospitalList.html",
                AppServiceTest.started(CommonWebviewActivity.class).getStringExtra("url"));

        // toTransitionPage appends its argument as the mId query parameter of the prescription
        // page URL.
        webPage().toTransitionPage("m88");
        AppHost.settle();
        assertEquals(server.getBaseUrl() + "/h5/askForPrescription.html?mId=m88",
                AppServiceTest.started(CommonWebviewActivity.class).getStringExtra("url"));
    }

    @Test
    public void reactNativeModuleExportsEachMethodNameOnce() {
        // React Native registers a module's methods by name, and a name given twice stops the
        // whole module from loading
        Set<String> names = new HashSet<>();
        // getDeclaredMethods covers only methods declared on the module's own class, not inherited
        // ones.
        for (Method method : rnModel().getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(ReactMethod.class)) {
                // Set.add returns false for a name already seen, so a duplicate fails the test
                // with that method's name as the message.
                assertTrue(method.getName(), names.add(method.getName()));
            }
        }
    }
}
