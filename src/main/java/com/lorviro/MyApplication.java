package com.lorviro;

import android.app.Application;
import android.os.StrictMode;

import com.zenvevan.utils.ScreenUtils;

/**
 * The application. width and height are the screen's pixels, measured at start; w and h are the
 * design size (a 1920x1080 landscape screen) that the layout code scales from.
 */
public class MyApplication extends Application {
    public static int width;
    public static int height;
    public static final int w = 1920;
    public static final int h = 1080;

    @Override
    public void onCreate() {
        super.onCreate();
        int[] size = ScreenUtils.getScreenSize(this, true);
        // Every screen of the app is landscape, so the long side is the width.
        width = Math.max(size[0], size[1]);
        height = Math.min(size[0], size[1]);
        // Sharing hands file:// uris to other apps (there is no FileProvider); without this,
        // Android 7 and later throw FileUriExposedException.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
