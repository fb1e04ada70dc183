// Stand-in for the ijkplayer fork's tv.danmaku.ijk.media.widget.IjkVideoView, the view that plays
// the drone camera's RTSP stream and carries its RTCP data. It opens no network address: it plays
// the camera's test picture (standin.TestCamera) and hands the RTCP bytes to the drone's stand-in,
// which logs them and turns the picture over on the mirror command (66 00 01 01 99).
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.File;

import standin.TestCamera;

public class IjkVideoView extends FrameLayout {

    public interface IVideoView {
        interface OnPreparedListener {
            void onPrepared(IjkVideoView videoView);
        }

        interface OnErrorListener {
            boolean onError(IjkVideoView videoView, int errorCode, int extra);
        }

        interface OnCompletionListener {
            void onCompletion(IjkVideoView videoView);
        }

        interface OnReceivedRtcpSrDataListener {
            void onReceivedRtcpSrData(IjkVideoView videoView, byte[] data);
        }

        interface OnReceivedDataListener {
            void onReceivedData(IjkVideoView videoView, byte[] data);
        }

        interface OnTookPictureListener {
            void onTookPicture(IjkVideoView videoView, int resultCode, String filePath);
        }

        interface OnRecordVideoListener {
            void onRecordVideo(IjkVideoView videoView, int resultCode, String filePath);
        }

        interface OnReceivedFrameListener {
            void onReceivedFrame(IjkVideoView videoView, byte[] data, int width, int height, int format);
        }
    }

    private IVideoView.OnPreparedListener onPrepared;
    private IVideoView.OnErrorListener onError;
    private IVideoView.OnCompletionListener onCompletion;
    private IVideoView.OnReceivedRtcpSrDataListener onRtcpSr;
    private IVideoView.OnReceivedDataListener onData;
    private IVideoView.OnTookPictureListener onTookPicture;
    private IVideoView.OnRecordVideoListener onRecordVideo;
    private IVideoView.OnReceivedFrameListener onFrame;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TestCamera camera = new TestCamera(new TestCamera.FrameSink() {
        @Override
        public void onFrame(byte[] yuv, int width, int height) {
            IVideoView.OnReceivedFrameListener l = onFrame;
            if (outputVideo && l != null) {
                // Format 0: planar YUV 4:2:0.
                l.onReceivedFrame(IjkVideoView.this, yuv, width, height, 0);
            }
        }
    });
    private volatile boolean outputVideo;
    private String videoPath;
    private int render, aspectRatio;
    private IjkMpOptions options;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The value is stored and never read in this stub, so every render choice draws the same way;
     * the ijkplayer view uses it to choose between a SurfaceView and a TextureView render view.
     */
    public void setRender(int render) {
        this.render = render;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setOptions(IjkMpOptions options) {
        this.options = options;
    }

    public void setOnPreparedListener(IVideoView.OnPreparedListener l) {
        onPrepared = l;
    }

    /**
     * This listener is kept but never called in this stub, unlike ijkplayer, which reports
     * playback errors through it.
     */
    public void setOnErrorListener(IVideoView.OnErrorListener l) {
        onError = l;
    }

    /**
     * This listener is also never called in this stub, whereas ijkplayer calls it when playback
     * reaches the end.
     */
    public void setOnCompletionListener(IVideoView.OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnReceivedRtcpSrDataListener(IVideoView.OnReceivedRtcpSrDataListener l) {
        onRtcpSr = l;
    }

    public void setOnReceivedDataListener(IVideoView.OnReceivedDataListener l) {
        onData = l;
    }

    public void setOnTookPictureListener(IVideoView.OnTookPictureListener l) {
        onTookPicture = l;
    }

    public void setOnRecordVideoListener(IVideoView.OnRecordVideoListener l) {
        onRecordVideo = l;
    }

    public void setOnReceivedFrameListener(IVideoView.OnReceivedFrameListener l) {
        onFrame = l;
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    // Plays the camera: OnPrepared on the main thread, then the frames.
    public void start() {
        if (videoPath == null || camera.isRunning()) {
            return;
        }
        camera.start();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onPrepared != null && camera.isRunning()) {
                    onPrepared.onPrepared(IjkVideoView.this);
                }
            }
        });
    }

    public void setOutputVideo(boolean output) {
        outputVideo = output;
    }

    // Writes dir/name.jpg from the latest frame at width x height; result 1 on success, -1 if not.
    public void takePicture(String dir, String name, int width, int height, int num) {
        byte[] yuv = camera.latest();
        String path = new File(dir, name + ".jpg").getPath();
        boolean ok = yuv != null
                && TestCamera.writeJpeg(yuv, TestCamera.WIDTH, TestCamera.HEIGHT, width, height, path);
        if (onTookPicture != null) {
            onTookPicture.onTookPicture(this, ok ? 1 : -1, path);
        }
    }

    // RTCP RR data to the drone.
    public void sendRtcpRrData(byte[] data) {
        Log.i("IjkVideoView", TestCamera.hex(data, data.length));
        if (data.length == 5 && data[0] == 0x66 && data[4] == (byte) 0x99 && data[3] == (data[1] ^ data[2])
                && data[1] == 0x00 && data[2] == 0x01) {
            TestCamera.turnOver();
        }
    }

    public void stopPlayback() {
        camera.stop();
    }

    public void release(boolean clearTargetState) {
        camera.stop();
        if (clearTargetState) {
            videoPath = null;
        }
    }

    /**
     * This is always false in this stub; the ijkplayer view returns its background-play setting.
     */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    // Background play keeps the stream running.
    public void enterBackground() {
    }

    public void stopBackgroundPlay() {
    }
}
