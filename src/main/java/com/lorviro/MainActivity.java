/*
 * Acts as the home screen. It reads the screen size, then places the logo, two background strips
 * and four image buttons at positions scaled from fixed reference coordinates against
 * MyApplication's w and h. Taps open the control activity in one of two modes, the scan list, or
 * help. Each time the activity resumes it requests storage write and read permissions through
 * AndPermission, and both requests report to one shared listener. Destroying the activity ends the
 * process.
 */
package com.lorviro;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevan.ffcamlib.NewControlActivity;
import com.zenvevan.utils.ScreenUtils;
import com.zenvevan.utils.layoutUtils;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

/**
 * 主页面
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity {
    Intent intent;
    /**
     * Public static, so it can be read from other classes once onCreate has stored the screen size
     * in it.
     */
    public static int mwidth;
    public static int mheight;
    private int screenHeight;
    private ImageView mainlogo, monitor, control, monitorbg, controlbg, user, help;
    private TextView versionText;

    /**
     * Every position and size below is computed from the measured screen size, so the layout
     * scales with the device.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] size = ScreenUtils.getScreenSize(MainActivity.this, false);
        mwidth = size[0];
        mheight = size[1];
        screenHeight = mheight;
        setContentView(R.layout.activity_main);

        mainlogo = (ImageView) findViewById(R.id.mainlogo);
        monitor = (ImageView) findViewById(R.id.mainmonitor);
        control = (ImageView) findViewById(R.id.maincontrol);
        monitorbg = (ImageView) findViewById(R.id.mainmonitorbg);
        controlbg = (ImageView) findViewById(R.id.maincontrolbg);
        user = (ImageView) findViewById(R.id.mainuser);
        help = (ImageView) findViewById(R.id.mainhelp);
        versionText = (TextView) findViewById(R.id.versiontxt);
        versionText.setText("Version:1.0.3-build20201007");

        // Height is the reference height 116 scaled by MyApplication.height over MyApplication.h.
        // The width then follows from that height through a fixed factor.
        double monitorHeight = MyApplication.height * (116.0 / MyApplication.h);
        final double monitorWidht = monitorHeight * 5.387931034482759;
        // The first argument centres the view horizontally: half of the screen width minus the
        // view width. The monitor and control buttons share width, height and x, and differ only
        // in their reference tops, 315 and 632.
        layoutUtils.setFlayout((mwidth - monitorWidht) / 2, mheight * (315.0 / MyApplication.h), monitorWidht, monitorHeight, monitor);
        layoutUtils.setFlayout((mwidth - monitorWidht) / 2, mheight * (632.0 / MyApplication.h), monitorWidht, monitorHeight, control);

        // screenHeight is an int, so the result is truncated before it is widened to double. For
        // example, 1080 gives 324 and 1079 gives 323.
        double controlBgHeight = screenHeight * 3 / 10;
        layoutUtils.setFlayout(0, screenHeight / 5, ViewGroup.LayoutParams.MATCH_PARENT, controlBgHeight, monitorbg);
        // The second strip starts where the first ends. With a height of 1080, the first strip
        // spans 216 to 540 and the second starts at 540, both 324 tall.
        layoutUtils.setFlayout(0, (screenHeight / 5) + controlBgHeight, ViewGroup.LayoutParams.MATCH_PARENT, controlBgHeight, controlbg);

        // Logo width is the reference width 475 scaled by screen width over MyApplication.w, and
        // its height follows from that width through a fixed factor.
        double logoWidth = mwidth * (475.0 / MyApplication.w);
        double logoHeight = logoWidth * 0.26105263157894737;
        layoutUtils.setFlayout((mwidth - logoWidth) / 2, mheight * (30.0 / MyApplication.h), logoWidth, logoHeight, mainlogo);

        // The user and help buttons share this height. Each gets its width by multiplying that
        // height by its own fixed factor.
        double tendletHeight = mheight * (120.0 / MyApplication.h);
        double tendletWidht = tendletHeight * 5.82258064516129;
        layoutUtils.setFlayout(mwidth * (333.0 / MyApplication.w), mheight * (914.0 / MyApplication.h), tendletWidht, tendletHeight, user);
        layoutUtils.setFlayout(mwidth * (1412.0 / MyApplication.w), mheight * (921.0 / MyApplication.h), tendletHeight * 2.8275862068965516, tendletHeight, help);

        // Padding is a quarter of the button height, for example 30 when the height is 120. The
        // user button gets no left padding.
        int userPadding = (int) (tendletHeight * 0.25);
        user.setPadding(0, userPadding, userPadding, userPadding);
        help.setPadding(userPadding, userPadding, userPadding, userPadding);
    }

    /**
     * Both the monitor and control buttons open NewControlActivity, told apart only by the
     * isControl extra (1 or 2). Every branch uses the same slide transition.
     */
    public void onMainClick(View view) {
        switch (view.getId()) {
            case R.id.mainmonitor:
                intent = new Intent(this, NewControlActivity.class);
                intent.putExtra("isControl", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                break;
            case R.id.maincontrol:
                intent = new Intent(this, NewControlActivity.class);
                intent.putExtra("isControl", 2);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                break;
            case R.id.mainuser:
                intent = new Intent(MainActivity.this, MyScanActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                break;
            case R.id.mainhelp:
                intent = new Intent(MainActivity.this, HelpActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a write-storage request and then a separate read-storage request.
        // Both use request code 100 and the same listener, so a callback cannot tell by its code
        // which request it answers.
        AndPermission.with(this).requestCode(100).permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        AlertDialog.newBuilder(MainActivity.this)
                                .setTitle("友好提醒")
                                .setMessage("你已拒绝过定位权限！再次拒绝您将无法存储照片录像，请慎重选择")
                                .setPositiveButton("再次尝试授权 ", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Continues the permission request so the system prompt is
                                        // shown again.
                                        rationale.resume();
                                    }
                                })
                                .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 用户拒绝授权。
                                        rationale.cancel();
                                    }
                                }).show();
                    }
                }).callback(listener).start();

        AndPermission.with(this).requestCode(100).permission("android.permission.READ_EXTERNAL_STORAGE")
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        AlertDialog.newBuilder(MainActivity.this)
                                .setTitle("友好提醒")
                                .setMessage("你已拒绝过定位权限！再次拒绝您将无法存储照片录像，请慎重选择")
                                .setPositiveButton("再次尝试授权 ", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rationale.resume();
                                    }
                                })
                                .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 用户拒绝授权。
                                        rationale.cancel();
                                    }
                                }).show();
                    }
                }).callback(listener).start();
    }

    /**
     * Ends the whole process once the activity is destroyed, so no part of the app keeps running
     * after the home screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.exit(0);

        ActivityManager mgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        mgr.killBackgroundProcesses(getPackageName());
        System.exit(0);
    }

    /**
     * Handles the results of both storage requests. Success shows a toast; on failure, a settings
     * dialog is set up only when some permission was denied with "don't ask again".
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 权限申请成功回调。

            // 这里的requestCode就是申请时设置的requestCode。
            // 和onActivityResult()的requestCode一样，用来区分多个不同的请求。
            if (requestCode == 100) {
                Toast.makeText(MainActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            if (requestCode == 100) {
                // 是否有不再提示并拒绝的权限。
                if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, deniedPermissions)) {
                    // Request code 400 identifies the settings dialog that AndPermission sets up,
                    // separate from the permission requests' code 100.
                    SettingService settingService = AndPermission.defineSettingDialog(MainActivity.this, 400);
                    settingService.execute();
                    settingService.cancel();
                }
            }
        }
    };
}
