package com.hpplay.link;

import android.content.Intent;
import android.widget.ListView;

import com.rendaro.nethospital.testing.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The cast screen: its scan behind the SDK's key check, and the mirror state it is told of. */
@RunWith(RobolectricTestRunner.class)
public class HpplayLinkTest {

    @Before
    public void install() {
        AppHost.freshInstall();
    }

    @Test
    public void mirrorBroadcastsShowOnTheCastScreen() {
        HpplayLinkActivity screen = (HpplayLinkActivity) AppHost.start(new Intent(AppHost.app(), HpplayLinkActivity.class));
        AppHost.settle();
        // the SDK was given no key it accepts: no TV is looked for
        assertNull(LinkControl.getInstance().getDevices());
        ListView devices = AppHost.find(screen.getWindow().getDecorView(), ListView.class);
        assertEquals(0, devices.getCount());
        assertEquals("未连接", screen.statusView.getText().toString());

        AppHost.app().sendBroadcast(new Intent("com.hpplaysdk.happycast.mirrorsconnected"));
        AppHost.settle();
        assertEquals(1, screen.mirrorState);
        assertEquals("正在投屏", screen.statusView.getText().toString());

        AppHost.app().sendBroadcast(new Intent("com.hpplaysdk.happycast.mirrorsdisconnected"));
        AppHost.settle();
        assertEquals(2, screen.mirrorState);
        assertEquals("未连接", screen.statusView.getText().toString());
    }
}
