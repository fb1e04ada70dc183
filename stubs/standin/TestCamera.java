// Stand-in for the drone's camera (a device, not to be had here), shared by the stand-ins of
// LogicWiFi and IjkVideoView: a test picture of 640x480 planar YUV 4:2:0 frames, 25 a second,
// whose bright bar moves from frame to frame, turned over (180 degrees) each time the drone gets
// the mirror parameter. Also the pixel work the stand-ins share: YUV to ARGB, scaling, JPEG files.
package standin;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public final class TestCamera {
    public static final int WIDTH = 640, HEIGHT = 480, FRAME_MS = 40;

    public interface FrameSink {
        void onFrame(byte[] yuv, int width, int height);
    }

    // The mirror setting lives in the drone, so it is one for all streams.
    private static volatile boolean turnedOver;

    private final FrameSink sink;
    private volatile Thread thread;
    private volatile byte[] latest;

    public TestCamera(FrameSink sink) {
        this.sink = sink;
    }

    public static void turnOver() {
        turnedOver = !turnedOver;
    }

    public static boolean isTurnedOver() {
        return turnedOver;
    }

    public boolean isRunning() {
        return thread != null;
    }

    public byte[] latest() {
        return latest;
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread("TestCamera") {
            @Override
            public void run() {
                long next = System.currentTimeMillis();
                for (int n = 0; thread == this; n++) {
                    byte[] yuv = picture(n, turnedOver);
                    latest = yuv;
                    sink.onFrame(yuv, WIDTH, HEIGHT);
                    next += FRAME_MS;
                    long wait = next - System.currentTimeMillis();
                    try {
                        if (wait > 0) {
                            Thread.sleep(wait);
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        thread.start();
    }

    public void stop() {
        Thread t;
        synchronized (this) {
            t = thread;
            thread = null;
        }
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // Frame n: luma rises from top to bottom, a 32-pixel bright bar sits at x = 8n (wrapping),
    // and the chroma shifts with n. Turned over, the whole picture is rotated by 180 degrees.
    static byte[] picture(int n, boolean over) {
        int w = WIDTH, h = HEIGHT, cw = w / 2, ch = h / 2;
        byte[] yuv = new byte[w * h * 3 / 2];
        int bar = (n * 8) % w;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = (x >= bar && x < bar + 32) ? 235 : 16 + y * 160 / h;
                int sy = over ? h - 1 - y : y, sx = over ? w - 1 - x : x;
                yuv[sy * w + sx] = (byte) v;
            }
        }
        for (int i = 0; i < cw * ch; i++) {
            yuv[w * h + i] = (byte) (128 + (n % 32));
            yuv[w * h + cw * ch + i] = (byte) (128 - (n % 32));
        }
        return yuv;
    }

    // Nearest-neighbour scaling of a planar YUV 4:2:0 frame (sizes even).
    public static byte[] scale(byte[] yuv, int w, int h, int outW, int outH) {
        if (w == outW && h == outH) {
            return yuv;
        }
        byte[] out = new byte[outW * outH * 3 / 2];
        scalePlane(yuv, 0, w, h, out, 0, outW, outH);
        scalePlane(yuv, w * h, w / 2, h / 2, out, outW * outH, outW / 2, outH / 2);
        scalePlane(yuv, w * h + w * h / 4, w / 2, h / 2, out, outW * outH + outW * outH / 4, outW / 2, outH / 2);
        return out;
    }

    private static void scalePlane(byte[] src, int srcOffset, int w, int h, byte[] dst, int dstOffset, int ow, int oh) {
        for (int y = 0; y < oh; y++) {
            int sy = y * h / oh;
            for (int x = 0; x < ow; x++) {
                dst[dstOffset + y * ow + x] = src[srcOffset + sy * w + x * w / ow];
            }
        }
    }

    // Planar YUV 4:2:0 (full range, as JPEG) to ARGB.
    public static int[] toArgb(byte[] yuv, int w, int h) {
        int[] argb = new int[w * h];
        int u0 = w * h, v0 = u0 + w * h / 4;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = (y / 2) * (w / 2) + x / 2;
                int yy = yuv[y * w + x] & 0xFF, u = (yuv[u0 + c] & 0xFF) - 128, v = (yuv[v0 + c] & 0xFF) - 128;
                int r = clip(yy + (int) (1.402f * v));
                int g = clip(yy - (int) (0.344f * u + 0.714f * v));
                int b = clip(yy + (int) (1.772f * u));
                argb[y * w + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clip(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    // Writes the frame, scaled to outW x outH, as a JPEG file.
    public static boolean writeJpeg(byte[] yuv, int w, int h, int outW, int outH, String path) {
        byte[] scaled = scale(yuv, w, h, outW, outH);
        Bitmap bitmap = Bitmap.createBitmap(toArgb(scaled, outW, outH), outW, outH, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("TestCamera", "writeJpeg " + path, e);
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    public static String hex(byte[] data, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len && i < data.length; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF)).append(i + 1 < len ? " " : "");
        }
        return sb.toString();
    }
}
