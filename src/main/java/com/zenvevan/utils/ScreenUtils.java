package com.zenvevan.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

	/**
	 * {width, height} in pixels: of the whole display when isReal, else of the app's area.
	 */
	public static int[] getScreenSize(Context context, boolean isReal) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		if (isReal && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			wm.getDefaultDisplay().getRealMetrics(dm);
		} else {
			wm.getDefaultDisplay().getMetrics(dm);
		}
		return new int[]{dm.widthPixels, dm.heightPixels};
	}
}
