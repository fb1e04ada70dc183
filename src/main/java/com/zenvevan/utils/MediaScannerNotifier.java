package com.zenvevan.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Hands a new file to the media scanner so that galleries list it.
 */
public class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
	private MediaScannerConnection mConnection;
	private String mPath;

	public MediaScannerNotifier(Context context, String path) {
		mPath = path;
		mConnection = new MediaScannerConnection(context.getApplicationContext(), this);
		mConnection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		mConnection.scanFile(mPath, null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mConnection.disconnect();
	}
}
