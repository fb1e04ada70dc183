/*
 * Robolectric checks of NewControlActivity. Each opening first stores a loopback device_ip, then
 * passes an isControl extra. The checks cover three things: the files button starts
 * MyScanActivity, and the back button or back key finishes the screen; Wi-Fi broadcasts change the
 * controlwifi icon only while the activity's receiver is registered; and
 * WifiStateReceiver.getIpAddress returns 1 only for a 192.168.199.x address.
 */
package com.lorviro;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.zenvevan.ffcamlib.NewControlActivity;
import com.zenvevan.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Files and back on the control screen, the Wi-Fi icon, and the RTSP-path address rule. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class ControlLinksTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    ActivityController<NewControlActivity> open(int isControl) {
        // Written before the activity is built, so anything the activity reads while being created
        // sees this value.
        SPUtils.put(ctx, "device_ip", "127.0.0.1");
        Intent intent = new Intent(ctx, NewControlActivity.class).putExtra("isControl", isControl);
        // Only create has run; each test advances the lifecycle further as it needs.
        return Robolectric.buildActivity(NewControlActivity.class, intent).create();
    }

    @Test
    public void filesButtonOpensBrowserAndBackButtonOrKeyCloses() {
        ActivityController<NewControlActivity> c = open(1).start().resume().visible();
        FilesTest.idle();
        NewControlActivity a = c.get();
        FilesTest.click(a, R.id.control_scanfiles);
        // The shadow records started intents instead of launching them, so the test checks the
        // target class by name.
        assertEquals(MyScanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        FilesTest.click(a, R.id.controlback);
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();

        // The second opening uses isControl 2 and the hardware back key instead of the on-screen
        // button.
        c = open(2).start().resume().visible();
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    int icon(NewControlActivity a) {
        // The resource id the drawable was created from, so icons are compared as resource ids.
        return shadowOf(((ImageView) a.findViewById(R.id.controlwifi)).getDrawable()).getCreatedFromResId();
    }

    void send(Intent intent) {
        ctx.sendBroadcast(intent);
        FilesTest.idle();
    }

    @Test
    public void wifiBroadcastsUpdateTheIcon() {
        // Created only: the receiver is registered, and no stream runs to set wifi_sel meanwhile.
        ActivityController<NewControlActivity> c = open(2);
        NewControlActivity a = c.get();
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        assertEquals(R.drawable.wifi_0, icon(a));
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertEquals(R.drawable.wifi1, icon(a));

        // Sets the icon to wifi_sel. An RSSI of -50 is above the -100 limit, so the receiver
        // leaves the icon alone.
        a.CallbackConnectState(1); // video arrives
        send(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -50));
        assertEquals(R.drawable.wifi_sel, icon(a));
        // -127 is at or below -100, so the receiver switches the icon to wifi_0.
        send(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -127));
        assertEquals(R.drawable.wifi_0, icon(a));

        c.destroy();
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertEquals(R.drawable.wifi_0, icon(a)); // unregistered
    }

    @Test
    public void onlyTheCameraNetworkSelectsTheRtspPath() throws Exception {
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        // Only the first address has 192, 168, 199 as its first three octets. The byte-reversed
        // address and the one ending in 199 check that the octets are read lowest byte first.
        String[] addresses = {"192.168.199.23", "192.168.1.199", "23.199.168.192", "0.0.0.0"};
        int[] expected = {1, 0, 0, 0};
        for (int i = 0; i < addresses.length; i++) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            // Each round gives the WifiManager a fresh connection info carrying the next address.
            shadowOf(info).setInetAddress(InetAddress.getByName(addresses[i]));
            shadowOf(wifi).setConnectionInfo(info);
            assertEquals(addresses[i], expected[i], WifiStateReceiver.getIpAddress(ctx));
        }
    }
}
