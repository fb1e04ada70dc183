package com.zenvevan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;

public class lgUtil {

	/**
	 * Sends the images in one ACTION_SEND_MULTIPLE through a chooser titled title.
	 */
	public static void ShareImages(Context context, ArrayList<String> paths, String title) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String path : paths) {
			uris.add(Uri.fromFile(new File(path)));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		context.startActivity(Intent.createChooser(intent, title));
	}

	/**
	 * Sends one video with ACTION_SEND through a chooser titled title.
	 */
	public static void ShareVideos(Context context, String path, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("video/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		context.startActivity(Intent.createChooser(intent, title));
	}

	/**
	 * True when the screen has a display cutout (Android 9 and later).
	 */
	public static boolean isNotchScreen(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayCutout cutout = display.getCutout();
			return cutout != null && !cutout.getBoundingRects().isEmpty();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context instanceof Activity) {
			WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
			return insets != null && insets.getDisplayCutout() != null;
		}
		return false;
	}

	/**
	 * The status bar's height in pixels, 0 when the system has none.
	 */
	public static int getBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}
}
