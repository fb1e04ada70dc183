// Stand-in for com.zenvevan.lgwifilib.LogicWiFi, the drone camera's Wi-Fi SDK: stream, photos,
// parameters, control packets and app-side MP4 recording.
package com.zenvevan.lgwifilib;

import android.util.Log;

import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import standin.TestCamera;

public class LogicWiFi {
    private static LogicWiFi instance;

    public LogicWiFiInterface Interface;
    public int ConnetTimeOut;
    public int RecvTimeOutMs;
    public int DecodeType;
    public int ListBufferType;
    public int ListCount;
    public volatile boolean EnableSendData;
    public int AudioPlay;
    public boolean AudioCapture;
    public int AudioRecType;
    public int AudioPushType;
    public boolean AutoGetPriv;
    public boolean EableFlyDbugData;

    public static synchronized LogicWiFi getInstance() {
        if (instance == null) {
            instance = new LogicWiFi();
        }
        return instance;
    }

    public interface LogicWiFiInterface {
        void CallbackSdCarState(lgSdCarStatusInFo SCSInFo);

        void CallbackSdCarBasicInFo(lgSdCarBasicInFo InFo);

        void CallbackSdCarDlState(lgSdCarDlState ScdlStatus);

        void CallbackSdCarFileInFo(lgSdCarFileInFo FileNodeArray);

        void CallbackBroadcastInFo(lgBroadcastInFo bInFo);

        void CallbackConnectState(int State);

        void CallbackParameters(lgRecvInFo[] RecvInFoArray);

        void CallbackStream(lgFrameInFo InFo, byte[] FrameBuf);

        void CallbackCapturePhoto(String ImgPath);

        void CallbackH264Stream(lgH264StreamInFo InFo, byte[] Data);

        void CallbackRecYuv(byte[] YUV, int Width, int Height);

        void CallbackUpgrade(int i, int i1);
    }

    // The SD card's classes: the stand-in has no card, so none is ever handed out.
    public class lgSdCarStatusInFo {
    }

    public class lgSdCarBasicInFo {
    }

    public class lgSdCarDlState {
    }

    public class lgSdCarFileInFo {
    }

    public class lgBroadcastInFo {
    }

    public class lgH264StreamInFo {
    }

    public class lgRecvInFo {
        public int Id;
        public byte[] Data;

        public lgRecvInFo(int id, byte[] data) {
            Id = id;
            Data = data;
        }
    }

    public class lgFrameInFo {
        public int Width;
        public int Height;
        public int StreamFormat;

        public lgFrameInFo(int w, int h) {
            Width = w;
            Height = h;
        }
    }

    // The drone's key id of the mirror parameter.
    private static final int ST_MIRROR_IMG_ID = 0x21;

    private final TestCamera camera = new TestCamera(new TestCamera.FrameSink() {
        @Override
        public void onFrame(byte[] yuv, int width, int height) {
            LogicWiFiInterface callback = Interface;
            if (callback != null) {
                callback.CallbackStream(new lgFrameInFo(width, height), yuv);
            }
        }
    });

    private MP4Muxer muxer;
    private FileChannelWrapper recChannel;
    private MuxerTrack recTrack;
    private byte[] recSpsPps;
    private Packet recPending;
    private long recStartMs;
    private int recFrameNo;

    public void StartPlay(int a, int b) {
        if (camera.isRunning()) {
            return;
        }
        if (Interface != null) {
            Interface.CallbackConnectState(1);
        }
        camera.start();
    }

    public void StopPlay() {
        camera.stop();
    }

    public int IsConnect() {
        return camera.isRunning() ? 2 : 0;
    }

    public int Protocol() {
        return 3;
    }

    public boolean IsCtrlPrivilege() {
        return AutoGetPriv;
    }

    // Delivers the control packet to the drone, whose stand-in logs it.
    public void SendCtrlData(byte[] data, int len) {
        if (EnableSendData) {
            Log.i("LogicWiFi", TestCamera.hex(data, len));
        }
    }

