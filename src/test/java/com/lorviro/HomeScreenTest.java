/*
 * Starts MainActivity at a 1920x1080 px landscape size (640 dp at xxhdpi's 3x density). It checks
 * how the two main buttons are sized and centred, then follows the storage permission requests
 * made on resume: first as request screens while nothing is granted, then as toasts once both are
 * granted.
 */
package com.lorviro;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home screen. MainActivity is never destroyed here: its onDestroy exits the JVM. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class HomeScreenTest {
    /**
     * Full permission names, matched against the request intents' extra and granted through the
     * application's shadow.
     */
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";

    @Test
    public void laysOutFromScreenSizeAndAsksForStorageOnEachResume() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // Both buttons share one size, and the deltas allow for rounding. The left margin centres
        // each one: for example, a 625 px width gives (1920 - 625) / 2 = 647.5.
        for (int id : new int[]{R.id.mainmonitor, R.id.maincontrol}) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) a.findViewById(id).getLayoutParams();
            assertEquals(625, lp.width, 2);
            assertEquals(116, lp.height, 1);
            assertEquals((1920 - lp.width) / 2.0, lp.leftMargin, 1);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.mainlogo).getVisibility());
        assertEquals("Version:1.0.3-build20201007", ((TextView) a.findViewById(R.id.versiontxt)).getText().toString());

        // Not granted yet: each of the two requests opens AndPermission's request screen (latest first).
        assertRequested(a, READ);
        assertRequested(a, WRITE);

        // Granted: both requests succeed at once and the listener acts on their code 100.
        shadowOf(a.getApplication()).grantPermissions(WRITE, READ);
        // Pausing and resuming runs onResume again, so both requests are made a second time, now
        // against granted permissions.
        c.pause().resume();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        // Nothing was started on the second resume, so no request screen opened.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    /**
     * Pops the next started intent. Each request must carry exactly one permission, so a request
     * naming both fails the array check.
     */
    private static void assertRequested(MainActivity a, String permission) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), i.getComponent().getClassName());
        assertArrayEquals(new String[]{permission}, i.getStringArrayExtra("KEY_INPUT_PERMISSIONS"));
    }
}
