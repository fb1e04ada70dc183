package com.zenvevan.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands a new file to the media scanner so that galleries list it.
 */
public class MediaScannerNotifier {

	public MediaScannerNotifier(Context context, String path) {
		// Connects, scans the file and disconnects again by itself.
		MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
	}
}