    // Writes the latest frame as a JPEG (0x0: the frame's own size).
    public void CapturePhoto(String path, int w, int h) {
        byte[] yuv = camera.latest();
        if (yuv == null) {
            return;
        }
        if (w <= 0 || h <= 0) {
            w = TestCamera.WIDTH;
            h = TestCamera.HEIGHT;
        }
        if (TestCamera.writeJpeg(yuv, TestCamera.WIDTH, TestCamera.HEIGHT, w, h, path) && Interface != null) {
            Interface.CallbackCapturePhoto(path);
        }
    }

    public int getStMirrorImgKId() {
        return ST_MIRROR_IMG_ID;
    }

    public void SetParameters(ArrayList<lgRecvInFo> parameters) {
        for (lgRecvInFo p : parameters) {
            Log.i("LogicWiFi", "parameter " + p.Id + ": " + TestCamera.hex(p.Data, p.Data.length));
            if (p.Id == ST_MIRROR_IMG_ID) {
                TestCamera.turnOver();
            }
        }
    }

    public int BoardID() {
        return 0;
    }

    // No SD card in the stand-in: it is never online, and the card's calls do nothing.
    public boolean SdOnLine() {
        return false;
    }

    public boolean SdIsFull() {
        return false;
    }

    public void StartSdCarRecord() {
    }

    public void StopSdCarRecord() {
    }

    public void SdCarGeneralPhoto(int n) {
    }

    // App-side recording: an MP4 at path from the H.264 handed to RecSpsPps and RecH26.
    public synchronized int StartAppRecord(int w, int h, boolean audio, String path) {
        StopRecord();
        try {
            recChannel = NIOUtils.writableChannel(new File(path));
            muxer = MP4Muxer.createMP4MuxerToChannel(recChannel);
            recTrack = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(new Size(w, h), ColorSpace.YUV420J));
        } catch (IOException e) {
            Log.e("LogicWiFi", "StartAppRecord " + path, e);
            NIOUtils.closeQuietly(recChannel);
            muxer = null;
            return -1;
        }
        recSpsPps = null;
        recPending = null;
        recFrameNo = 0;
        recStartMs = System.currentTimeMillis();
        return 0;
    }

    // SPS and PPS as Annex B units; they go in front of the first frame, where the muxer takes
    // them out for the track's avcC.
    public synchronized void RecSpsPps(byte[] sps, byte[] pps) {
        recSpsPps = new byte[sps.length + pps.length];
        System.arraycopy(sps, 0, recSpsPps, 0, sps.length);
        System.arraycopy(pps, 0, recSpsPps, sps.length, pps.length);
    }

    // One frame's Annex B units; pts in microseconds, type 1 a key frame. A frame is written when
    // the next one gives its duration.
    public synchronized void RecH26(byte[] nalu, long pts, int type) {
        if (muxer == null) {
            return;
        }
        ByteBuffer data;
        if (recFrameNo == 0 && recSpsPps != null) {
            data = ByteBuffer.allocate(recSpsPps.length + nalu.length);
            data.put(recSpsPps).put(nalu).flip();
        } else {
            data = ByteBuffer.wrap(nalu.clone());
        }
        Packet packet = Packet.createPacket(data, pts, 1000000, 0, recFrameNo++,
                type == 1 ? Packet.FrameType.KEY : Packet.FrameType.INTER, null);
        writePending(pts);
        recPending = packet;
    }

    private void writePending(long nextPts) {
        if (recPending == null) {
            return;
        }
        long duration = nextPts - recPending.getPts();
        recPending.setDuration(duration > 0 ? duration : TestCamera.FRAME_MS * 1000);
        try {
            recTrack.addFrame(recPending);
        } catch (IOException e) {
            Log.e("LogicWiFi", "RecH26", e);
        }
        recPending = null;
    }

    public synchronized void StopRecord() {
        if (muxer == null) {
            return;
        }
        writePending(-1);
        try {
            muxer.finish();
        } catch (IOException e) {
            Log.e("LogicWiFi", "StopRecord", e);
        }
        NIOUtils.closeQuietly(recChannel);
        muxer = null;
        recTrack = null;
    }

    public int GetAVRecModel() {
        return 1;
    }

    public synchronized long RecordTimes() {
        return muxer == null ? 0 : System.currentTimeMillis() - recStartMs;
    }
}
