/*
 * Static helpers that give a view a size and an offset from its parent's top-left corner, one for
 * FrameLayout parents and one for RelativeLayout parents. The int casts truncate the doubles
 * toward zero, so 10.9 becomes 10, and the right and bottom margins are always 0.
 */
package com.zenvevan.utils;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class layoutUtils {
	
	public static void setFlayout(double left, double top,
			double w, double h, View view) {

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) w,
				(int) h);
		lp.setMargins((int) left, (int) top, 0, 0);
		view.setLayoutParams(lp);
	}
	
	public static void setRlayout(double left, double top, double w,
			double h, View view) {

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int) w, (int) h);
		lp.setMargins((int) left, (int) top, 0, 0);
		view.setLayoutParams(lp);
	}
}
