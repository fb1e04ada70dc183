/*
 * Runs a full-screen remote-control screen that shows a live video feed and sends a 14-byte
 * control packet to the connected device over one of two transports. When
 * WifiStateReceiver.getIpAddress returns 1, IjkVideoView plays an RTSP stream and packets go out
 * with sendRtcpRrData; for any other value LogicWiFi plays the stream, frames are drawn into
 * lgXxhView and packets go through SendCtrlData. Pressing the start button enables the flight
 * controls and sends a 20-tick preamble, after which a 40 ms timer keeps rebuilding newtargets
 * from the two stick sliders, the track view and the flag bits that the buttons toggle. Recording
 * runs the hardware encoder, whose SPS/PPS and NAL callbacks feed LogicWiFi's app recorder while a
 * 500 ms timer updates the elapsed-time label. The layout is computed in code from the screen
 * size, and the launching intent's type picks either a video-only layout or the full control
 * layout.
 */
package com.zenvevan.ffcamlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.newsurfacelib.lgHwEncoder;
import com.zenvevan.newsurfacelib.lgXxhView;
import com.zenvevan.utils.MediaScannerNotifier;
import com.zenvevan.utils.SPUtils;
import com.zenvevan.utils.layoutUtils;
import com.zenvevan.utils.lgUtil;
import com.lorviro.Accelerate;
import com.lorviro.BaseActivity;
import com.lorviro.FileManageSys;
import com.lorviro.MyApplication;
import com.lorviro.MyScanActivity;
import com.lorviro.R;
import com.lorviro.WifiStateReceiver;
import com.lorviro.myview.DrawingWithBezier_translate;
import com.lorviro.myview.LgHraeSlider;
import com.lorviro.myview.lgCarSlider;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkMpOptions;
import tv.danmaku.ijk.media.widget.IjkVideoView;

