/*
 * Shows the teacher login screen, where the user can open a QR-code capture activity, open
 * settings, or leave through a back-key confirmation. TeacherApplication.isTablet() picks the
 * landscape or portrait version of each activity it opens. Two mRxManager events drive what
 * happens after scanning: a disconnect event brings the login layout back, and a success event
 * carrying the string "success" closes this screen. A hidden gesture on the tips text sets
 * LanServer.isDebug and adds a floating debug view: ten taps, each within a second of the one
 * before. The camera-error dialog and the exit dialog are built on first use and then reused.
 */
package net.torromex.smartclass.teacher.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.acp.Acp;
import net.torromex.smartclass.teacher.acp.AcpListener;
import net.torromex.smartclass.teacher.acp.AcpOptions;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.common.dialog.EditDialog;
import net.torromex.smartclass.teacher.common.view.DebugFloatingView;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.usercenter.SettingActivity;
import net.torromex.smartclass.teacher.usercenter.SettingLandscapeActivity;
import net.torromex.smartclass.teacher.utils.DialogUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.functions.Action1;

public class LoginScanActivity extends BaseActivity {
    private View loginLayout, waittingLayout;
    private TextView titleTV;
    private Context mContext;
    private TextView tips_tv;
    private View start_scan_btn;
    //点击测试
    private long nextTime = -1;// 上次点击的时间
    private int clickNum = 0; // 点击的次数 若快速得点击该区域10次即可出发开发模式调试
    /**
     * Built the first time the camera turns out to be unusable, then shown again on later failures
     * without being rebuilt.
     */
    private DialogUtil cameraDialog;
    /**
     * Stays null until createDebugView adds the view, so a non-null value means the overlay is
     * already on screen.
     */
    private DebugFloatingView debugFloatingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeScreenOrientation();
        mContext = this;
        setContentView(R.layout.activity_login_scan);
        if (Build.VERSION.SDK_INT > 18) { // 4.4及以上的版本
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            (findViewById(R.id.notification_bar_layout)).setVisibility(View.VISIBLE); // 透明状态栏
        }
        init();

    }

    private void init() {
        loginLayout = findViewById(R.id.login_layout);
        waittingLayout = findViewById(R.id.waitting_layout);
        titleTV = (TextView) findViewById(R.id.tv_title);
        tips_tv = (TextView) findViewById(R.id.tips_tv);
        // Only phones get the smaller 15sp text; tablets keep the size from the layout.
        if (!TeacherApplication.isTablet()) {
            tips_tv.setTextSize(15);
        }
        tips_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gap is measured from the previous tap, not the first one. Because nextTime
                // starts at -1, the very first tap lands in the else branch and sets clickNum to
                // 1. Example: taps at 0, 800 and 1500 ms give counts 1, 2 and 3, and a 1200 ms
                // pause before the next tap resets the count to 1. The tenth tap in an unbroken
                // run reaches 10.
                if(Math.abs(System.currentTimeMillis() - nextTime) <= 1000){
                    clickNum ++;
                    // After ten quick taps, debug mode is switched on and the counter goes back to
                    // 0. Another ten quick taps keep the existing floating view.
                    if(clickNum >= 10){
                        clickNum = 0;
                        LanServer.isDebug = true;
                        createDebugView();
                        ToastUtil.showShort(mContext,"启用开发模式");
                    }
                }else{
                    clickNum = 1;
                }
                // Updated on every tap, including the one that resets the count, so each new tap
                // is compared with the tap just before it.
                nextTime = System.currentTimeMillis();

            }
        });
        start_scan_btn = findViewById(R.id.start_scan_btn);
        start_scan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 如果是第一次使用手机扫描二维码 那么需要我们去做 拍照的权限申请
                Acp.getInstance(LoginScanActivity.this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.CAMERA)
                        .build(),new AcpListener(){
                    @Override
                    public void onGranted() {
                        // Permission being granted is not taken as enough. The camera is also
                        // checked, and the scan screen opens only if that check passes; otherwise
                        // the error dialog is shown.
                        if(ScreenUtil.isCameraUseable()) {
                            Intent intent = new Intent(LoginScanActivity.this,
                                    MipcaActivityCapture.class);
                            // The portrait capture intent built just above is replaced on tablets,
                            // so only one activity is ever started.
                            if (TeacherApplication.isTablet()) {
                                intent = new Intent(LoginScanActivity.this,
                                        MipcaCaptureLandscapeActivity.class);
                            }
                            startActivity(intent);
                        }else {
                            // The sure button's listener dismisses through the field itself, which
                            // works because the dialog is only created once.
                            if (cameraDialog == null) {
                                cameraDialog = new DialogUtil(mContext);
                                cameraDialog.setTitleEnable(true);
                                cameraDialog.setTitle("提示");
                                cameraDialog.setMessage("无法获取摄像头数据，请检查是否已经打开摄像头权限。", true);
                                cameraDialog.setSureText("确定");
                                cameraDialog.setCancelButtonEnable(false);
                                cameraDialog.setSureButtonListner(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cameraDialog.dismiss();
                                    }
                                });
                            }
                            cameraDialog.show();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        // The denied permission names are printed as a list (for example
                        // "[android.permission.CAMERA]") in front of the message.
                        ToastUtil.showLong(LoginScanActivity.this, permissions.toString() + "权限拒绝，无法使用其功能");
                    }

                });
            }
        });
        findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(TeacherApplication.isTablet()){
                    Intent intent = new Intent(LoginScanActivity.this,
                            SettingLandscapeActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(LoginScanActivity.this,
                            SettingActivity.class);
                    startActivity(intent);
                }
            }
        });
        //断开连接后 重新显示扫码登录界面
        mRxManager.on("eb_event_disconnect", new Action1<Object>() {
            @Override
            public void call(Object o) {
                waittingLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                titleTV.setText("未连接");
            }
        });

        mRxManager.on("event_qr_code_success", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The payload is cast without a check, so this event must carry a String. Any
                // value other than "success", including null, is ignored, since equals is called
                // on the literal.
                String fileStr = (String) o;
                if ("success".equals(fileStr)) {
                    // 连接两端成功的情况  //绑定手机成功
                    finish();
                }
            }
        });
    }

    /**
     * Created on the first back press and reused on later ones, so its listener and text are only
     * set once.
     */
    EditDialog exitDialog;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here. The activity only finishes when the user confirms
        // in the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitDialog == null) {
                exitDialog = new EditDialog();
                exitDialog.setGravity(Gravity.CENTER);
                exitDialog.setBtnCancleColor(R.color.common_button_default);
                exitDialog.setListener(new EditDialog.DialogListener() {
                    @Override
                    public void click() {
                        // The LAN server is cleaned up before the activity finishes, and only on
                        // the confirmed exit path.
                        LanServer.clean();
                        finish();
                    }
                });
                exitDialog.setTipContent("您确定退出" + getResources().getString(R.string.app_name) + "吗？");
            }
            // Each back press calls show again on the same dialog instance with the tag
            // "exitDialog".
            exitDialog.show(getSupportFragmentManager(), "exitDialog");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //创建一个调试页面
    private void createDebugView(){
        // This guard means at most one overlay per activity instance, however many times the tap
        // gesture completes.
        if (debugFloatingView != null) {
            return;
        }
        WindowManager wm = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // 设置window type
        String packname = mContext.getPackageName();
        PackageManager pm = mContext.getPackageManager();
        // Checks whether the package holds SYSTEM_ALERT_WINDOW. If it does, the overlay uses the
        // system alert window type; if not, it uses the toast window type.
        boolean permission = (PackageManager.PERMISSION_GRANTED == pm
                .checkPermission("android.permission.SYSTEM_ALERT_WINDOW", packname));
        if (permission) {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 系统警告类型,重要
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_TOAST; // 无悬浮窗权限时使用提示类型
        }
        wmParams.format = PixelFormat.RGBA_8888; // 图片格式，背景透明
        wmParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
        // 不能获得按键输入焦点，全屏布局
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // 设置悬浮窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The view is built with the activity context, while the window manager that hosts it
        // comes from the application context.
        debugFloatingView = new DebugFloatingView(mContext);
        // The view is added once and stays on screen after this screen closes; this class never
        // removes it.
        wm.addView(debugFloatingView, wmParams);
    }
}
