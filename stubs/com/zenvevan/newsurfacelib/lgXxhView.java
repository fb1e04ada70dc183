// Stand-in for com.zenvevan.newsurfacelib.lgXxhView, the video-surface library's view that shows
// the camera frames (twice, side by side, while EnableVR) and records the frames it shows through
// lgHwEncoder.
package com.zenvevan.newsurfacelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zenvevan.lgwifilib.LogicWiFi;

import standin.TestCamera;

public class lgXxhView extends View {
    public volatile boolean EnableVR = false;

    private volatile byte[] frame;
    private volatile int frameW, frameH;
    private Bitmap bitmap;
    private byte[] bitmapFrame;
    private final Rect dst = new Rect();
    private lgHwEncoder encoder;

    public lgXxhView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Takes a planar YUV 4:2:0 frame; may be called off the main thread.
    public void doFrame(LogicWiFi.lgFrameInFo info, byte[] yuv) {
        if (info == null || yuv == null || info.Width <= 0 || info.Height <= 0
                || yuv.length < info.Width * info.Height * 3 / 2) {
            return;
        }
        synchronized (this) {
            frame = yuv;
            frameW = info.Width;
            frameH = info.Height;
            if (encoder != null) {
                encoder.encode(yuv, info.Width, info.Height);
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        byte[] yuv;
        int w, h;
        synchronized (this) {
            yuv = frame;
            w = frameW;
            h = frameH;
        }
        if (yuv == null) {
            return;
        }
        if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmapFrame = null;
        }
        if (bitmapFrame != yuv) {
            bitmap.setPixels(TestCamera.toArgb(yuv, w, h), 0, w, 0, 0, w, h);
            bitmapFrame = yuv;
        }
        if (EnableVR) {
            int half = getWidth() / 2;
            dst.set(0, 0, half, getHeight());
            canvas.drawBitmap(bitmap, null, dst, null);
            dst.set(half, 0, 2 * half, getHeight());
            canvas.drawBitmap(bitmap, null, dst, null);
        } else {
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, null, dst, null);
        }
    }

    // Encodes the frames shown from now on at w x h.
    public void startHwEncoder(int w, int h, lgHwEncoder.lgHwEncoderInterface callback) {
        if (w <= 0 || h <= 0) {
            Log.e("lgXxhView", "startHwEncoder: no size " + w + "x" + h);
            return;
        }
        stopHwEncoder();
        synchronized (this) {
            encoder = new lgHwEncoder(w, h, callback);
        }
    }

    public void stopHwEncoder() {
        lgHwEncoder e;
        synchronized (this) {
            e = encoder;
            encoder = null;
        }
        if (e != null) {
            e.stop();
        }
    }
}