@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class NewControlActivity extends BaseActivity implements LogicWiFi.LogicWiFiInterface, lgHwEncoder.lgHwEncoderInterface,
        FirmwareUpdateManager.GetBordId, LgHraeSlider.LgHraeSliderInterface ,lgCarSlider.SeekbarCallback{
    private static final int VIDEO_VIEW_ASPECT = 1;
    private static final int VIDEO_VIEW_RENDER = 2;
    // Stream address that onResume and stopAndRestartPlayback pass to setVideoPath each time the
    // RTSP player starts.
    private String mVideoPath = "rtsp://192.168.199.1:6060/logic_01";
    // Delay in milliseconds between tearing the player down and starting it again in
    // stopAndRestartPlayback.
    private static final int RECONNECT_INTERVAL = 500;
    // Both paths are used as string prefixes for file names; takePhoto drops their final character
    // to form the directory it passes to takePicture.
    private String photopath = FileManageSys.get_snapshot_path();
    private String videopath = FileManageSys.get_record_path();
    private ImageView ctrlback, wifi, takePhoto, record, mFile, turn180,landingbtn,onerisebtn;
    private ImageView headbtn, homebtn, lightbtn, modebtn, thromodebtn, trackbtn, speedbtn,startbtn,gravity,d3btn;
    private TextView record_time;
    private int width, height;
    private boolean headbool = false;
    private boolean backhome = false;
    private boolean lightbool = true;
    private lgCarSlider package1,package2,package3,package4;
    public static LgHraeSlider show1,show2;
    private String recordTime;
    private Timer timer;
    // Stick mode 1 to 4, static so it is shared across instances; it decides which slider gets
    // which labels and which slider axis feeds which packet byte. Entering track mode forces it to
    // 2 and leaving restores the saved mode.
    public static int selectmode = 2;
    private boolean trackbool = false;
    public static ImageView trackball;
    private boolean speedbool = false;
    private IjkVideoView mVideoView;
    private boolean turn180bool = false;
    private boolean landingbool=false;
    private boolean startbtnbool=false;
    private String photoFileName, videoFileName;
    private FirmwareUpdateManager updateManager;
    private WifiStateReceiver wifistatereceiver;
    private Accelerate mAccelerate;
    private boolean receiverRegistered;
    private IntentFilter filter;
    private ImageView mytouch;
    private DrawingWithBezier_translate mTrackView;
    private ImageView mTitle, mBack, mTrackDistance;
    private int type = -1;
    private int turn180Type = -1;
    private static int currentMode=0;
    // Status-bar height from lgUtil, stored by lgSetLayoutPort and added to the layout height on
    // notch screens.
    float tbrH=0;
    // Both preference handles open the same file, test_info, so the keys highspeed, values and
    // trackmode share one store.
    private SharedPreferences userInfo,trackInfo;//存储高速或低速的标识符
    // Control packet rebuilt every 40 ms by startsendMsg. Byte 0 is 0xFF and byte 1 is 0x02. Bytes
    // 2 to 5 carry the THRO, RUDD, ELEV and AILE axis values, and bytes 6 to 9 are fixed at 0x20.
    // Byte 10 holds flag bits: 1 headless, 2 high speed, 3 turnup, 4 takeoff, 5 landing. Byte 11
    // holds return-home in bit 0 and the 3D bit 4, byte 12 is the light and byte 13 the checksum.
    // Button handlers write bytes 10 to 12 on the UI thread while the timer thread reads them.
    public byte[] newtargets = new byte[14];//发给底层的数组
    private LogicWiFi mLogicWiFi = LogicWiFi.getInstance();
    // True between the two presses of the record button; onPause and onDestroy check it to end a
    // recording that is still running.
    private boolean RecButFlag = false;//录像按钮状态
    // Once the stream is prepared, onStartPlayback switches on the player's video output.
    private IjkVideoView.IVideoView.OnPreparedListener mPlayerPreparedListener = new IjkVideoView.IVideoView.OnPreparedListener() {
        @Override
        public void onPrepared(IjkVideoView videoView) {
            onStartPlayback();
        }
    };
    //报错就重新开始播放
    private IjkVideoView.IVideoView.OnErrorListener mPlayerErrorListener = new IjkVideoView.IVideoView.OnErrorListener() {
        @Override
        public boolean onError(IjkVideoView videoView, int errorCode, int extra) {
            // Returning true marks the error handled. stopAndRestartPlayback releases the player
            // and reopens the stream after RECONNECT_INTERVAL, so playback is retried after each
            // error that arrives.
            stopAndRestartPlayback();
            return true;
        }
    };
    //RTCP SR
    private IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener mReceivedRtcpSrDataListener = new IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener() {
        @Override
        public void onReceivedRtcpSrData(IjkVideoView videoView, byte[] data) { }
    };
    //RTCP RR
    private IjkVideoView.IVideoView.OnReceivedDataListener mReceivedDataListener = new IjkVideoView.IVideoView.OnReceivedDataListener() {
        @Override
        public void onReceivedData(IjkVideoView videoView, byte[] data) {
            String cmd = new String(data, Charset.forName("utf-8"));
            if (cmd.equals("TAKE PHOTO")) { }
            else if (cmd.equals("RECORD VIDEO")) {}
        }
    };
    //拍照回调
    private IjkVideoView.IVideoView.OnTookPictureListener mTookPictureListener = new IjkVideoView.IVideoView.OnTookPictureListener() {
        @Override
        public void onTookPicture(IjkVideoView videoView, int resultCode, String filePath) {
            // Only a resultCode of 1 leads to the media scan and the toast. The scanned path is
            // built from photopath, the photoFileName that takePhoto stored just before the
            // request, and a .jpg suffix.
            if (resultCode == 1) {
                if(photoFileName!=null)
                {
                    new MediaScannerNotifier(NewControlActivity.this, photopath + photoFileName+".jpg");
                }
                Toast.makeText(NewControlActivity.this, getString(R.string.snapshot), Toast.LENGTH_SHORT).show();
            }
        }
    };

    // Player-side recording state set by mRecordVideoListener; the record button itself is driven
    // by RecButFlag.
    private boolean recording = false;
    //录像回调
    private IjkVideoView.IVideoView.OnRecordVideoListener mRecordVideoListener = new IjkVideoView.IVideoView.OnRecordVideoListener() {
        @Override
        public void onRecordVideo(IjkVideoView videoView, int resultCode, String filePath) {
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main looper, so recording only changes on the UI thread. A
                    // negative resultCode clears the flag and 0 sets it. Any positive value is
                    // taken as a finished file, which is scanned before the flag is cleared.
                    if (resultCode < 0) {
                        recording = false;
                    } else if (resultCode == 0) {
                        recording = true;
                    } else {
                        if(videoFileName!=null)
                        {
                            new MediaScannerNotifier(NewControlActivity.this, videopath +videoFileName+".mp4");
                        }
                        recording = false;
                    }
                }
            });
        }
    };
    //fpd数据回调
    private IjkVideoView.IVideoView.OnReceivedFrameListener mReceivedFrameListener = new IjkVideoView.IVideoView.OnReceivedFrameListener() {
        @Override
        public void onReceivedFrame(IjkVideoView videoView, byte[] data, int width, int height, int format) {
            Log.e("123456", "OnReceivedFrameListener: len = " + data.length + ", w = " + width + ", h = " + height + ", pf = " + format);
            // Each callback overwrites the stored frame, and FRAMECALLBACK only signals the
            // handler, so the handler draws whichever frame is stored when it runs. A frame with
            // empty data or a zero width or height posts nothing.
            frameData = data;
            frameHeight = height;
            frameWith = width;
            if (frameData.length>0&&frameWith>0&&frameHeight>0){
                UI_Handler.sendEmptyMessage(FRAMECALLBACK);
            }
        }
    };

    // frameWith and frameHeight are also updated by CallbackStream; record and takePhoto read them
    // to size captures and the encoder.
    private byte[] frameData;
    private int frameHeight;
    private int frameWith;
    //完成回调
    private IjkVideoView.IVideoView.OnCompletionListener mPlayerCompletionListener = new IjkVideoView.IVideoView.OnCompletionListener() {
        @Override
        public void onCompletion(IjkVideoView videoView) {
            // Completion fully releases the player; nothing in this listener starts it again.
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }
    };
    //调布局
    private void lgSetLayout() {
        // Chooses the portrait or landscape routine, but the landscape routine delegates to the
        // portrait one, so both orientations use the same computation.
        DisplayMetrics dmSize = getResources().getDisplayMetrics();
        boolean IsProtrait = true;
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
            IsProtrait = false;
        if (IsProtrait)
            lgSetLayoutPort(dmSize);
        else {
            lgSetLayoutLand(dmSize);
        }
    }

    private void lgSetLayoutPort(DisplayMetrics size) {
        // On a notch screen the status-bar height is added to heightPixels, so a 1080 px height
        // with a 60 px bar is laid out as 1140. setLyout then stores these values in width and
        // height, replacing the ones onCreate read.
        boolean isNS=lgUtil.isNotchScreen(this);//是否是异 型屏
        tbrH = lgUtil.getBarHeight(this);
        Log.e("lgSetLayoutPort","isNS "+isNS+"  tbrH "+tbrH);
        float x = size.widthPixels;
        float y = size.heightPixels+(isNS?tbrH:0);//异型屏时加上状态栏高度
        setLyout(x, y);

    }

    private void lgSetLayoutLand(DisplayMetrics size) {
        lgSetLayoutPort(size);
    }
    private ImageView hidebtn,turn360;

    private boolean gravityBool=false,hideBool=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_control);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        // type comes from the isControl extra and defaults to 1. A value of 1 gives the video-only
        // layout with the flight controls hidden; any other value gives the full control layout.
        // It must be read before lgSetLayout because setLyout branches on it.
        type = getIntent().getIntExtra("isControl", 1);
        userInfo = getSharedPreferences("test_info",
                Activity.MODE_PRIVATE);
        trackInfo=getSharedPreferences("test_info",
                Activity.MODE_PRIVATE);
        // initView has to run first because every later step uses the views it looks up. initMode
        // runs after lgSetLayout, so its labels replace the mode-2 labels that setLyout writes.
        initView();//初始化控件
        lgSetLayout();//调布局
        initMode();
        DrawingWithBezier_translate.initballp();
        if (type == 1) {
            fpvViewInvisible();
            wifi.setImageResource(R.drawable.wifi_0);
            turn180.setImageResource(R.drawable.fpvturn180);
        } else {
            wifi.setImageResource(R.drawable.wifi1);
            turn180.setImageResource(R.drawable.turn180_nor);
        }
        mAccelerate = new Accelerate(this);//重力感应

        // The stored speed choice only sets the button image here; the packet bit is applied when
        // startsendMsg rebuilds byte 10.
        speedbool = userInfo.getBoolean("highspeed", false);//存储的速度状态
        if (speedbool) {
            speedbtn.setImageResource(R.drawable.hl_sel);
        } else {
            speedbtn.setImageResource(R.drawable.hl_nor);
        }
        File photofolder = new File(photopath);
        File videofolder = new File(videopath);
        //文件夹是否存在 不存在创建
        if (!photofolder.exists()) {
            photofolder.mkdirs();
        }
        if (!videofolder.exists()) {
            videofolder.mkdirs();
        }
        // All flight controls start dimmed and disabled; only StartWhetherOrNot turns them on.
        enddronestate();

        d3btn.setOnClickListener(new D3Listener());
        onerisebtn.setOnTouchListener(oneriseclk);
        landingbtn.setOnTouchListener(landingclk);
        initTrackmode();
        // ipAddress picks the transport for everything that follows: 1 selects IjkVideoView RTSP
        // playback and any other value selects LogicWiFi. onResume reads it again.
        ipAddress=WifiStateReceiver.getIpAddress(this);
        // The native player libraries are loaded before initVideoView configures the view.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        initVideoView();

        // The device address comes from SPUtils with a stored default. FirmwareUpdateManager
        // reports its socket state through the listener: state 1 starts the update and -1 is only
        // logged. Board IDs come back through mGetBordId to boradId.
        String ip=(String) SPUtils.get(this, "device_ip", "192.168.199.1");
        updateManager = new FirmwareUpdateManager(this, ip);
        updateManager.mGetBordId = this;
        updateManager.setOnSocketConnectListener(new FirmwareUpdateManager.SocketConnect()
        {
            @Override
            public void onConnectSstae(int state) {

                if (state==1){
                    updateManager.startUpDate();
                }
                if (state==-1){
                    Log.e("123", "onConnectSstae: 连接失败");
                }
            }
        });
        // The receiver is given the wifi icon so it can update it when RSSI or Wi-Fi state
        // broadcasts arrive.
        wifistatereceiver = new WifiStateReceiver(NewControlActivity.this ,wifi);//广播接收者
        filter = new IntentFilter();
        filter.addAction("android.net.wifi.RSSI_CHANGED");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");//wifi信号强度变化
        // receiverRegistered records the registration so that onDestroy unregisters exactly once.
        if (!receiverRegistered) {
            registerReceiver(wifistatereceiver, filter);
            receiverRegistered = true;
        }

    }
    // Labels each slider with its y axis first and its x axis second, matching the byte order
    // startsendMsg uses, then recentres both sticks and clears EnableSensor. A mode outside 1 to 4
    // leaves the labels and the mode icon unchanged but still recentres the sticks.
    private void initMode() {

        switch (selectmode) {
            case 1:
                show1.setText("ELEV", "RUDD");
                show2.setText("THRO", "AILE");
                modebtn.setImageResource(R.drawable.mode1);
                break;
            case 2:
                show1.setText("THRO", "RUDD");
                show2.setText("ELEV", "AILE");
                modebtn.setImageResource(R.drawable.mode2);
                break;
            case 3:
                show1.setText("ELEV", "AILE");
                show2.setText("THRO", "RUDD");
                modebtn.setImageResource(R.drawable.mode3);
                break;
            case 4:
                show1.setText("THRO", "AILE");
                show2.setText("ELEV", "RUDD");
                modebtn.setImageResource(R.drawable.mode4);
                break;
            default:
                break;
        }
        show1.setValue(show1.xMidVl(), show1.yMidVl());
        show2.setValue(show2.xMidVl(), show2.yMidVl());
        show1.EnableSensor = false;
        show2.EnableSensor = false;
    }
    //遥控隐藏
    private void fpvViewInvisible() {
        // Hides the flight controls and leaves only the video buttons. onCreate uses it for type
        // 1, and the hide button calls it before hiding the rest; trackVisibleView brings most of
        // these views back.
        show1.setVisibility(View.GONE);
        show2.setVisibility(View.GONE);
        headbtn.setVisibility(View.GONE);
        trackbtn.setVisibility(View.GONE);
        turn360.setVisibility(View.GONE);
        gravity.setVisibility(View.GONE);
        speedbtn.setVisibility(View.GONE);
        homebtn.setVisibility(View.GONE);
        lightbtn.setVisibility(View.GONE);
        startbtn.setVisibility(View.GONE);
        mBack.setVisibility(View.GONE);
        hidebtn.setVisibility(View.GONE);
        modebtn.setVisibility(View.GONE);
        package1.setVisibility(View.GONE);
        package2.setVisibility(View.GONE);
        package3.setVisibility(View.GONE);
        package4.setVisibility(View.GONE);
        startbtn.setVisibility(View.GONE);
        landingbtn.setVisibility(View.GONE);
        thromodebtn.setVisibility(View.GONE);
        onerisebtn.setVisibility(View.GONE);
        mTrackDistance.setVisibility(View.GONE);
    }
    /**
     *  取消返航
     */
    private void cacelReturn() {
        // Acts only while return-home is on, flipping bit 0 of byte 11 back to 0. When backhome is
        // already false nothing changes, so repeated MOVE events have no further effect.
        if (backhome) {
            backhome = false;
            homebtn.setImageResource(R.drawable.comeback_nor);
            newtargets[11] ^= (1 << 0);
        }
    }
    @Override
    public void lgHraeSliderCallback(LgHraeSlider sender, LgHraeSlider.Even state) {
        // Moving the slider whose y axis is labelled ELEV in the current mode cancels return-home:
        // show1 in modes 1 and 3, show2 in modes 2 and 4. Other events and the other slider are
        // ignored.
        if (sender == show1) {
            if ((selectmode == 1) || (selectmode == 3)) {
                if (state == LgHraeSlider.Even.MOVE) {
                    cacelReturn();
                }
            }
        } else if (sender == show2) {
            if ((selectmode == 2) || (selectmode == 4)) {
                if (state == LgHraeSlider.Even.MOVE) {
                    cacelReturn();
                }
            }
        }
    }
    private int ipAddress = 0;
    // Toggles recording. On start, a still is saved with the same REC timestamp name, the hardware
    // encoder starts at a size chosen from the board and frame data, and the elapsed-time timer
    // begins; the encoder callbacks then start and feed the app recorder using videoFileName. On
    // stop, the device SD recording, the encoder and the timer are stopped and the label is reset.
    public void record() {
        if (!RecButFlag) {
            RecButFlag = true;
            Date date = new Date();
            String time = FileManageSys.y_sformat.format(date);
            String photoPath = videopath +"REC"+ time + ".jpg";
            // videoFileName holds the full path including videopath; lgHwEncoderSpsPps does not
            // start the app recorder until it is non-null.
            videoFileName = videopath +"REC"+ time+".mp4";

            // On the RTSP path the still comes from the player with num 1 and isPho false. On the
            // LogicWiFi path it is captured at 1920×1080 when getImageType returns 2, otherwise at
            // the last frame size.
            if (ipAddress == 1) {
                takePhoto(1, false,"REC"+time);

            } else {
                if (getImageType() == 2) {
                    mLogicWiFi.CapturePhoto(photoPath, 1920, 1080);
                } else {
                    mLogicWiFi.CapturePhoto(photoPath, frameWith, frameHeight);
                }

            }

            record.setImageResource(R.drawable.video_sel);
            record_time.setVisibility(View.VISIBLE);
            // Encoder size on the RTSP path: icType 7 with board 1, or any frame wider than 640,
            // gives 1280×720. Otherwise board 2 gives 1920×1080, and any other board uses the last
            // frame size, so a 640×480 stream from board 0 is encoded at 640×480.
            if (ipAddress == 1) {
                if ((icType == 7 && ijkboradId == 1) || frameWith > 640) {
                    video_view.startHwEncoder(1280, 720, this);
                } else {
                    if (ijkboradId == 2) {
                        video_view.startHwEncoder(1920, 1080, this);
                    } else {
                        video_view.startHwEncoder(frameWith, frameHeight, NewControlActivity.this);
                    }
                }
            } else {
                if (getImageType() == 2) {
                    video_view.startHwEncoder(1920, 1080, this);
                } else {
                    video_view.startHwEncoder(frameWith, frameHeight, NewControlActivity.this);
                }
            }
            StartTimerTask();
            // Device-side SD recording starts only when a card is online and not full; the
            // app-side encoder recording runs either way.
            if (ipAddress != 1) {
                if ((!mLogicWiFi.SdIsFull() &&mLogicWiFi.SdOnLine())) {

                    mLogicWiFi.StartSdCarRecord();
                }
            }

        } else {
            // Stopping undoes the start: device SD recording (LogicWiFi path only), then the
            // encoder, then the time label and timer, then the button image.
            RecButFlag = false;
            if (ipAddress != 1) {
                mLogicWiFi.StopSdCarRecord();
            }
            video_view.stopHwEncoder();
            record_time.setText("00:00");
            StopTimerTask();
            record.setImageResource(R.drawable.video_nor);
            record_time.setVisibility(View.GONE);
        }
    }

    //开始录像的计时器
    private void StartTimerTask() {
        // Polls LogicWiFi.RecordTimes every 500 ms on the timer thread and passes the formatted
        // text through recordTime and TIME_UPDATE, because Android views may only be changed on
        // the main thread. Each call creates a new Timer, and StopTimerTask cancels the one held
        // in timer.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long ms = mLogicWiFi.RecordTimes();
                recordTime = lgformatTime(ms);
                UI_Handler.sendEmptyMessage(TIME_UPDATE);
            }
        }, 0, 500);
    }

    // Returns false and configures nothing when the layout has no IjkVideoView. Otherwise it sets
    // render and aspect, wires all eight listeners and applies the player options once, before
    // onResume starts playback.
    private boolean initVideoView() {
        boolean ret = true;
        if (mVideoView == null) {
            ret = false;
        } else {
            mVideoView.setRender(VIDEO_VIEW_RENDER);
            mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
            mVideoView.setOnPreparedListener(mPlayerPreparedListener);
            mVideoView.setOnErrorListener(mPlayerErrorListener);
            mVideoView.setOnReceivedRtcpSrDataListener(mReceivedRtcpSrDataListener);
            mVideoView.setOnReceivedDataListener(mReceivedDataListener);
            mVideoView.setOnTookPictureListener(mTookPictureListener);
            mVideoView.setOnRecordVideoListener(mRecordVideoListener);
            mVideoView.setOnReceivedFrameListener(mReceivedFrameListener);
            mVideoView.setOnCompletionListener(mPlayerCompletionListener);
            applyOptionsToVideoView(mVideoView);
        }
        return ret;
    }

    /**
     * 保存WIFI图传图片
     *
     * @param num
     * @param isPho
     * @param fileName
     */
    private void takePhoto(int num, boolean isPho, String fileName) {
        photoFileName = fileName;
        // The directory is the path without its final character, and isPho false switches to the
        // video folder so recording stills sit with the videos. The picture is 1920×1080 for
        // icType 7 with board 1, a frame wider than 640, or board 2; otherwise it is 640×480.
        // Exceptions from takePicture are only printed.
        String dir = photopath.substring(0, photopath.length() - 1);
        if (!isPho) {
            dir = videopath.substring(0, videopath.length() - 1);
        }
        try {
            if ((icType == 7 && ijkboradId == 1) || frameWith > 640) {
                mVideoView.takePicture(dir, photoFileName, 1920, 1080, num);
            } else {
                if (ijkboradId == 2) {
                    mVideoView.takePicture(dir, photoFileName, 1920, 1080, num);
                } else {
                    mVideoView.takePicture(dir, photoFileName, 640, 480, num);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onStartPlayback() {
        // Runs from the prepared listener and switches on the player's video output.
        mVideoView.setOutputVideo(true);

    }

    private void stopAndRestartPlayback() {
        // Teardown and restart are both posted to the view's queue, so they run on the UI thread
        // in that order. The restart waits RECONNECT_INTERVAL (500 ms), then sets render and
        // aspect again before reopening mVideoPath. Meanwhile the icon shows wifi1 until
        // FRAMECALLBACK sets the connected image.
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
                wifi.setImageResource(R.drawable.wifi1);
            }
        });
        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoView.setRender(VIDEO_VIEW_RENDER);
                mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
                mVideoView.setVideoPath(mVideoPath);
                mVideoView.start();
            }
        }, RECONNECT_INTERVAL);
    }

    private void applyOptionsToVideoView(IjkVideoView videoView) {
        // Every setting goes onto one IjkMpOptions object taken from defaultOptions and is applied
        // by the single setOptions call at the end, so a new option must be added before that
        // call.
        IjkMpOptions options = IjkMpOptions.defaultOptions();
        options.setPlayerOption("mediacodec", 0L);
	        /*使用udp传送图像数据是一般调整图像数据的最大值和最小值改善花屏现象*/
        options.setPlayerOption("rtp-jpeg-parse-packet-method", 1L);    //0-自己的jpeg解析方法,1-ffmpeg的解码
        options.setPlayerOption("readtimeout", 5000000L);    //读超时时间 5s
        options.setPlayerOption("preferred-image-type", 0L);     //0-JPEG,1-MJPEG
           options.setPlayerOption("image-quality-min", 2L);
        options.setPlayerOption("image-quality-max", 20L);

        options.setPlayerOption("preferred-video-type", 2L);
        options.setPlayerOption("video-need-transcoding", 1L);   //需转换MJPEG格式到JPEG, 0-不需转换，1-需要转换
        options.setPlayerOption("mjpeg-pix-fmt", 1L);            //1-YUV420~YUVJ420P,2-YUY2

        // sw-H264编码时添加的参数
           options.setPlayerOption("video-quality-min", 2L);
        options.setPlayerOption("video-quality-max", 20L);
        options.setPlayerOption("x264-option-preset", 0L);
        options.setPlayerOption("x264-option-tune", 5L);
        options.setPlayerOption("x264-option-profile", 1L);

        options.setPlayerOption("x264-params", "crf=20");
        videoView.setOptions(options);
    }

    private lgXxhView video_view;

    /**
     * 初始化控件
     */
    private void initView() {
        // Only looks up views. Listeners are attached elsewhere: D3Listener and the two touch
        // listeners in onCreate, and the click methods take a View and switch on its id. The
        // static show1, show2 and trackball fields are overwritten by each new instance.
        mFile = (ImageView) findViewById(R.id.control_scanfiles);
        mVideoView = (IjkVideoView) findViewById(R.id.ijkVideoView);//播放图传的容器
        //轨迹球
        trackball = (ImageView) findViewById(R.id.contrackball);
        //轨迹滑屏
        mTrackView = (DrawingWithBezier_translate) findViewById(R.id.contrackview);
        //轨迹标题
        mTitle = (ImageView) findViewById(R.id.contracktitle);
        //轨迹回退
        mBack = (ImageView) findViewById(R.id.contrackback);
        //轨迹速度
        mTrackDistance = (ImageView) findViewById(R.id.condistancerate);

        //触摸vrview页面显示的界面
        mytouch = (ImageView) findViewById(R.id.touch_iv);
        takePhoto = (ImageView) findViewById(R.id.control_photo);
        //3D图传的view
        video_view = (lgXxhView) findViewById(R.id.newcontrol_sView);
        hidebtn = (ImageView) findViewById(R.id.hidebtn);//控制隐藏按钮
        turn180 = (ImageView) findViewById(R.id.control_turn180);//180翻转
        turn360 = (ImageView) findViewById(R.id.turnup);//360翻转
        speedbtn = (ImageView) findViewById(R.id.speedbtn);//速度
        gravity = (ImageView) findViewById(R.id.gravity);//重力
        headbtn = (ImageView) findViewById(R.id.headbtn);//无头模式
        homebtn = (ImageView) findViewById(R.id.comeback);//返航
        lightbtn = (ImageView) findViewById(R.id.lightbtn);//LED灯
        ctrlback = (ImageView) findViewById(R.id.controlback);//回退按钮
        startbtn = (ImageView) findViewById(R.id.startbtn);//解锁
        onerisebtn = (ImageView) findViewById(R.id.onerisebtn);//一键起飞
        landingbtn = (ImageView) findViewById(R.id.landingbtn);//降落
        wifi = (ImageView) findViewById(R.id.controlwifi);
        modebtn = (ImageView) findViewById(R.id.modebtn);
        thromodebtn = (ImageView) findViewById(R.id.thromode);//改变油门的按钮
        trackbtn = (ImageView) findViewById(R.id.trackbtn);
        d3btn = (ImageView) findViewById(R.id.control_3d);
        record = (ImageView) findViewById(R.id.control_video);
        record_time = (TextView) findViewById(R.id.control_record_time);
        package1 = (lgCarSlider) findViewById(R.id.package1);
        package2 = (lgCarSlider) findViewById(R.id.package2);
        package3 = (lgCarSlider) findViewById(R.id.package3);
        package4 = (lgCarSlider) findViewById(R.id.package4);
        show1 = (LgHraeSlider) findViewById(R.id.show1);
        show2 = (LgHraeSlider) findViewById(R.id.show2);

    }

    // True while the throttle stick recentres; the thromode button toggles it.
    private boolean thromiddle = true;
    int startRecord = -1;
    private boolean isAutoSaveSeekbar = false;//判断伴侣是否需要记忆位置


    //根据屏幕大小调整控件位置
    private void setLyout(float x, float y) {
        // Places every control by absolute frame coordinates scaled from a reference screen of
        // MyApplication.w by MyApplication.h. bntW is 13% of the height, and buttons stack
        // downward by bntW plus spacing. For a 1080 px height that gives 140.4 px buttons, 34.56
        // px gaps (16.2 on a notch screen) and a first top of 32.4, so the sixth button of the
        // column sits at 32.4 + 5 × 174.96 = 907.2. Type 1 lays out only that column and the back
        // button.
        width = (int) x;
        height = (int) y;
        double bntW = height * 0.13;//控件规则的大小基准

        double left = width * (1748.0 / MyApplication.w);
        double spacing = height * (0.032);
        if (lgUtil.isNotchScreen(NewControlActivity.this)){
            spacing=height*(0.015);
        }
        double top = height * (0.030);


        if (type == 1) {
            layoutUtils.setFlayout(width * (100.0 / MyApplication.w), height * (28.0 / MyApplication.h), bntW, bntW, ctrlback);
            layoutUtils.setFlayout(left, top, bntW, bntW, wifi);
            top += bntW + spacing;
            layoutUtils.setFlayout(left, top, bntW, bntW, turn180);
            top += bntW + spacing;
            layoutUtils.setFlayout(left, top, bntW, bntW, d3btn);
            top += bntW + spacing;
            layoutUtils.setFlayout(left, top, bntW, bntW, takePhoto);
            top += bntW + spacing;
            layoutUtils.setFlayout(left, top, bntW, bntW, record);
            top += bntW + spacing;
            layoutUtils.setFlayout(left, top, bntW, bntW, mFile);
        } else {
            // package1 and package2 share the same top. package3 and package4 swap between the
            // right edge and a left position depending on whether the mode is 2/4 or 1/3. The left
            // x, -seekW/2 + seekH*2/3, is negative for typical sizes, for example -150 + 57 = -93
            // with seekW 300 and seekH 86, so the slider starts partly off-screen. Modes outside 1
            // to 4 leave package3 and package4 unplaced.
            int seekW = (int) (width * (240.0 / MyApplication.w));
            int seekH = (int) (height * 0.08);
            int top1 = (int) (height * (487.0 / MyApplication.h));
            int verTop = height / 2 - seekH / 2;
            layoutUtils.setFlayout((int) (width*0.12), top1, seekW, seekH, package1);
            layoutUtils.setFlayout((int) (width * (584.0 / MyApplication.w)), top1, seekW, seekH, package2);
                // 2  4模式
                if ((selectmode == 2) || (selectmode == 4)) {
                    layoutUtils.setFlayout((int) (width*0.95-seekW/2), verTop, seekW, seekH, package3);
                } else if (selectmode == 1 || selectmode == 3) {
                    layoutUtils.setFlayout(-seekW/2+seekH*2/3, verTop, seekW, seekH, package3);
                }

                if ((selectmode == 2) || (selectmode == 4)) {
                    layoutUtils.setFlayout(-seekW/2+seekH*2/3, verTop, seekW, seekH, package4);
                } else if (selectmode == 1 || selectmode == 3) {
                    layoutUtils.setFlayout((int) (width*0.95-seekW/2), verTop, seekW, seekH, package4);
                }
            // With isAutoSaveSeekbar false, the stored seekvalue1 to seekvalue3 are reset to 31.5
            // on every layout. The true branch restores the three stored values instead and
            // registers this activity as their callback; package4 is left out of both branches.
            float defautVaule = 31.5f;//假如没伴侣新增一个默认值
            if (isAutoSaveSeekbar) {
                //如果伴侣有新加，则数值将改为保存上次的操作
                float vaue1 = (float) SPUtils.get(NewControlActivity.this, "seekvalue1", defautVaule);
                float vaue2 = (float) SPUtils.get(NewControlActivity.this, "seekvalue2", defautVaule);
                float vaue3 = (float) SPUtils.get(NewControlActivity.this, "seekvalue3", defautVaule);
                package1.setValue(vaue1);
                package2.setValue(vaue2);
                package3.setValue(vaue3);
                package1.setSaveVaule(true);
                package2.setSaveVaule(true);
                package3.setSaveVaule(true);
                package1.mCallback=this;
                package2.mCallback=this;
                package3.mCallback=this;
            } else {
                package1.setSaveVaule(false);
                package2.setSaveVaule(false);
                package3.setSaveVaule(false);
                //设置伴侣的数值为默认值
                SPUtils.put(NewControlActivity.this, "seekvalue1", defautVaule);
                SPUtils.put(NewControlActivity.this, "seekvalue2", defautVaule);
                SPUtils.put(NewControlActivity.this, "seekvalue3", defautVaule);
            }
            //顶部按钮的高度
            double topBntH = height * (148.0 / MyApplication.h);
            // Top row: mBack sits alone at 80% size, then eight buttons of size topBntH are placed
            // at fixed reference x positions, each with 10% padding inside.
            layoutUtils.setFlayout(width * (40.0 / MyApplication.w), height * (0.01), topBntH*0.8, topBntH*0.8, mBack);

            double topbntMaginTop = height * (28.0 / MyApplication.h);
            int padding = (int) (0.1 * topBntH);

            layoutUtils.setFlayout(width * (307.0 / MyApplication.w), topbntMaginTop, topBntH, topBntH, hidebtn);
            layoutUtils.setFlayout(width * (457.0 / MyApplication.w), topbntMaginTop, topBntH, topBntH, turn180);
            layoutUtils.setFlayout(width * (612.0 / MyApplication.w), topbntMaginTop, topBntH, topBntH, turn360);
            layoutUtils.setFlayout(width * (757.0 / MyApplication.w), topbntMaginTop, topBntH, topBntH, speedbtn);
            layoutUtils.setFlayout(width * (907.0 / MyApplication.w), topbntMaginTop, topBntH, topBntH, gravity);
            layoutUtils.setFlayout(width * (1055.0 / MyApplication.w), topbntMaginTop, topBntH, topBntH, headbtn);
            layoutUtils.setFlayout(width * (1205.0 / MyApplication.w), topbntMaginTop, topBntH, topBntH, homebtn);
            layoutUtils.setFlayout(width * (1352.0 / MyApplication.w), topbntMaginTop, topBntH, topBntH, lightbtn);
            hidebtn.setPadding(padding, padding, padding, padding);
            turn180.setPadding(padding, padding, padding, padding);
            turn360.setPadding(padding, padding, padding, padding);
            speedbtn.setPadding(padding, padding, padding, padding);
            gravity.setPadding(padding, padding, padding, padding);
            headbtn.setPadding(padding, padding, padding, padding);
            homebtn.setPadding(padding, padding, padding, padding);
            lightbtn.setPadding(padding, padding, padding, padding);
            // The right-hand column starts from the same top as the type 1 column and uses the
            // same bntW plus spacing step.
            double top11 = top;
            layoutUtils.setFlayout(left, top11, bntW, bntW, modebtn);
            top11 += bntW + spacing;
            layoutUtils.setFlayout(left, top11, bntW, bntW, trackbtn);
            top11 += bntW + spacing;
            layoutUtils.setFlayout(left, top11, bntW, bntW, takePhoto);
            top11 += bntW + spacing;
            layoutUtils.setFlayout(left, top11, bntW, bntW, record);
            top11 += bntW + spacing;
            layoutUtils.setFlayout(left, top11, bntW, bntW, d3btn);
            top11 += bntW + spacing;
            layoutUtils.setFlayout(left, top11, bntW, bntW, mFile);

            // The bottom row sits at 80% of the height (78% on a notch screen). The takeoff button
            // is 1.75 times as wide as it is tall, with 15% padding.
            double bottomtbntMaginTop = height * 0.80;
            if (lgUtil.isNotchScreen(NewControlActivity.this)){
                bottomtbntMaginTop=height*0.78;
            }

            double oneriseH=height*(158.0/MyApplication.h);
            int onerisePadding=(int) (0.15 * oneriseH);
            layoutUtils.setFlayout(width * (335.0 / MyApplication.w), bottomtbntMaginTop, topBntH, topBntH, ctrlback);
            layoutUtils.setFlayout(width * (500.0 / MyApplication.w), bottomtbntMaginTop, topBntH, topBntH, startbtn);
            layoutUtils.setFlayout(width * (808.0 / MyApplication.w), bottomtbntMaginTop, oneriseH*1.75, oneriseH, onerisebtn);
            layoutUtils.setFlayout(width * (1137.0 / MyApplication.w), bottomtbntMaginTop, topBntH, topBntH, landingbtn);
            layoutUtils.setFlayout(width * (1337.0 / MyApplication.w), bottomtbntMaginTop, topBntH, topBntH, wifi);

            ctrlback.setPadding(padding, padding, padding, padding);
            startbtn.setPadding(padding, padding, padding, padding);
            onerisebtn.setPadding(onerisePadding,onerisePadding,onerisePadding,onerisePadding);
            speedbtn.setPadding(padding, padding, padding, padding);
            landingbtn.setPadding(padding, padding, padding, padding);
            wifi.setPadding(padding, padding, padding, padding);
            mTrackDistance.setPadding(padding, padding, padding, padding);
            layoutUtils.setFlayout(width * (307.0 / MyApplication.w), bottomtbntMaginTop, topBntH, topBntH, mTrackDistance);


            // Each stick axis gets the range 0 to 128, which startsendMsg rounds into bytes 2 to
            // 5. show1 gets four true flags in its lgb4 and show2 has its last flag false.
            // Interface = this sends their events to lgHraeSliderCallback, and the two sliders
            // split the screen into left and right halves.
            show1.setxVlRange(0, 128);
            show1.setyVlRange(0, 128);
            show2.setxVlRange(0, 128);
            show2.setyVlRange(0, 128);
            show1.setText("THRO", "RUDD");
            show2.setText("ELEV", "AILE");
            show1.setEnMg(new LgHraeSlider.lgb4(true, true, true, true));
            show2.setEnMg(new LgHraeSlider.lgb4(true, true, true, false));
            show1.Interface = this;
            show2.Interface = this;
            layoutUtils.setFlayout(0, 0, width / 2, height, show1);
            layoutUtils.setFlayout(width / 2, 0, width / 2, height, show2);
        }

        // The time label is placed in both layouts, with its text size set in pixels to 5% of the
        // height.
        layoutUtils.setFlayout(width * (100.0 / MyApplication.w), height * (135.0 / MyApplication.h), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, record_time);
        record_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (height * 0.05));
        File photofolder = new File(photopath);
        File videofolder = new File(videopath);
        if (!photofolder.exists()) {
            photofolder.mkdirs();
        }
        if (!videofolder.exists()) {
            videofolder.mkdirs();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        // ipAddress is read again on every resume, so the transport follows the current network.
        // The RTSP path starts playback after 500 ms using a Handler created on the main thread.
        // The LogicWiFi path shows lgXxhView and starts LogicWiFi playback, whose callbacks come
        // back to this activity.
        ipAddress = WifiStateReceiver.getIpAddress(this);
        if (ipAddress == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mVideoView.setVisibility(View.VISIBLE);//这里才使用
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mVideoView.setRender(VIDEO_VIEW_RENDER);
                    mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
                    mVideoView.setVideoPath(mVideoPath);
                    mVideoView.start();
                }
            };
            new Handler().postDelayed(runnable, 500);
        } else {
            video_view.setVisibility(View.VISIBLE);
            initLogicLib();//这里初始化kit库
        }
        File photofolder = new File(photopath);
        File videofolder = new File(videopath);
        if (!photofolder.exists()) {
            photofolder.mkdirs();
        }
        if (!videofolder.exists()) {
            videofolder.mkdirs();
        }
    }
    //初始化kit库
    private void initLogicLib() {
        // Interface = this is set before StartPlay so that CallbackStream and the other callbacks
        // reach this activity. EnableSendData starts false and is switched on only by the control
        // timer after it checks protocol and privilege.
        mLogicWiFi.Interface = this;
        mLogicWiFi.ConnetTimeOut = 500;
        mLogicWiFi.RecvTimeOutMs = 4000;
        mLogicWiFi.DecodeType = 1;
        mLogicWiFi.ListBufferType = 1;
        mLogicWiFi.ListCount = 5;
        mLogicWiFi.EnableSendData = false;
        mLogicWiFi.AudioPlay = 50;
        mLogicWiFi.AudioCapture = false;
        mLogicWiFi.AudioRecType = 0;
        mLogicWiFi.AudioPushType = 0;
        mLogicWiFi.AutoGetPriv = true;
        mLogicWiFi.EableFlyDbugData = false;
        mLogicWiFi.StartPlay(1, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    private Timer timersend;
    private TimerTask mtask;
    private int ijkboradId = 0, icType = 0;

    // Stops the 40 ms control timer and, on the LogicWiFi path, turns EnableSendData off. With no
    // timer running, only the flag is changed.
    private void stopsendMsg() {
        if (ipAddress != 1) {
            mLogicWiFi.EnableSendData = false;
        }
        //正常发送数据
        if (timersend != null || mtask != null) {
            timersend.cancel();
            mtask.cancel();
            timersend = null;
            mtask = null;
        }

    }

    private void startsendMsg() {
        // Any earlier control timer is cancelled first, so only one 40 ms sender runs.
        stopsendMsg();

        // Bytes 10 and 11 are cleared on every restart, so flip, takeoff, landing and 3D bits start
        // at zero. The speed, headless and return-home bits and the light byte 12 are rebuilt from
        // speedbool, headbool, backhome and lightbool, so they match the buttons.
        newtargets[10] = 0;
        if (!speedbool) {
            newtargets[10] &= ~(1 << 2);//低速时清除bit2
        } else {
            newtargets[10] |= (1 << 2);
        }
        if (headbool) newtargets[10] |= (1 << 1);
        newtargets[11] = (byte) (backhome ? 1 : 0);
        newtargets[12] = (byte) (lightbool ? 1 : 0);
        // From here the timer thread rebuilds bytes 0 to 9 and 13 every 40 ms, 25 packets per
        // second; bytes 10 to 12 are left to the button handlers.
        timersend = new Timer();
        timersend.schedule(mtask = new TimerTask() {

            @Override
            public void run() {
                newtargets[0] = (byte) 0xFF;
                newtargets[1] = 0x02;
                // In track mode bytes 2 and 3 come from show1, which track entry has set to mode 2
                // (THRO, RUDD), and bytes 4 and 5 come from mTrackView's values instead of the
                // second stick.
                if (trackbool) {
                    newtargets[2] = (byte) Math.round(show1.yVl());
                    newtargets[3] = (byte) Math.round(show1.xVl());
                    newtargets[4] = (byte) mTrackView.getYvalue();
                    newtargets[5] = (byte) mTrackView.getXvalue();
                } else {

                    // Each mode maps the sliders so that bytes 2 to 5 always carry the axes
                    // initMode labels THRO, RUDD, ELEV and AILE; for example, mode 1 takes THRO
                    // from show2's y and RUDD from show1's x. An unknown mode leaves the previous
                    // bytes in place.
                    switch (selectmode) {
                        case 1:
                            newtargets[2] = (byte) Math.round(show2.yVl());
                            newtargets[3] = (byte) Math.round(show1.xVl());
                            newtargets[4] = (byte) Math.round(show1.yVl());
                            newtargets[5] = (byte) Math.round(show2.xVl());
                            break;
                        case 2:
                            newtargets[2] = (byte) Math.round(show1.yVl());
                            newtargets[3] = (byte) Math.round(show1.xVl());
                            newtargets[4] = (byte) Math.round(show2.yVl());
                            newtargets[5] = (byte) Math.round(show2.xVl());
                            break;
                        case 3:
                            newtargets[2] = (byte) Math.round(show2.yVl());
                            newtargets[3] = (byte) Math.round(show2.xVl());
                            newtargets[4] = (byte) Math.round(show1.yVl());
                            newtargets[5] = (byte) Math.round(show1.xVl());
                            break;
                        case 4:
                            newtargets[2] = (byte) Math.round(show1.yVl());
                            newtargets[3] = (byte) Math.round(show2.xVl());
                            newtargets[4] = (byte) Math.round(show2.yVl());
                            newtargets[5] = (byte) Math.round(show1.xVl());
                            break;
                        default:
                            break;
                    }
                }
                // Bytes 6 to 9 are constant 0x20. Checksum example: byte 1 = 2, all four sticks at
                // 64, four 0x20 bytes, byte 10 = 0, byte 11 = 0 and byte 12 = 1 sum to 2 + 256 +
                // 128 + 1 = 387, and 387 & 0x7F = 3. Java bytes are signed, so a byte above 127
                // adds a negative number; the mask still keeps the low seven bits of the
                // two's-complement sum.
                newtargets[6] = 0x20;
                newtargets[7] = 0x20;
                newtargets[8] = 0x20;
                newtargets[9] = 0x20;
                // 校验和：字节1到12之和取低7位
                newtargets[13] =
                        (byte)
                                (
                                        (newtargets[1] + newtargets[2] + newtargets[3] + newtargets[4] +
                                                newtargets[5] + newtargets[6] + newtargets[7] + newtargets[8]
                                                + newtargets[9] + newtargets[10] + newtargets[11] + newtargets[12]) & 0x7F
                                );
                // The RTSP path sends the packet as RTCP receiver-report data. The LogicWiFi path
                // sends only when the protocol is 3 with control privilege, or when the protocol
                // is below 3 (&& binds before ||). Otherwise EnableSendData is kept off and
                // nothing goes out on that tick.
                if (ipAddress == 1) {
                    mVideoView.sendRtcpRrData(newtargets);

                } else {
                    if (mLogicWiFi.Protocol() == 3 && mLogicWiFi.IsCtrlPrivilege() || mLogicWiFi.Protocol() < 3)//有遥控权限或旧协议
                    {
                        mLogicWiFi.EnableSendData = true;
                        //发送遥控指令
                        mLogicWiFi.SendCtrlData(newtargets, newtargets.length);
                    } else {
                        mLogicWiFi.EnableSendData = false;
                    }
                }
            }
        }, 0, 40);

    }

    //板子ID回调
    @Override
    public void boradId(int ic, int id) {
        // A zero in either argument is ignored, so earlier non-zero values stay. icType and
        // ijkboradId then set the picture and encoder sizes in takePhoto and record.
        if (id != 0 && ic != 0) {
            icType = ic;
            ijkboradId = id;
            Log.e("boradId ", "boradId " + ijkboradId);
        }
    }

    @Override
    public void currentVaule(lgCarSlider sender, float vaule) {

    }



    // Example: 125000 ms gives s = 125 % 60 = 5 and m = 2, so the result is 02:05. Minutes are not
    // capped, so 3725000 ms gives 62:05.
    public String lgformatTime(long msTime) {
        long s = (msTime / 1000) % 60;
        long m = msTime / 60000;
        String minute, second;
        if (m < 10)
            minute = 0 + "" + m;
        else
            minute = m + "";
        if (s < 10)
            second = 0 + "" + s;
        else
            second = s + "";
        return minute + ":" + second;
    }

    private void StopTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private int mBoardId = -1, mImageId = -1;

    // Shifts BoardID right by 10 and then by 6, which keeps bits 16 and up; for example 0x20000
    // gives 128, then 2, which callers treat as the 1920×1080 case. Both intermediate values stay
    // in mBoardId and mImageId.
    private int getImageType() {
        mBoardId = mLogicWiFi.BoardID() >> 10;
        mImageId = mBoardId >> 6;
        return mImageId;
    }
    // trackmode runs from 0 to 4 as the rate button cycles it. Translate_Time = 2.30 × (trackmode
    // + 1), so 0 gives 2.3 and 4 gives 11.5; it is set through the class, not through mTrackView.
    private void initTrackmode() {

        trackmode = trackInfo.getInt("trackmode", 0);
        mTrackDistance.setImageLevel(trackmode);
        DrawingWithBezier_translate.Translate_Time = 2.30 * (trackmode + 1);
    }

    // Hides everything that competes with the track view, including show2. show1 stays to give
    // throttle and rudder, and the start, takeoff, landing and Wi-Fi buttons remain visible.
    private void trackHideView() {
        modebtn.setVisibility(View.GONE);
        thromodebtn.setVisibility(View.GONE);
        trackbtn.setVisibility(View.GONE);
        record.setVisibility(View.GONE);
        takePhoto.setVisibility(View.GONE);
        d3btn.setVisibility(View.GONE);
        mFile.setVisibility(View.GONE);
        ctrlback.setVisibility(View.GONE);

        hidebtn.setVisibility(View.GONE);
        turn180.setVisibility(View.GONE);
        turn360.setVisibility(View.GONE);
        speedbtn.setVisibility(View.GONE);
        gravity.setVisibility(View.GONE);
        headbtn.setVisibility(View.GONE);
        homebtn.setVisibility(View.GONE);
        lightbtn.setVisibility(View.GONE);

        show2.setVisibility(View.GONE);
        package1.setVisibility(View.GONE);
        package2.setVisibility(View.GONE);
        package3.setVisibility(View.GONE);
        package4.setVisibility(View.GONE);
    }

    // Used both when leaving track mode and when the touch overlay is tapped after the hide
    // button; it sets the main buttons, both sticks and the four package sliders visible.
    private void trackVisibleView() {
        modebtn.setVisibility(View.VISIBLE);

        trackbtn.setVisibility(View.VISIBLE);
        record.setVisibility(View.VISIBLE);
        takePhoto.setVisibility(View.VISIBLE);
        d3btn.setVisibility(View.VISIBLE);
        mFile.setVisibility(View.VISIBLE);
        ctrlback.setVisibility(View.VISIBLE);

        hidebtn.setVisibility(View.VISIBLE);
        turn180.setVisibility(View.VISIBLE);
        turn360.setVisibility(View.VISIBLE);
        speedbtn.setVisibility(View.VISIBLE);
        gravity.setVisibility(View.VISIBLE);
        headbtn.setVisibility(View.VISIBLE);
        homebtn.setVisibility(View.VISIBLE);
        lightbtn.setVisibility(View.VISIBLE);

        show1.setVisibility(View.VISIBLE);
        show2.setVisibility(View.VISIBLE);
        wifi.setVisibility(View.VISIBLE);
        takePhoto.setVisibility(View.VISIBLE);
        record.setVisibility(View.VISIBLE);
        mFile.setVisibility(View.VISIBLE);
        startbtn.setVisibility(View.VISIBLE);
        landingbtn.setVisibility(View.VISIBLE);
        onerisebtn.setVisibility(View.VISIBLE);
        thromodebtn.setVisibility(View.VISIBLE);
        package1.setVisibility(View.VISIBLE);
        package2.setVisibility(View.VISIBLE);
        package3.setVisibility(View.VISIBLE);
        package4.setVisibility(View.VISIBLE);


    }
    // Click handler that switches on the view id; each case works on its own and shares only
    // fields and newtargets.
    public void onControlClick(View view) {
        switch (view.getId()) {
            case R.id.control_framelayout:
                // These write all of byte 11 (32 here, 48 below), which replaces the 3D bit 4 set
                // elsewhere; the return-home bit 0 follows backhome.
                newtargets[11] = (byte) (32 | (backhome ? 1 : 0));
                break;
            case R.id.hidebtn:

                // Hides the buttons and sliders and shows the mytouch overlay; tapping it
                // (touch_iv) calls trackVisibleView to bring them back.
                fpvViewInvisible();
                wifi.setVisibility(View.GONE);
                takePhoto.setVisibility(View.GONE);
                record.setVisibility(View.GONE);
                d3btn.setVisibility(View.GONE);
                ctrlback.setVisibility(View.GONE);
                mFile.setVisibility(View.GONE);
                turn180.setVisibility(View.GONE);
                mytouch.setVisibility(View.VISIBLE);
                newtargets[11] = (byte) (48 | (backhome ? 1 : 0));
                break;

            //180翻转
            case R.id.control_turn180:
                // The toggle only changes the icon; every press sends the same command.
                // turn180Type = 1 makes the frame handler skip drawing until the delayed reset
                // 1000 ms later.
                turn180bool = !turn180bool;
                if (turn180bool) {
                    turn180.setImageResource(R.drawable.turn180_sel);
                } else {
                    if(type==1) {
                        turn180.setImageResource(R.drawable.fpvturn180);
                    } else {
                        turn180.setImageResource(R.drawable.turn180_nor);
                    }

                }
                turn180Type = 1;
                if (ipAddress == 1) {//Wi-Fi  图传
                    // Five-byte command framed by 0x66 and 0x99, with byte 3 the XOR of bytes 1
                    // and 2; here 0x00 ^ 0x01 = 0x01.
                    revByte[0] = 0x66;
                    revByte[4] = (byte) 0x99;
                    revByte[1] = 0x00;
                    revByte[2] = 0x01;
                    revByte[3] = (byte) ((revByte[1] ^ revByte[2]) & 0xFF);
                    mVideoView.sendRtcpRrData(revByte);
                } else {//WiFi  Sd  卡图传
                    // Both branches send the same mirror parameter {6} under LogicWiFi's
                    // mirror-image id, so privilege and protocol do not change what is sent.
                    if (mLogicWiFi.IsCtrlPrivilege() && mLogicWiFi.Protocol() >= 3){
                        ArrayList<LogicWiFi.lgRecvInFo> ParArray = new ArrayList<>();
                        byte[] mirrorParam = {6};
                        ParArray.add(mLogicWiFi.new lgRecvInFo(mLogicWiFi.getStMirrorImgKId(), mirrorParam));
                        mLogicWiFi.SetParameters(ParArray);
                        ParArray.clear();
                    } else {
                        ArrayList<LogicWiFi.lgRecvInFo> ParArray = new ArrayList<>();
                        byte[] mirrorParam = {6};
                        ParArray.add(mLogicWiFi.new lgRecvInFo(mLogicWiFi.getStMirrorImgKId(), mirrorParam));
                        mLogicWiFi.SetParameters(ParArray);
                        ParArray.clear();
                    }
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        turn180Type = -1;
                    }
                }, 1000);
                break;


            //重力
            case R.id.gravity:
                // selectmode is passed so Accelerate knows the current stick mode; onPause forces
                // gravity mode off.
                gravityBool=!gravityBool;
                if (gravityBool){
                    gravity.setImageResource(R.drawable.gravity_sel);
                }else{
                    gravity.setImageResource(R.drawable.gravity_nor);
                }
                mAccelerate.setEnableGravity(gravityBool, selectmode);
                break;
            case R.id.condistancerate://速率

                // Cycles 0, 1, 2, 3, 4, 0: at 4 the value becomes -1, so the stored trackmode + 1
                // wraps to 0. initTrackmode then reloads it from preferences and updates the icon
                // and Translate_Time.
                if (trackmode == 4) {
                    trackmode = -1;
                }
                trackInfo.edit().putInt("trackmode",trackmode+1 ).apply();
                initTrackmode();//设置速度
                break;
            case R.id.controlback:
                finish();
                overridePendingTransition(R.anim.slide_in_up,
                        R.anim.slide_out_down);
                break;
            case R.id.startbtn:
                StartWhetherOrNot();
                break;
            case R.id.thromode:
                // Leaving middle mode drops the stick whose y is labelled THRO in the current mode
                // to 0 and clears its MiddleEyVl. Returning recentres both sticks and sets
                // MiddleEyVl on both.
                if (thromiddle) {
                    thromodebtn.setImageResource(R.drawable.thro_l);
                    thromiddle = false;
                    switch (selectmode) {
                        case 1:
                            show2.setValue(show2.xMidVl(), 0);
                            show2.MiddleEyVl = false;
                            break;
                        case 2:
                            show1.setValue(show1.xMidVl(), 0);
                            show1.MiddleEyVl = false;
                            break;
                        case 3:
                            show2.setValue(show2.xMidVl(), 0);
                            show2.MiddleEyVl = false;
                            break;
                        case 4:
                            show1.setValue(show1.xMidVl(), 0);
                            show1.MiddleEyVl = false;
                            break;
                        default:
                            break;
                    }
                } else {
                    thromodebtn.setImageResource(R.drawable.thro_m);
                    thromiddle = true;
                    show1.setValue(show1.xMidVl(), show1.yMidVl());
                    show1.MiddleEyVl = true;
                    show2.setValue(show2.xMidVl(), show2.yMidVl());
                    show2.MiddleEyVl = true;
                }
                break;
            // Only entry is handled here; exit is in onTrackClick. The current mode is saved in
            // currentMode, and 2 is written to the values preference and read back, so selectmode
            // becomes 2 for modes 1 to 4. A running recording continues, and only its time label
            // is hidden.
            case R.id.trackbtn:
                //进入轨迹拍摄时的操作
                if (!trackbool) {
                    trackbool = true;//改变进入轨迹拍摄的操作
                    mTitle.setVisibility(View.VISIBLE);
                    mBack.setVisibility(View.VISIBLE);

                    mTrackView.setVisibility(View.VISIBLE);
                    mTrackDistance.setVisibility(View.VISIBLE);
                    currentMode = selectmode;
                  if (selectmode == 1 || selectmode == 2 || selectmode == 3 || selectmode == 4) {
                        userInfo.edit().putInt("values", 2).apply();
                        selectmode = userInfo.getInt("values", 2);
                    }
                    initMode();
                    trackHideView();
                    record_time.setVisibility(View.INVISIBLE);
                    landingbtn.setImageResource(R.drawable.track_landing_nor);

                    // The wifi icon falls back to wifi_0 unless IsConnect() returns 2.
                    if(mLogicWiFi.IsConnect()!=2){
                        wifi.setImageResource(R.drawable.wifi_0);
                    }
                }
                break;
            case R.id.control_photo:
                // The RTSP path saves through takePhoto with a PIC prefix. The LogicWiFi path
                // needs IsConnect() > 0 and captures at 1920×1080 for image type 2, or at 0×0
                // otherwise. It also triggers an SD card photo when a card is online, and shows
                // the toast right away instead of waiting for CallbackCapturePhoto.
                Date pdate = new Date();
                String ptime = FileManageSys.y_sformat.format(pdate);
                String photoName = photopath + ptime + ".jpg";
                if (ipAddress == 1) {
                    takePhoto(1, true, "PIC" + ptime);
                } else {
                    if (mLogicWiFi.IsConnect() > 0) {
                        if (getImageType() == 2) {
                            mLogicWiFi.CapturePhoto(photoName, 1920, 1080);
                        } else {
                            mLogicWiFi.CapturePhoto(photoName, 0, 0);

                        }
                        if(mLogicWiFi.SdOnLine()){
                            mLogicWiFi.SdCarGeneralPhoto(1);
                        }
                        Toast.makeText(this, getString(R.string.snapshot), Toast.LENGTH_SHORT).show();
                    }

                }

                break;
            case R.id.control_video:
                record();
                break;
            case R.id.control_scanfiles:
                // Opens MyScanActivity to browse saved files; this activity stays underneath.
                Intent intent = new Intent();
                intent.setClass(this, MyScanActivity.class);
                startActivity(intent);
                break;
            case R.id.touch_iv:
                trackVisibleView();
                mytouch.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }


    //高速低速 对应 bit2 位
    public void onClickFunc(View view) {
        switch (view.getId()) {
            case R.id.turnup:

                    turn360.setImageResource(R.drawable.turnup_sel);
                // Bit 3 of byte 10 is held for 800 ms, so about 20 control packets carry it. A
                // main-thread Handler then clears it and resets the icon.
                newtargets[10] |= (1<<3);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        newtargets[10] &= ~(1 << 3);
                        turn360.setImageResource(R.drawable.turnup_nor);
                    }
                },800);
                break;
            case R.id.speedbtn:
                // Sets or clears bit 2 of byte 10 and saves the choice. apply updates the
                // in-memory preferences at once, so reading highspeed back gives the new value.
                if (!speedbool) {
                    newtargets[10] |= (1 << 2);
                    userInfo.edit().putBoolean("highspeed", true).apply();
                    speedbtn.setImageResource(R.drawable.hl_sel);
                    speedbool = userInfo.getBoolean("highspeed", true);
                } else {
                    newtargets[10] &= ~(1 << 2);
                    userInfo.edit().putBoolean("highspeed", false).apply();
                    speedbtn.setImageResource(R.drawable.hl_nor);
                    speedbool = userInfo.getBoolean("highspeed", false);
                }
                break;

            case R.id.headbtn:
                // Bit 1 of byte 10 flips on every press to stay in step with headbool. Turning
                // headless off also ends return-home and clears bit 0 of byte 11, since the
                // comeback case only acts while headless is on.
                if (!headbool) {
                    headbool = true;
                    headbtn.setImageResource(R.drawable.nohead_sel);
                } else {
                    headbool = false;
                    headbtn.setImageResource(R.drawable.nohead_nor);
                    if (backhome) {
                        backhome = false;
                        homebtn.setImageResource(R.drawable.comeback_nor);
                        newtargets[11] ^= (1 << 0);
                    }
                }
                newtargets[10] ^= (1 << 1);
                break;
            case R.id.comeback:
                // Ignored unless headless mode is on; otherwise it toggles backhome and flips bit
                // 0 of byte 11 to match.
                if (headbool) {
                    if (!backhome) {
                        backhome = true;
                        homebtn.setImageResource(R.drawable.comeback_sel);
                    } else {
                        backhome = false;
                        homebtn.setImageResource(R.drawable.comeback_nor);
                    }
                    newtargets[11] ^= (1 << 0);
                }
                break;
            case R.id.lightbtn:
                // Byte 12 holds the whole light flag: 0 for off, 1 for on.
                if (lightbool) {
                    newtargets[12] = 0;
                    lightbtn.setImageResource(R.drawable.light_nor);
                    lightbool = false;
                } else {
                    newtargets[12] = 1;
                    lightbtn.setImageResource(R.drawable.light_sel);
                    lightbool = true;
                }
                break;
        }
    }

    // Leaves track mode: clears the track drawing and restores the views. When selectmode is still
    // 2, it puts back the mode saved on entry before initMode relabels the sliders.
    public void onTrackClick(View view) {
        switch (view.getId()) {
            case R.id.contrackback:
                if (trackbool) {
                    trackbool = false;
                    mTitle.setVisibility(View.GONE);
                    mBack.setVisibility(View.GONE);
                    trackVisibleView();
                    mTrackView.cleanTrack();
                    mTrackView.setVisibility(View.GONE);
                    mTrackDistance.setVisibility(View.GONE);
                    if (RecButFlag) {
                        record_time.setVisibility(View.VISIBLE);
                    }

                    if(selectmode==2){
                        userInfo.edit().putInt("values", currentMode).apply();
                        selectmode = currentMode;
                    }

                    initMode();

                    landingbtn.setImageResource(R.drawable.landing_nor);
                    if(mLogicWiFi.IsConnect()!=2) {
                        wifi.setImageResource(R.drawable.wifi_0);
                    }
                }
                break;
        }
    }

    // Dims the flight buttons with ImageView's 0 to 255 alpha (100 of 255) and disables them. The
    // sliders keep full alpha but stop being clickable. startdronestate does the exact reverse
    // with alpha 255.
    private void enddronestate() {
        turn360.setAlpha(100);
        speedbtn.setAlpha(100);
        gravity.setAlpha(100);
        headbtn.setAlpha(100);
        homebtn.setAlpha(100);
        lightbtn.setAlpha(100);
        modebtn.setAlpha(100);
        thromodebtn.setAlpha(100);
        trackbtn.setAlpha(100);
        onerisebtn.setAlpha(100);
        landingbtn.setAlpha(100);
        package1.setAlpha(1f);
        package2.setAlpha(1f);
        package3.setAlpha(1f);
        package4.setAlpha(1f);
        show1.setAlpha(1f);
        show2.setAlpha(1f);

        turn360.setEnabled(false);
        speedbtn.setEnabled(false);
        gravity.setEnabled(false);
        headbtn.setEnabled(false);
        homebtn.setEnabled(false);
        lightbtn.setEnabled(false);
        modebtn.setEnabled(false);
        thromodebtn.setEnabled(false);
        trackbtn.setEnabled(false);
        onerisebtn.setEnabled(false);

        landingbtn.setEnabled(false);

        package1.setClickable(false);
        package2.setClickable(false);
        package3.setClickable(false);
        package4.setClickable(false);
        show1.setClickable(false);
        show2.setClickable(false);
    }

    private void startdronestate() {
        turn360.setAlpha(255);
        speedbtn.setAlpha(255);
        gravity.setAlpha(255);
        headbtn.setAlpha(255);
        homebtn.setAlpha(255);
        lightbtn.setAlpha(255);
        modebtn.setAlpha(255);
        thromodebtn.setAlpha(255);
        trackbtn.setAlpha(255);
        onerisebtn.setAlpha(255);
        landingbtn.setAlpha(255);
        package1.setAlpha(1f);
        package2.setAlpha(1f);
        package3.setAlpha(1f);
        package4.setAlpha(1f);
        show1.setAlpha(1f);
        show2.setAlpha(1f);

        turn360.setEnabled(true);
        speedbtn.setEnabled(true);
        gravity.setEnabled(true);
        headbtn.setEnabled(true);
        homebtn.setEnabled(true);
        lightbtn.setEnabled(true);
        modebtn.setEnabled(true);
        thromodebtn.setEnabled(true);
        trackbtn.setEnabled(true);
        onerisebtn.setEnabled(true);

        landingbtn.setEnabled(true);

        package1.setClickable(true);
        package2.setClickable(true);
        package3.setClickable(true);
        package4.setClickable(true);
        show1.setClickable(true);
        show2.setClickable(true);
    }

    // Created along with the activity on the main thread, so all three messages are handled there;
    // timers and player callbacks post to it instead of touching views directly.
    Handler UI_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A frame switches the display from the player view to lgXxhView and shows the
                // connected icon. The stored frame is drawn through doFrame with a LogicWiFi frame
                // info of the stored size, except during the 1 s after a 180 flip.
                case FRAMECALLBACK:
                    wifi.setImageResource(R.drawable.wifi_sel);
                    mVideoView.setVisibility(View.GONE);
                    video_view.setVisibility(View.VISIBLE);
                    if (frameWith > 0 && frameHeight > 0 && frameData.length > 0) {
                        info = mLogicWiFi.new lgFrameInFo(frameWith, frameHeight);
                        if (turn180Type != 1) {
                            if (info != null) {
                                video_view.doFrame(info, frameData);
                            }
                        }
                    }
                    break;
                case TIME_UPDATE:
                    record_time.setText(recordTime);
                    break;
                case FORHEADCALLBACK:
                    // Runs on the main thread. At zero, stopSend resets the count to 20 before the control
                    // timer starts.
                    preambleCount--;
                    if (preambleCount<=0){
                        stopSend();
                        startsendMsg();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private final int FRAMECALLBACK = 17;
    private final int TIME_UPDATE = 100;
    private static final int FORHEADCALLBACK = 112;
    LogicWiFi.lgFrameInFo info = null;

    // Turning 3D on sets EnableVR, flips bit 4 of byte 11 and schedules mRunnable to turn VR off
    // after 6000 ms; turning it off cancels that timeout. Any pending timeout is removed before a
    // new one is posted, so at most one is pending.
    private class D3Listener implements View.OnClickListener {

        @Override
        public void onClick(View aView) {
            if (!video_view.EnableVR) {
                video_view.EnableVR = true;
                d3btn.setImageResource(R.drawable.d3_sel);
                newtargets[11] ^= (1 << 4);
                UI_Handler.removeCallbacks(mRunnable);
                UI_Handler.postDelayed(mRunnable, 6000);
            } else {
                video_view.EnableVR = false;
                d3btn.setImageResource(R.drawable.d3_nor);
                UI_Handler.removeCallbacks(mRunnable);
            }
        }
    }

    // Resets only the VR flag and the icon; byte 11 is left as it is.
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            video_view.EnableVR = false;
            d3btn.setImageResource(R.drawable.d3_nor);
        }
    };
    // Reused for every 180 command; all five bytes are rewritten before each send.
    private byte[] revByte = new byte[5];
    private int trackmode = 0;

    private Timer sendTimer;
    //下降
    private View.OnTouchListener landingclk = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN starts a 2 s landing pulse, and ACTION_UP only restores the icon, using
            // the track variant in track mode. Returning true consumes the touch, so no click
            // follows.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    landingbtn.setImageResource(R.drawable.landing_sel);
                    StartLanding();
                    break;
                case MotionEvent.ACTION_UP:
                    if (trackbool) {
                        landingbtn.setImageResource(R.drawable.track_landing_nor);
                    }else {
                        landingbtn.setImageResource(R.drawable.landing_nor);
                    }
                    break;
            }
            return true;
        }
    };
    //一键起飞
    private View.OnTouchListener oneriseclk = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Same pattern as landing: pressing starts a 2 s takeoff pulse and releasing only
            // restores the icon.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onerisebtn.setImageResource(R.drawable.onerise_sel);
                    StartOneRise();
                    break;
                case MotionEvent.ACTION_UP:
                    onerisebtn.setImageResource(R.drawable.onerise_nor);
                    break;
            }
            return true;
        }
    };

    // Cancels the preamble timer; with none running it does nothing.
    private void stopSend() {
        if (sendTimer != null) {
            sendTimer.cancel();
            sendTimer =null;
            // The count is reset only when a preamble timer existed, so the next unlock counts a full 20
            // sends again.
            preambleCount=20;
        }
    }

    // Preamble payloads, filled with 1 to 16 and 17 to 32 by StartWhetherOrNot before each
    // preamble.
    byte[] byte1 = new byte[16];
    byte[] byte2 = new byte[16];
    int preambleCount=20;

    private void setForhead() {

           // Preamble: sends byte1 and byte2 alternately every 40 ms and posts FORHEADCALLBACK for
           // each send. After preambleCount (20) posts the handler stops this timer and starts the control
           // packets, about 800 ms later. The preamble bytes are sent only when ipAddress is 1; the
           // countdown runs on both paths. The sendTimer null check keeps a second preamble from
           // stacking.
           if (sendTimer==null&&preambleCount>0){
               sendTimer = new Timer();
               sendTimer.schedule(new TimerTask() {
                   @Override
                   public void run() {
                       // count is never reset, so the first packet after a later unlock is byte1
                       // only if the previous run ended on an even count.
                       if (ipAddress==1){
                           count++;
                           if (count%2==1){
                               mVideoView.sendRtcpRrData(byte1);
                           }else {
                               mVideoView.sendRtcpRrData(byte2);
                           }
                       }
                       UI_Handler.sendEmptyMessage(FORHEADCALLBACK);
                   }
               },0, 40);
           }
    }
    private int count;

    // The first press enables the controls, fills the two preamble arrays and starts the preamble,
    // which hands over to the control timer after 20 ticks. The second press disables the controls
    // and stops both timers, so no more packets are sent.
    public void StartWhetherOrNot() {
        if (!startbtnbool) {
            startbtnbool =true;
            startbtn.setImageResource(R.drawable.ctrlrise_sel);
            startdronestate();

            for (int i = 0; i < byte1.length; i++) {
                byte1[i]= (byte) (i+1);
            }

            for (int j = 0; j < byte2.length; j++) {
                byte2[j]= (byte) (j+17);

            }
            setForhead();

        } else {
            startbtnbool = false;
            startbtn.setImageResource(R.drawable.ctrlrise_nor);

            enddronestate();
            stopSend();
            stopsendMsg();
        }
    }


    @Override
    protected void onPause() {
        // A recording is stopped on pause except in track mode, where it keeps running until
        // onDestroy. Gravity mode is always switched off here and its icon reset.
        if (!trackbool) {
            if (RecButFlag) {
                if (ipAddress != 1) {
                    mLogicWiFi.StopSdCarRecord();
                }
                video_view.stopHwEncoder();
                StopTimerTask();
                record_time.setVisibility(View.GONE);
                record_time.setText("00:00");
                record.setImageResource(R.drawable.video_nor);
                RecButFlag = false;
            }
        }
        if (gravityBool){
            mAccelerate.setEnableGravity(false, selectmode);
            gravity.setImageResource(R.drawable.gravity_nor);
            gravityBool=false;
        }
        super.onPause();
    }


    @Override
    protected void onDestroy() {

        // A recording kept through pause in track mode is stopped here, so its file is finished.
        if (RecButFlag) {
            record();
        }
        // On the RTSP path the player is either released or sent to background play, depending on
        // its background-play setting. Both send timers, the firmware connection and the Wi-Fi
        // receiver are then closed.
        if (ipAddress == 1) {
            if (!mVideoView.isBackgroundPlayEnabled()) {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            } else {
                mVideoView.enterBackground();
            }

        }
        IjkMediaPlayer.native_profileEnd();
        mLogicWiFi.StopPlay();
        stopSend();
        stopsendMsg();
        if (updateManager != null) {
            updateManager.closeUpDate();
        }
        if (receiverRegistered) {
            unregisterReceiver(wifistatereceiver);
            receiverRegistered = false;
        }
        if (startbtnbool&&timersend!=null) {
            timersend.cancel();
            timersend = null;
        }
        super.onDestroy();
    }

    private Timer landingTimer;
    private Timer takeoffTimer;

    // Sets bit 5 of byte 10 and clears it after 2000 ms through StopLanding on the timer thread,
    // so about 50 packets carry it.
    private void StartLanding() {
        landingbool = true;
        newtargets[10] |= (1 << 5);

        landingTimer = new Timer();
        landingTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                StopLanding();
            }
        }, 2000);
    }

    // Called from the timer thread and from StartOneRise. landingbool keeps the bit from being
    // cleared and the timer from being cancelled twice.
    public void StopLanding() {
        if (landingbool) {
            landingTimer.cancel();
            landingbool = false;
            newtargets[10] &= ~(1 << 5);
        }
    }

    // The takeoff bit 4 is held for 2 s, then StopOneRise clears it from the timer thread.
    private void StartOneRise() {
        newtargets[10] |= (1 << 4);
        // Any landing pulse is ended first, so the takeoff and landing bits are not set together.
        StopLanding();

        takeoffTimer = new Timer();
        takeoffTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                StopOneRise();
            }
        }, 2000);
    }

    // Clears the takeoff bit and cancels its timer; this runs on that timer's own thread, where
    // cancel only prevents further runs.
    public void StopOneRise() {
        newtargets[10] &= ~(1 << 4);
        takeoffTimer.cancel();
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same slide-down animation as the back button, and the key is
        // still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 按下的如果是BACK
            System.out.println("----onKeyDown");
            // 返回上一层
            finish();
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    public void CallbackSdCarState(LogicWiFi.lgSdCarStatusInFo SCSInFo) {

    }

    @Override
    public void CallbackSdCarBasicInFo(LogicWiFi.lgSdCarBasicInFo InFo) {


    }

    @Override
    public void CallbackSdCarDlState(LogicWiFi.lgSdCarDlState ScdlStatus) {

    }

    @Override
    public void CallbackSdCarFileInFo(LogicWiFi.lgSdCarFileInFo FileNodeArray) {

    }

    @Override
    public void CallbackBroadcastInFo(LogicWiFi.lgBroadcastInFo bInFo) {

    }

    @Override
    public void CallbackConnectState(int State) {
        // Only State 1 changes the icon; other states leave it as it is.
        if (State == 1) {
            wifi.setImageResource(R.drawable.wifi_sel);
        }
    }

    @Override
    public void CallbackParameters(LogicWiFi.lgRecvInFo[] RecvInFoArray) {

    }

    @Override
    public void CallbackStream(LogicWiFi.lgFrameInFo InFo, byte[] FrameBuf) {
        // Stores the frame size used by capture and recording. Only frames with StreamFormat 0 are
        // drawn; other formats update the size without drawing.
        if (InFo != null && InFo.Width > 0 && InFo.Height > 0 && FrameBuf != null) {
            frameWith = InFo.Width;
            frameHeight = InFo.Height;
            if (InFo.StreamFormat == 0) {
                video_view.doFrame(InFo, FrameBuf);
            }
        }

    }

    @Override
    public void CallbackCapturePhoto(String ImgPath) {
        // Hands the saved photo to the media scanner; a null path is skipped.
        if(ImgPath!=null)
        {
            new MediaScannerNotifier(NewControlActivity.this, ImgPath);
        }


    }

    @Override
    public void CallbackH264Stream(LogicWiFi.lgH264StreamInFo InFo, byte[] Data) {


    }

    @Override
    public void CallbackRecYuv(byte[] YUV, int Width, int Height) {

    }

    @Override
    public void CallbackUpgrade(int i, int i1) {

    }

    @Override
    public void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int w, int h) {
        // App recording starts only once the encoder supplies non-empty parameter sets and
        // record() has set videoFileName. SPS and PPS go to the recorder right after
        // StartAppRecord, whose result is kept in startRecord.
        if (w > 0 && h > 0 && sps.length > 0 && pps.length > 0 && videoFileName != null) {
            Log.e(" w ", "w " + w + " h " + h);
            startRecord = mLogicWiFi.StartAppRecord(w, h, true, videoFileName);
            mLogicWiFi.RecSpsPps(sps, pps);

        }

    }

    @Override
    public void lgHwEncoderH264(byte[] nalu, long pts, int type) {
        // NAL units are forwarded only while GetAVRecModel() is 1, and only with a positive pts.
        if (mLogicWiFi.GetAVRecModel() == 1) {
            if (nalu.length > 0 && pts > 0) {
                mLogicWiFi.RecH26(nalu, pts, type);
            }

        }
    }

    @Override
    public void lgHwEncoderStop() {
        // Under the same recording-model check, stops the recorder and scans the finished video
        // file.
        if (mLogicWiFi.GetAVRecModel() == 1) {
            mLogicWiFi.StopRecord();
            if(videoFileName!=null)
            {
                new MediaScannerNotifier(NewControlActivity.this, videoFileName);
            }
        }
    }
}
