package com.lorviro;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenvevan.ffcamlib.NewControlActivity;
import com.zenvevan.utils.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: opens the flight screen as the Control button does, and drives its views and timers. */
final class Flight {
    private Flight() {}

    static ActivityController<NewControlActivity> open() {
        Context ctx = RuntimeEnvironment.getApplication();
        SPUtils.put(ctx, "device_ip", "127.0.0.1");
        NewControlActivity.selectmode = 2; // static: track mode may have left another value
        Intent intent = new Intent(ctx, NewControlActivity.class).putExtra("isControl", 2);
        ActivityController<NewControlActivity> c = Robolectric.buildActivity(NewControlActivity.class, intent).setup();
        idle();
        return c;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets Timer threads run and their messages reach the main looper until ok holds (5 s at most). */
    static void await(BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 250 && !ok.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(ok.getAsBoolean());
    }

    static void click(NewControlActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    /** Taps startbtn and waits until the 20-tick countdown has started the control packets. */
    static void unlock(NewControlActivity a) throws InterruptedException {
        click(a, R.id.startbtn);
        await(() -> a.newtargets[0] == (byte) 0xFF);
    }

    /** Waits for two more sends of the 40 ms packet timer, so newtargets holds the present values. */
    static void tick() throws InterruptedException {
        int n = ShadowLog.getLogsForTag("LogicWiFi").size();
        await(() -> ShadowLog.getLogsForTag("LogicWiFi").size() >= n + 2);
    }

    static int checksum(byte[] p) {
        int sum = 0;
        for (int i = 1; i <= 12; i++) sum += p[i];
        return sum & 0x7F;
    }
}
