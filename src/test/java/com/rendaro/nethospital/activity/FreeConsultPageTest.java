/*
 * Opens the React Native page of type "consult" in CommonReactActivity and drives the native calls
 * its script makes. The test checks the launch options passed to the root view, lets the bridge
 * start the photo picker, feeds a picked photo back through PhotoSelectModel and the activity
 * result, and expects a "PhotoHelper" event carrying the file URL. It then calls the bridge's
 * rapid consult method and checks the form it starts.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.PhotoSelectModel;
import com.rendaro.nethospital.model.reactnative.RnModel;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The free consult page (React Native page "consult") and the native calls it makes. */
@RunWith(RobolectricTestRunner.class)
public class FreeConsultPageTest {

    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Test
    public void freeConsultPageSendsAPickedPhotoToTheScriptAndOpensARapidConsult() throws IOException {
        // Reset and login happen inside the test, since no per-test setup method exists here.
        AppHost.freshInstall();
        AppHost.login("13600001234");

        Intent intent = new Intent(AppHost.app(), CommonReactActivity.class);
        intent.putExtra("type", "consult");
        intent.putExtra("title", "免费咨询");
        Activity page = AppHost.start(intent);
        AppHost.settle();
        // The React root view is expected as the first child of the page's container.
        ReactRootView root = (ReactRootView) ((ViewGroup) page.findViewById(R.id.rn_contaner)).getChildAt(0);
        assertEquals("consult", root.getLaunchOptions().getString("type"));
        assertEquals(MyApplication.getSessionId(), root.getLaunchOptions().getString("sessionId"));

        // the page asks for a photo, as its script would
        RnModel bridge = MyApplication.getRnPackage().getRnModel();
        // Called directly, as the page's script would call it; it only records a start request for
        // the picker.
        bridge.selectSingleImage();
        Intent picker = AppHost.nextStarted();
        assertEquals(PhotoSelectActivity.class.getName(), picker.getComponent().getClassName());
        File photo = new File(AppHost.app().getFilesDir(), "rash.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 20×20 PNG is written so the picked path names an existing image file.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The shared singleton is cleared first so only this one photo is picked; the returned
        // intent is empty, so the photo must come from this model.
        PhotoSelectModel.getInstance().clear();
        PhotoSelectModel.getInstance().addPhoto("7", photo.getPath());
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent());
        List<DeviceEventManagerModule.Event> events = ((DeviceEventManagerModule.EventRecorder) bridge.getContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)).getEvents();
        // The last event sent to the script must be the photo, given as a file: URL of the stored
        // path.
        DeviceEventManagerModule.Event sent = events.get(events.size() - 1);
        assertEquals("PhotoHelper", sent.name);
        assertEquals("file://" + photo.getPath(), sent.data);

        // then the page's rapid consult button
        bridge.toDiagnosis();
        AppHost.settle();
        Intent form = AppHost.nextStarted();
        assertEquals(ApplyServiceActivity.class.getName(), form.getComponent().getClassName());
        // The form is started with the from code 3012, checked exactly as the page sets it.
        assertEquals(3012, form.getIntExtra("from", 0));
    }
}
