package com.rendaro.nethospital.start;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.GuideViewActivity;
import com.rendaro.nethospital.activity.MainDrawerActivity;
import com.rendaro.nethospital.activity.NavigateActivity;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test (surefire skips the name): the body of Start. Opens the manifest's launcher and follows
 * the app's own start chain to the main screen, or opens -Dstart.activity, then prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchActivity {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
        System.out.println("server stand-in at " + server.getBaseUrl());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // the user allows storage, which a debug build asks for before reading its server setting
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String mobile = System.getProperty("start.login", "");
        if (!mobile.isEmpty()) {
            // -Dstart.login=MOBILE: a user with this mobile is logged in, as after the SMS login
            AppHost.login(mobile);
        }
        String name = System.getProperty("start.activity", "");
        Activity activity;
        if (name.isEmpty()) {
            // -Dstart.launches=2 opens the app a second time, as a user coming back would (no
            // guide then: the advertisement, when the server has one)
            int launches = Integer.parseInt(System.getProperty("start.launches", "1"));
            activity = null;
            for (int i = 0; i < launches; i++) {
                activity = AppHost.start(new Intent(AppHost.app(), NavigateActivity.class));
                activity = followStartChain(activity);
            }
        } else {
            activity = AppHost.start(new Intent(AppHost.app(), Class.forName(name)));
            AppHost.settle();
        }
        // images Volley's ImageLoader delivers in a post delayed by 100 ms
        AppHost.settleShortDelays();
        print(activity);
    }

    /** Goes where the app goes: guide (tapped through as a user would), advertisement, main screen. */
    private Activity followStartChain(Activity current) {
        for (int step = 0; step < 20 && !(current instanceof MainDrawerActivity); step++) {
            AppHost.settle();
            AppHost.runStartedServices();
            Intent next = AppHost.nextStarted();
            if (next != null) {
                System.out.println(current.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
                current = AppHost.start(next);
            } else if (current instanceof GuideViewActivity) {
                tapLastGuidePage(current);
            } else if (!AppHost.runNextDelayed()) {
                break;
            }
        }
        AppHost.settle();
        AppHost.runStartedServices();
        return current;
    }

    private void tapLastGuidePage(Activity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePages);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        AppHost.settle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.hasOnClickListeners()) {
                page.performClick();
                return;
            }
        }
    }

    private void print(Activity activity) throws Exception {
        System.out.println("showing " + activity.getClass().getName()
                + " in " + activity.getApplication().getClass().getName());
        View decor = activity.getWindow().getDecorView();
        dump(decor, "");
        String png = System.getProperty("start.png", "");
        if (!png.isEmpty()) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + decor.getWidth() + "x" + decor.getHeight() + " window to " + png);
        }
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() == View.GONE) {
            return;
        }
        String id = v.getId() == View.NO_ID ? "" : " #" + idName(v);
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0
                ? " \"" + ((TextView) v).getText() + "\"" : "";
        String hidden = v.getVisibility() == View.INVISIBLE ? " (invisible)" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + hidden);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(v.getId());
        }
    }
}
