package com.lorviro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviro.myview.DrawingWithBezier_translate;
import com.lorviro.myview.LgHraeSlider;
import com.lorviro.myview.lgCarSlider;
import com.zenvevan.ffcamlib.NewControlActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.List;
import java.util.stream.Collectors;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.lorviro.Flight.await;
import static com.lorviro.Flight.click;
import static com.lorviro.Flight.tick;
import static com.lorviro.Flight.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flight screen's controls and the 14-byte packet they fill. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class FlightControlsTest {
    private static final String PACKET = "FF0240404040"; // header, fixed byte, four centred sticks
    private ActivityController<NewControlActivity> c;
    private NewControlActivity a;

    @After
    public void close() {
        if (c != null) c.pause().stop().destroy();
    }

    private NewControlActivity open() {
        if (c != null) close();
        c = Flight.open();
        return a = c.get();
    }

    /** The stand-ins' logs of the given tag, as upper-case hex digits only. */
    private static List<String> sent(String tag) {
        return ShadowLog.getLogsForTag(tag).stream()
                .map(l -> l.msg.toUpperCase().replace("0X", "").replaceAll("[^0-9A-F]", ""))
                .collect(Collectors.toList());
    }

    private static long packets(String tag) {
        return sent(tag).stream().filter(s -> s.contains(PACKET)).count();
    }

    @Test
    public void unlockSendsPacketsThroughLogicWiFiAndLockStops() throws Exception {
        open();
        ImageView head = a.findViewById(R.id.headbtn);
        assertTrue(!head.isEnabled() && head.getImageAlpha() == 100);
        click(a, R.id.startbtn);
        assertTrue(head.isEnabled() && head.getImageAlpha() == 255);
        assertEquals(0, packets("LogicWiFi")); // the countdown has 20 ticks of 40 ms to go
        await(() -> packets("LogicWiFi") >= 3);
        byte[] p = a.newtargets;
        assertEquals(1, p[12]); // the light starts on
        assertEquals(0x20, p[6]);
        assertEquals(0x20, p[9]);
        assertEquals(3, p[13]); // (2 + 4 * 64 + 4 * 32 + 1) & 0x7F
        assertTrue(sent("IjkVideoView").stream().noneMatch(s -> s.contains(PACKET)));

        click(a, R.id.startbtn);
        assertTrue(!head.isEnabled() && head.getImageAlpha() == 100);
        Thread.sleep(100); // a send already under way may still finish
        long n = packets("LogicWiFi");
        Thread.sleep(200);
        assertEquals(n, packets("LogicWiFi"));

        click(a, R.id.startbtn); // unlock and lock again within the preamble
        click(a, R.id.startbtn);
        stillSent(n);
        click(a, R.id.startbtn); // unlock, then close the screen within the preamble
        close();
        c = null;
        stillSent(n);
    }

    /** Waits past a preamble's 20 ticks and lets them run, then checks that the n packets are still all. */
    private static void stillSent(long n) throws InterruptedException {
        Thread.sleep(1000);
        Flight.idle();
        Thread.sleep(200);
        assertEquals(n, packets("LogicWiFi"));
    }

    @Test
    public void unlockOnRtspSendsPreambleThenPacketsOverRtcp() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.199.2"));
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(info);
        open();
        Flight.unlock(a);
        await(() -> packets("IjkVideoView") >= 2);
        List<String> rtcp = sent("IjkVideoView").stream().filter(s -> s.length() >= 28).collect(Collectors.toList());
        assertTrue(rtcp.get(0).contains("0102030405060708090A0B0C0D0E0F10"));
        assertTrue(rtcp.get(1).contains("1112131415161718191A1B1C1D1E1F20"));
        assertEquals(0, packets("LogicWiFi"));
    }

    @Test
    public void sticksFillBytesTwoToFiveAndTheElevStickCancelsReturnHome() throws Exception {
        open();
        Flight.unlock(a);
        byte[] p = a.newtargets;
        click(a, R.id.headbtn);
        click(a, R.id.comeback);
        assertEquals(1, p[11] & 1);
        LgHraeSlider left = NewControlActivity.show1, right = NewControlActivity.show2;
        float cx = left.getWidth() / 2f, cy = left.getHeight() / 2f; // centre of the stick's circle

        touch(left, ACTION_DOWN, cx, cy);
        touch(left, ACTION_MOVE, cx + 400, cy); // mode 2: show1 x is RUDD
        tick();
        assertEquals(127, p[3]);
        assertEquals(64, p[2]);
        assertEquals(1, p[11] & 1); // THRO/RUDD leaves return home on
        touch(left, ACTION_UP, cx + 400, cy);

        touch(right, ACTION_DOWN, cx, cy);
        touch(right, ACTION_MOVE, cx, cy - 400); // show2 y is ELEV
        tick();
        assertEquals(127, p[4]);
        assertEquals(64, p[5]);
        assertEquals(64, p[3]); // show1 re-centred on release
        assertEquals(0, p[11] & 1);
        assertEquals(Flight.checksum(p), p[13]);
        touch(right, ACTION_UP, cx, cy - 400);
        tick();
        assertEquals(64, p[4]);
    }

    @Test
    public void togglesAndPulsesSetAndClearTheirBits() throws Exception {
        open();
        Flight.unlock(a);
        byte[] p = a.newtargets;
        click(a, R.id.comeback);
        assertEquals(0, p[11] & 1); // return home only while headless
        click(a, R.id.headbtn);
        assertEquals(2, p[10] & 2);
        click(a, R.id.comeback);
        assertEquals(1, p[11] & 1);
        click(a, R.id.headbtn);
        assertEquals(0, p[10] & 2);
        assertEquals(0, p[11] & 1);
        ImageView light = a.findViewById(R.id.lightbtn);
        assertEquals(R.drawable.light_sel, shadowOf(light.getDrawable()).getCreatedFromResId()); // on, as byte 12
        click(a, R.id.lightbtn);
        assertEquals(0, p[12]);
        assertEquals(R.drawable.light_nor, shadowOf(light.getDrawable()).getCreatedFromResId());
        click(a, R.id.lightbtn);
        assertEquals(1, p[12]);
        click(a, R.id.headbtn);
        click(a, R.id.lightbtn);
        click(a, R.id.startbtn); // lock and unlock: headless on and light off stay as shown
        click(a, R.id.startbtn);
        tick();
        assertEquals(2, p[10] & 2);
        assertEquals(0, p[12]);

        click(a, R.id.turnup);
        assertEquals(8, p[10] & 8);
        Flight.later(790);
        assertEquals(8, p[10] & 8);
        Flight.later(10);
        assertEquals(0, p[10] & 8);

        long t0 = System.currentTimeMillis();
        touch(a.findViewById(R.id.onerisebtn), ACTION_DOWN, 5, 5);
        touch(a.findViewById(R.id.landingbtn), ACTION_DOWN, 5, 5);
        assertEquals(0x30, p[10] & 0x30);
        await(() -> (p[10] & 0x30) == 0);
        assertTrue(System.currentTimeMillis() - t0 >= 1900);

        click(a, R.id.speedbtn);
        assertEquals(4, p[10] & 4);
        open(); // high speed is kept for the next launch
        Flight.unlock(a);
        assertEquals(4, a.newtargets[10] & 4);
    }

    @Test
    public void throttleModeHoldsTheThrottleLowUntilPressedAgain() throws Exception {
        open();
        Flight.unlock(a);
        byte[] p = a.newtargets;
        click(a, R.id.thromode);
        tick();
        assertEquals(0, p[2]);
        LgHraeSlider left = NewControlActivity.show1;
        float cx = left.getWidth() / 2f, cy = left.getHeight() / 2f;
        touch(left, ACTION_DOWN, cx, cy + 160);
        tick();
        byte held = p[2];
        assertTrue(held > 0 && held < 64);
        touch(left, ACTION_UP, cx, cy + 160);
        tick();
        assertEquals(held, p[2]); // no re-centring of the throttle

        click(a, R.id.thromode);
        tick();
        for (int i = 2; i <= 5; i++) assertEquals(64, p[i]);
    }

    @Test
    public void gravityLetsTheAccelerometerDriveTheElevStick() throws Exception {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        open();
        Flight.unlock(a);
        byte[] p = a.newtargets;
        click(a, R.id.gravity);
        // Tilted forward: x reading -8.2 is the top of the ELEV axis; y reading -0.8 keeps AILE centred.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(acc).setValues(new float[]{-8.2f, -0.8f, 0}).setTimestamp(1).build());
        tick();
        assertEquals(127, p[4]);
        assertEquals(64, p[5]);

        click(a, R.id.gravity); // off: both sticks reset
        tick();
        assertEquals(64, p[4]);
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }

    @Test
    public void trackModeSendsTheBallAlongTheStroke() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup(); // measures the screen, as at a start
        // The track view reads MainActivity's size once, when its class loads: in this JVM that may
        // have been before any MainActivity ran.
        Field w = DrawingWithBezier_translate.class.getDeclaredField("screenWidth");
        w.setAccessible(true);
        if (w.getInt(null) == 0) w.setInt(null, MainActivity.mwidth);
        open();
        Flight.unlock(a);
        byte[] p = a.newtargets;
        NewControlActivity.selectmode = 4; // the user's stick mode, which track mode sets aside
        click(a, R.id.trackbtn);
        View track = a.findViewById(R.id.contrackview);
        assertEquals(View.VISIBLE, track.getVisibility());
        assertEquals(View.GONE, NewControlActivity.show2.getVisibility());
        // The left stick lies above the track view: a drag there through the window moves THRO.
        View root = a.getWindow().getDecorView();
        LgHraeSlider left = NewControlActivity.show1;
        int[] at = new int[2];
        left.getLocationInWindow(at);
        float cx = at[0] + left.getWidth() / 2f, cy = at[1] + left.getHeight() / 2f;
        touch(root, ACTION_DOWN, cx, cy);
        touch(root, ACTION_MOVE, cx, cy - 400);
        tick();
        assertEquals(127, p[2]);
        touch(root, ACTION_UP, cx, cy - 400);

        click(a, R.id.condistancerate); // speed level 0 -> 1
        assertEquals(1, a.getSharedPreferences("test_info", 0).getInt("trackmode", -1));
        assertEquals(4.6, DrawingWithBezier_translate.Translate_Time, 1e-9);
        for (int i = 0; i < 4; i++) click(a, R.id.condistancerate); // 2, 3, 4, back to 0
        assertEquals(2.3, DrawingWithBezier_translate.Translate_Time, 1e-9);

        ShadowChoreographer.setPaused(true); // animation frames follow the clock that later() moves
        // Right 200 px, then up 200 px: about 240 ms each at 1920 px per 2.3 s.
        touch(track, ACTION_DOWN, 100, 600);
        touch(track, ACTION_MOVE, 300, 600);
        touch(track, ACTION_MOVE, 300, 400);
        touch(track, ACTION_UP, 300, 400);
        assertEquals(View.VISIBLE, NewControlActivity.trackball.getVisibility());
        along(() -> p[5] == 127 && p[4] == 64); // first segment: right is AILE up
        along(() -> p[4] == 127 && p[5] == 64); // second: up is ELEV up
        assertEquals(300 - DrawingWithBezier_translate.ballsizepx / 2, NewControlActivity.trackball.getTranslationX(), 1);
        View ball = NewControlActivity.trackball; // its centre sits on the line
        assertEquals(300, ball.getX() + ball.getWidth() / 2f, 1);
        along(() -> NewControlActivity.trackball.getVisibility() == View.GONE && p[4] == 64); // parked at the end

        click(a, R.id.contrackback);
        assertEquals(View.GONE, track.getVisibility());
        assertEquals(View.VISIBLE, NewControlActivity.show2.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.trackbtn).getVisibility());
        assertEquals(4, NewControlActivity.selectmode);

        Paint.Style[] style = new Paint.Style[1]; // built in code, the view still draws its path as a line
        new DrawingWithBezier_translate(a).draw(new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                style[0] = paint.getStyle();
            }
        });
        assertEquals(Paint.Style.STROKE, style[0]);
    }

    /** Moves the animation clock in 20 ms steps, letting the packet timer copy the track after each. */
    private static void along(java.util.function.BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 60 && !ok.getAsBoolean(); i++) {
            Flight.later(20);
            tick();
        }
        assertTrue(ok.getAsBoolean());
    }

    @Test
    public void hideButtonHidesTheControlsUntilTheScreenIsTouched() throws Exception {
        open();
        Flight.unlock(a);
        click(a, R.id.hidebtn);
        assertEquals(48, a.newtargets[11]);
        for (int id : new int[]{R.id.show1, R.id.headbtn, R.id.startbtn, R.id.controlwifi, R.id.control_photo, R.id.thromode, R.id.package1}) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.touch_iv).getVisibility());
        click(a, R.id.touch_iv);
        for (int id : new int[]{R.id.show1, R.id.headbtn, R.id.startbtn, R.id.controlwifi, R.id.control_photo, R.id.thromode, R.id.package1}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, a.findViewById(R.id.touch_iv).getVisibility());

        click(a, R.id.headbtn);
        click(a, R.id.comeback);
        click(a, R.id.hidebtn); // return home stays on while hidden and after a tap on the screen
        assertEquals(1, a.newtargets[11] & 1);
        click(a, R.id.control_framelayout);
        assertEquals(1, a.newtargets[11] & 1);
    }

    @Test
    public void trimSliderStepsByOneWithinZeroTo63() throws Exception {
        open();
        lgCarSlider trim = a.findViewById(R.id.package1);
        TextView label = trim.findViewById(R.id.slidertext);
        float right = trim.getLayoutParams().width - 5;
        touch(trim, ACTION_DOWN, 5, 10);
        assertEquals(30.5f, trim.getValue(), 0);
        assertEquals("31", label.getText().toString()); // %.0f rounds half up
        touch(trim, ACTION_DOWN, right, 10);
        touch(trim, ACTION_DOWN, right, 10);
        assertEquals(32.5f, trim.getValue(), 0);
        for (int i = 0; i < 40; i++) touch(trim, ACTION_DOWN, right, 10);
        assertEquals("63", label.getText().toString());
        for (int i = 0; i < 70; i++) touch(trim, ACTION_DOWN, 5, 10);
        assertEquals(0f, trim.getValue(), 0);
        assertEquals("0", label.getText().toString());
        trim.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        trim.setLayoutParams(trim.getLayoutParams()); // no pixel width: the halves stay as they were
        touch(trim, ACTION_DOWN, 5, 10);
        assertEquals(0f, trim.getValue(), 0);
    }
}
