/*
 * Checks firmware-update handling against UpdatePortStub on port 8888. In the first test the stub
 * answers with 7 and 1, and the flight screen reads those values into private fields through which
 * it picks the photo size on the RTSP address. The second test starts a manager with no stub
 * listening and expects a refused connection. Both tests release the port and the manager in
 * finally blocks so later tests can bind again.
 */
package com.lorviro;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenvevan.ffcamlib.FirmwareUpdateManager;
import com.zenvevan.ffcamlib.NewControlActivity;
import com.zenvevan.ffcamlib.UpdatePortStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The firmware update manager against the update-port stand-in on 127.0.0.1:8888 (the port is fixed by the app). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class FirmwareUpdateTest {

    /**
     * Wraps reflective failures in an unchecked exception so the lookup can run inside await's
     * BooleanSupplier lambdas.
     */
    static int field(Object o, String name) {
        try {
            Field f = NewControlActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void board7Board1PicksTheRtspSizes() throws Exception {
        UpdatePortStub drone = new UpdatePortStub(8888, 7, 1);
        ActivityController<NewControlActivity> c = null;
        try {
            WifiInfo info = ShadowWifiInfo.newInstance(); // the RTSP camera's network
            shadowOf(info).setInetAddress(InetAddress.getByName("192.168.199.2"));
            shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
            c = Flight.open(); // sets device_ip to 127.0.0.1
            NewControlActivity a = c.get();
            Flight.later(600); // the player starts 500 ms after resume
            // Waits until the board id has arrived and the player has reported a frame width, so
            // the photo below uses the chosen size.
            Flight.await(() -> field(a, "ijkboradId") != 0 && field(a, "frameWith") > 0);
            // icType 7 with board 1: takePhoto uses 1920x1080 and recording 1280x720 on the RTSP path.
            assertEquals(7, field(a, "icType"));
            assertEquals(1, field(a, "ijkboradId"));
            Flight.click(a, R.id.control_photo);
            // Reads back the first file listed in the snapshot folder to check the pixel size
            // actually saved.
            BufferedImage photo = ImageIO.read(new File(FileManageSys.getPhone_Photos(FileManageSys.snapshot_path).get(0)));
            assertEquals(1920, photo.getWidth());
            assertEquals(1080, photo.getHeight());
        } finally {
            // Pause, stop and destroy run in lifecycle order; the stub is closed after the screen.
            if (c != null) c.pause().stop().destroy(); // closes the manager
            drone.close();
        }
    }

    @Test
    public void refusedConnectionReportsMinusOne() throws Exception {
        final int[] state = {0};
        FirmwareUpdateManager m = new FirmwareUpdateManager(RuntimeEnvironment.getApplication(), "127.0.0.1");
        try {
            m.setOnSocketConnectListener(s -> state[0] = s);
            // state stays 0 until the listener reports, so any result ends the wait.
            Flight.await(() -> state[0] != 0);
            assertEquals(-1, state[0]);
        } finally {
            // Runs even when the assert fails, so the manager is always closed.
            m.closeUpDate();
        }
    }
}
