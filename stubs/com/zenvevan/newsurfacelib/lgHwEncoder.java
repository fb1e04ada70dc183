// Stand-in for com.zenvevan.newsurfacelib.lgHwEncoder, the video-surface library's H.264 encoder
// (the phone's hardware encoder). Here JCodec's H264Encoder encodes, on a thread of its own, the
// latest frame it is given; a frame that arrives while one is being encoded replaces the waiting
// one.
package com.zenvevan.newsurfacelib;

import android.util.Log;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import standin.TestCamera;

public class lgHwEncoder {
    public interface lgHwEncoderInterface {
        void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int w, int h);

        void lgHwEncoderH264(byte[] nalu, long pts, int type);

        void lgHwEncoderStop();
    }

    private static final byte[] START_CODE = {0, 0, 0, 1};
    private final int width, height;
    private final lgHwEncoderInterface callback;
    private final long startNs = System.nanoTime();
    private final Thread thread;
    private byte[] waiting;
    private int waitingW, waitingH;
    private long waitingPts, lastPts;
    private boolean stopped;

    lgHwEncoder(int w, int h, lgHwEncoderInterface callback) {
        this.width = w & ~1;
        this.height = h & ~1;
        this.callback = callback;
        thread = new Thread("lgHwEncoder") {
            @Override
            public void run() {
                encodeLoop();
            }
        };
        thread.start();
    }

    synchronized void encode(byte[] yuv, int w, int h) {
        waiting = yuv;
        waitingW = w;
        waitingH = h;
        waitingPts = Math.max((System.nanoTime() - startNs) / 1000, lastPts + 1);
        lastPts = waitingPts;
        notifyAll();
    }

    // Ends the encoding after the frame in hand, then tells the callback.
    void stop() {
        synchronized (this) {
            stopped = true;
            notifyAll();
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        callback.lgHwEncoderStop();
    }

    private void encodeLoop() {
        H264Encoder encoder = H264Encoder.createH264Encoder();
        encoder.setMotionSearchRange(4); // about twice as fast as the default 16, to keep up
        boolean configSent = false;
        while (true) {
            byte[] yuv;
            int w, h;
            long pts;
            synchronized (this) {
                while (waiting == null && !stopped) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (stopped) {
                    return;
                }
                yuv = waiting;
                w = waitingW;
                h = waitingH;
                pts = waitingPts;
                waiting = null;
            }
            byte[] scaled = TestCamera.scale(yuv, w, h, width, height);
            int ySize = width * height, cSize = ySize / 4;
            byte[][] planes = new byte[3][];
            planes[0] = new byte[ySize];
            planes[1] = new byte[cSize];
            planes[2] = new byte[cSize];
            // JCodec keeps samples as signed bytes (value - 128).
            for (int i = 0; i < ySize; i++) {
                planes[0][i] = (byte) ((scaled[i] & 0xFF) - 128);
            }
            for (int i = 0; i < cSize; i++) {
                planes[1][i] = (byte) ((scaled[ySize + i] & 0xFF) - 128);
                planes[2][i] = (byte) ((scaled[ySize + cSize + i] & 0xFF) - 128);
            }
            Picture picture = Picture.createPicture(width, height, planes, ColorSpace.YUV420J);
            ByteBuffer out = ByteBuffer.allocate(encoder.estimateBufferSize(picture));
            ByteBuffer frame;
            boolean key;
            try {
                org.jcodec.common.VideoEncoder.EncodedFrame encoded = encoder.encodeFrame(picture, out);
                frame = encoded.getData();
                key = encoded.isKeyFrame();
            } catch (RuntimeException e) {
                Log.e("lgHwEncoder", "encode " + width + "x" + height, e);
                continue;
            }
            byte[] sps = null, pps = null;
            ByteArrayOutputStream slices = new ByteArrayOutputStream();
            for (ByteBuffer nal : H264Utils.splitFrame(frame)) {
                byte[] unit = NIOUtils.toArray(nal);
                int type = unit.length > 0 ? unit[0] & 0x1F : 0;
                if (type == 7) {
                    sps = annexB(unit);
                } else if (type == 8) {
                    pps = annexB(unit);
                } else {
                    slices.write(START_CODE, 0, START_CODE.length);
                    slices.write(unit, 0, unit.length);
                }
            }
            if (!configSent && sps != null && pps != null) {
                callback.lgHwEncoderSpsPps(sps, pps, width, height);
                configSent = true;
            }
            if (configSent && slices.size() > 0) {
                callback.lgHwEncoderH264(slices.toByteArray(), pts, key ? 1 : 0);
            }
        }
    }

    private static byte[] annexB(byte[] unit) {
        byte[] b = new byte[START_CODE.length + unit.length];
        System.arraycopy(START_CODE, 0, b, 0, START_CODE.length);
        System.arraycopy(unit, 0, b, START_CODE.length, unit.length);
        return b;
    }
}
