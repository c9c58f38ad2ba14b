/*
 * Screen mirroring from a teacher's device to a selected classroom screen, driven by a local RTSP
 * server service and a screen-capture projection. Start-up reads the target screen, sizes the
 * capture from the stored quality level and asks the user for screen-capture consent; the result
 * then leads through an orientation chooser to the session build, the service start and a
 * background pick of address and port before the start request is sent. Picking a quality tier
 * stops the server and re-runs the consent flow after a delay. The shared restarting flag keeps
 * stop and close events from finishing the activity during such a restart.
 */
package net.torromex.smartclass.teacher.mirror;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welsania.libraryutils.NetUtil;
import com.welsania.libraryutils.ScreenUtil;
import com.welsania.libraryutils.ZZSPUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.acp.Acp;
import net.torromex.smartclass.teacher.acp.AcpListener;
import net.torromex.smartclass.teacher.acp.AcpOptions;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.common.SwitchMirrorOrientationActivity;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.utils.Utils;
import net.torromex.smartclass.teacher.vicescreen.SelectScreenHelper;
import net.ixvaza.streaming.Common;
import net.ixvaza.streaming.DesktopSession;
import net.ixvaza.streaming.SessionBuilder;
import net.ixvaza.streaming.rtsp.RtspServerV2;

import rx.functions.Action1;

/**
 * Mirroring screen that also receives the streaming session's callbacks; of these, only the
 * session stop is acted on, by stopping the service and finishing unless a restart is in progress.
 */
public class MirrorActivity extends BaseJWActivity implements DesktopSession.Callback {


    /**
     * Label that shows the current quality tier; each tier method sets its text.
     */
    private TextView tvQualityLevel;
    private View btnQuality;
    private View btnHigh, btnMiddle, btnLow;
    /**
     * Popup holding the three quality choices, built in findView and shown above the quality
     * button.
     */
    private PopupWindow popupQuality;
    /**
     * Preference key that stores the chosen tier as a QualityEnum ordinal: 0 high, 1 middle, 2
     * low.
     */
    public static final String MIRROR_QUALITY_KEY = "mirror_quality_key";
    private GoSetBRPermission goSetBRPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake for as long as this activity is in front, so the mirrored screen
        // does not dim.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        changeScreenOrientation();
        // The layout is set before super.onCreate runs.
        setContentView(R.layout.activity_mirror);
        // Asks for microphone permission; only a denial acts, by stopping any running RTSP service
        // and closing the screen.
        Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.RECORD_AUDIO).build(), new AcpListener() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(List<String> permissions) {
                if (RtspServerV2.isRunning) {
                    Intent intent = new Intent(getApplicationContext(), RtspServerV2.class);
                    stopService(intent);
                }
                finish();
            }
        });
        super.onCreate(savedInstanceState);
        // The receiver registered here is unregistered in onDestroy; the two calls must stay
        // paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.torromex.screen_info");
        screenInfoReceiver = new ScreenInfoReceiver();
        registerReceiver(screenInfoReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the repeating animation timer so no more tasks post work to the UI after the
        // activity is gone.
        stopTimer();
        unregisterReceiver(screenInfoReceiver);
    }

    /**
     * Tiers whose ordinals are saved under MIRROR_QUALITY_KEY and matched by the switch in
     * setMirrorSize, so their order must not change.
     */
    private enum QualityEnum {
        HIGH,
        MIDDLE,
        LOW;
    }

    /**
     * Request code for the system screen-capture consent dialog.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 100;
    /**
     * Request code for the orientation chooser that runs after consent is given.
     */
    private static final int RESULT_SWITCH_MIRROR_SCREEN_MODE = 11200;
    private MediaProjection mMediaProjection;
    private MediaProjectionManager mMediaProjectionManager;
    private int mResultCode;
    private Intent mResultData;
    /**
     * Capture size in pixels, always stored with the longer side as width; see setMirrorSize.
     */
    private int screenWidth;
    private int screenHeight;
    private int dpi;
    private TextView btnQuit;
    private TextView btnHome;
    private TextView tvStatus;
    private ScreenInfoReceiver screenInfoReceiver;
    public String screenName;
    public String screenId;
    /**
     * True when the stream should be taller than wide; read from the cache under
     * mirror_screen_mode.
     */
    public boolean isVertical = true; // 默认垂直
    /**
     * When true, consent leads straight to the service start and skips the orientation chooser;
     * initView resets it to false.
     */
    public boolean isSkip = false; // 跳过选择界面

    @Override
    public void findView() {
        btnQuit = (TextView) findViewById(R.id.btn_quit);
        btnHome = (TextView) findViewById(R.id.btn_home);
        tvStatus = (TextView) findViewById(R.id.tv_status);

        animView = findViewById(R.id.animation_view);

        // The popup is a third of the screen wide and as tall as its content.
        popupQuality = new PopupWindow(LayoutInflater.from(this).inflate(R.layout.popup_mirror_quality, null, false),
                ScreenUtil.getScreenWidth(this) / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnHigh = popupQuality.getContentView().findViewById(R.id.btn_quality_high);
        btnMiddle = popupQuality.getContentView().findViewById(R.id.btn_quality_middle);
        btnLow = popupQuality.getContentView().findViewById(R.id.btn_quality_low);

        btnQuality = findViewById(R.id.btn_quality);
        tvQualityLevel = (TextView) findViewById(R.id.tv_quality_level);

        TextView mirrorSettingHint = (TextView) findViewById(R.id.tv_mirror_setting_hint);
        mirrorSettingHint.setText(Html.fromHtml(getString(R.string.mirror_setting_hint)));
        mirrorSettingHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goSetBRPermission is created in initView, which sets up the object this click
                // needs.
                goSetBRPermission.goSetBR();
            }
        });
    }

    /**
     * Vertical distance in pixels, 96dp, by which the popup is raised above the quality button.
     */
    private int popupOffset;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void initView() {
        // Starts the repeating slide animation first, so it runs even when the method returns
        // early below.
        startTimer();
        initSeconToolBar(getResources().getString(R.string.mirror_title));
        goSetBRPermission = new GoSetBRPermission(this);
        // The target screen comes from the app's stored screen info; failing that, from the
        // running RTSP server's static fields.
        if (TeacherApplication.getScreenInfoBean() == null) {
            if (RtspServerV2.isRunning) {
                screenName = RtspServerV2.screenName;
                screenId = RtspServerV2.screenId;
            } else {
                // With no known screen and no running server there is nothing to mirror: the
                // cached selection is cleared and the screen closes after 500 ms, skipping the
                // rest of the setup.
                ToastUtil.showLong(this, "请重新选择屏幕");
                CacheUtils.getInstance().getACache().remove("constant_teacher_select_screen_abcdefaaea");
                btnQuit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
                return;
            }

        } else {
            screenName = TeacherApplication.getScreenInfoBean().screenName;
            screenId = TeacherApplication.getScreenInfoBean().screenId;
        }


        tvStatus.setText(getResources().getString(R.string.mirror_connected,
                screenName));
        btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quitting stops the mirror server and restarts the shake service before closing.
                SelectScreenHelper.stopMirrorServer();
                TeacherApplication.startShakeService();
                finish();
            }
        });
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the user to the launcher, leaving the activity and the stream running.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            }
        });

        popupOffset = ScreenUtil.dip2px(this, 96);

        popupQuality.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupQuality.setOutsideTouchable(true);
        popupQuality.setFocusable(true);
        // A background drawable is set so that, together with outside-touchable and focusable, a
        // tap outside dismisses the popup.
        popupQuality.setBackgroundDrawable(new BitmapDrawable());
        btnQuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQualityPopup();
            }
        });
        btnHigh.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                // Each tier button changes the shared capture size, saves the tier, restarts the
                // mirror with it and closes the popup.
                onHighQuality();
                restart();
                hideQualityPopup();
            }
        });
        btnMiddle.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                onMiddleQuality();
                restart();
                hideQualityPopup();
            }
        });
        btnLow.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                onLowQuality();
                restart();
                hideQualityPopup();
            }
        });
        // Reads the saved orientation choice; when nothing is cached, portrait is the default.
        Object object = CacheUtils.getInstance().getACache().getAsObject(
                "mirror_screen_mode");

        CacheUtils.getInstance().getACache().getAsObject(
                "is_skip_mirror_screen");

        isSkip = false;
        if (object != null) {
            isVertical = (boolean) object;
        } else {
            isVertical = true;
        }

        // Must come after isVertical is set, because the tier methods it calls swap width and
        // height by orientation.
        setMirrorSize();

        mRxManager.post("event_hide_background_shadow", "");
    }

    /**
     * True between a quality restart and the next activity result, so stop and close events do not
     * finish the activity while the server is deliberately brought down.
     */
    private boolean restarting = false;

    @Override
    public void registerEvents() {
        // A close event for this screen's id finishes the activity unless a restart is in
        // progress.
        mRxManager.on("event_mirror_close", new Action1<Object>() {
            @Override
            public void call(final Object o) {
                final String id = (String) o;
                if (id.equals(screenId)) {
                    if (!restarting) {
                        finish();
                    }
                }
            }
        });
        // The busy handler is registered only if no RTSP server was running when events were
        // registered.
        if (!RtspServerV2.isRunning) {
            mRxManager.on("event_mirror_busy", new Action1<Object>() {
                @Override
                public void call(final Object o) {
                    final String id = (String) o;
                    // If the busy address is this device's RTSP address, a tip dialog is shown and
                    // the server is stopped, which also closes the screen.
                    if (id.equals(SelectScreenHelper.getRTSPAddr())) {
                        SelectScreenHelper.showSelectScreenTipDialog(MirrorActivity.this, "classroom_function_screen_sync", false);
                        stopRtspServer();
                    }
                    // A busy reply during a restart ends the restart and closes the activity.
                    if (restarting) {
                        restarting = false;
                        finish();
                    }
                }
            });
        }
        mRxManager.on("event_mirror_allow", new Action1<Object>() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void call(final Object object) {
                // On an allow event, screen-capture consent is requested again, which leads back
                // into onActivityResult.
                mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initViewData() {
        // Without a network, the RTSP service is stopped and the screen closes after 1.7 seconds.
        if (!NetUtil.isConnected(this)) {
            final Intent intent = new Intent(getApplicationContext(), RtspServerV2.class);
            stopService(intent);
            ToastUtil.showLong(this, getResources().getString(R.string.mirror_net_error));

            btnQuit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1700);
            return;
        }
        mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // Consent is requested only when no server is running, so reopening the screen during an
        // active mirror keeps that session. The shake service is stopped first when the feedback
        // switch is on.
        if (!RtspServerV2.isRunning) {
            if (TeacherApplication.isFeedbackSwitch()) {
                TeacherApplication.stopShakeService();
            }
            startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
        }


    }


    /**
     * Low tier at half size. For a 1920x1080 screen at 320 dpi: 960x540 at 160 dpi, then swapped
     * to 540x960 in portrait.
     */
    private void onLowQuality() {
        float scale = 0.5f;
        Common.DEFAULT_SCREEN_WIDTH = (int) (screenWidth * scale);


        // Odd results are bumped up by one, so both shared dimensions stay even.
        if (!Utils.isEvenNumber(Common.DEFAULT_SCREEN_WIDTH)) {
            Common.DEFAULT_SCREEN_WIDTH += 1;
        }

        Common.DEFAULT_SCREEN_HEIGHT = (int) (screenHeight * scale);

        if (!Utils.isEvenNumber(Common.DEFAULT_SCREEN_HEIGHT)) {
            Common.DEFAULT_SCREEN_HEIGHT += 1;
        }

        Common.DEFAULT_SCREEN_DPI = (int) (dpi * scale);


        tvQualityLevel.setText(getResources().getString(R.string.mirror_quality_low));

        resetWidthAndHeight();
        // Saves ordinal 2; every tier call re-saves its own tier, including the calls from
        // setMirrorSize.
        ZZSPUtil.put(MirrorActivity.this, MIRROR_QUALITY_KEY, QualityEnum.LOW.ordinal());
    }

    /**
     * Middle tier at 0.57. For 1920x1080: width 1094.4 truncates to 1094; height 615.6 truncates
     * to 615 and is bumped to 616.
     */
    private void onMiddleQuality() {
        float scale = 0.57f;
        Common.DEFAULT_SCREEN_WIDTH = (int) (screenWidth * scale);


        if (!Utils.isEvenNumber(Common.DEFAULT_SCREEN_WIDTH)) {
            Common.DEFAULT_SCREEN_WIDTH += 1;
        }

        Common.DEFAULT_SCREEN_HEIGHT = (int) (screenHeight * scale);

        if (!Utils.isEvenNumber(Common.DEFAULT_SCREEN_HEIGHT)) {
            Common.DEFAULT_SCREEN_HEIGHT += 1;
        }


        Common.DEFAULT_SCREEN_DPI = (int) (dpi * scale);

        tvQualityLevel.setText(getResources().getString(R.string.mirror_quality_middle));
        resetWidthAndHeight();
        ZZSPUtil.put(MirrorActivity.this, MIRROR_QUALITY_KEY, QualityEnum.MIDDLE.ordinal());
    }

    /**
     * High tier at 0.72. For 1920x1080 at 320 dpi: width 1382, height 777 bumped to 778, dpi 230;
     * in portrait this becomes 778x1382.
     */
    private void onHighQuality() {
        float scale = 0.72f;
        Common.DEFAULT_SCREEN_WIDTH = (int) (screenWidth * scale);


        if (!Utils.isEvenNumber(Common.DEFAULT_SCREEN_WIDTH)) {
            Common.DEFAULT_SCREEN_WIDTH += 1;
        }

        Common.DEFAULT_SCREEN_HEIGHT = (int) (screenHeight * scale);

        if (!Utils.isEvenNumber(Common.DEFAULT_SCREEN_HEIGHT)) {
            Common.DEFAULT_SCREEN_HEIGHT += 1;
        }

        Common.DEFAULT_SCREEN_DPI = (int) (dpi * scale);

        tvQualityLevel.setText(getResources().getString(R.string.mirror_quality_high));
        resetWidthAndHeight();
        ZZSPUtil.put(MirrorActivity.this, MIRROR_QUALITY_KEY, QualityEnum.HIGH.ordinal());
    }

    /**
     * Swaps the shared width and height when their shape disagrees with isVertical. Equal sides
     * are never swapped.
     */
    private void resetWidthAndHeight() {
        if ((isVertical && Common.DEFAULT_SCREEN_WIDTH > Common.DEFAULT_SCREEN_HEIGHT)
                || (!isVertical && Common.DEFAULT_SCREEN_WIDTH < Common.DEFAULT_SCREEN_HEIGHT)
                ) { // 竖屏模式 宽小于高，横屏模式 宽大于高
            int tmp = Common.DEFAULT_SCREEN_HEIGHT;
            Common.DEFAULT_SCREEN_HEIGHT = Common.DEFAULT_SCREEN_WIDTH;
            Common.DEFAULT_SCREEN_WIDTH = tmp;
        }

    }

    /**
     * Restarts the mirror with the new tier: the server is stopped, then after 3 seconds the
     * consent flow runs again from initViewData.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void restart() {
        showLoadingDialog();

        // Set before the server stops, so the stop and close events it causes do not finish the
        // activity.
        restarting = true;
        SelectScreenHelper.stopMirrorServer();
        btnHome.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
                initViewData();
            }
        }, 3000);

    }

    @SuppressLint("StaticFieldLeak")
    private void startMirror() {
        // Finds the address and port on a background thread, then sends the start request on the
        // UI thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                SelectScreenHelper.mirrorIp = NetUtil.getLocalIpAddress(MirrorActivity.this);
                int port = NetUtil.getAvailablePort(MirrorActivity.this);
                // A port of 0 means none was found, so a fixed fallback port is used.
                if (port == 0) {
                    SelectScreenHelper.mirrorPort = "2040";
                } else {
                    SelectScreenHelper.mirrorPort = String.valueOf(port);
                }
                Log.e("MirrorDebug", "####RTSP ADDR#### " + SelectScreenHelper.getRTSPAddr());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MirrorActivity.this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // commit writes synchronously, so the port is saved before the start request is
                // sent.
                editor.putString("rtsp_port", SelectScreenHelper.mirrorPort);
                editor.commit();

                SelectScreenHelper.sendStartMirror();
            }
        }.execute();


    }

    private void stopMirror() {
        Log.d("MirrorActivity","stop mirror rtsp server!!!");
        Intent intent = new Intent(getApplicationContext(), RtspServerV2.class);
        stopService(intent);

    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity result ends a pending restart.
        restarting = false;
        if (requestCode == REQUEST_MEDIA_PROJECTION) {//返回请求录屏的回调
            // Declining the capture consent closes the screen.
            if (resultCode != RESULT_OK) {
                finish();
                return;
            }

            mResultCode = resultCode;
            mResultData = data;
            // The projection from the consent result is kept and later handed to the session
            // builder.
            mMediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);

            // isSkip is false after initView, so this normally goes through the orientation
            // chooser, passing the current orientation as an extra.
            if (isSkip) {
                startMirrorService();
            } else {
                // 启动横竖屏选择界面
                Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
                int ori = mConfiguration.orientation; //获取屏幕方向
                Intent intentMirror = new Intent(this, SwitchMirrorOrientationActivity.class);
                intentMirror.putExtra("orientation", ori);
                startActivityForResult(intentMirror, RESULT_SWITCH_MIRROR_SCREEN_MODE);
            }
        } else if (requestCode == RESULT_SWITCH_MIRROR_SCREEN_MODE) {
            // 处理屏幕方向选择回调
            Object object = CacheUtils.getInstance().getACache().getAsObject(
                    "mirror_screen_mode");

            if (object != null) {
                isVertical = (boolean) object;
            } else {
                isVertical = true;
            }

            resetWidthAndHeight();

            startMirrorService();
        }
    }

    private void startMirrorService() {
        // The session is built from the kept projection, with audio encoder 0 and video encoder 1,
        // and this activity as its callback.
        SessionBuilder.getInstance().setContext(getApplicationContext())
                .setMediaProjection(mMediaProjection)
                .setAudioEncoder(0)
                .setVideoEncoder(1)
                .setCallback1(this).buildV2();


        Intent intent = new Intent(this, RtspServerV2.class);
        // The audio flag is derived from the builder's audio encoder, which is set to 0 just
        // above.
        intent.putExtra("isOpenAudio", SessionBuilder.getInstance().getAudioEncoder() != 0);
        intent.putExtra("isOverTCP", true);
        intent.putExtra("screenName", screenName);
        intent.putExtra("screenId", screenId);
        startService(intent);

        // Address and port are chosen after the service start.
        startMirror();
    }

    @SuppressLint("StaticFieldLeak")
    private void stopRtspServer() {
        // Stops the server off the UI thread, then restarts the shake service when feedback is on,
        // and closes the screen.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                TeacherApplication.stopRtspServer();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (TeacherApplication.isFeedbackSwitch()) {
                    TeacherApplication.startShakeService();
                }
                finish();
            }
        }.execute();
    }

    private void setMirrorSize() {
        int screenWidthTemp = ScreenUtil.getScreenWidth(this);
        int screenHeightTemp = ScreenUtil.getScreenHeight(this);
        dpi = ScreenUtil.getCurrentScreenDPI(this);
        // The larger dimension always becomes the width, so the tiers scale from landscape values
        // whatever the current rotation.
        if (screenWidthTemp > screenHeightTemp) {
            screenWidth = screenWidthTemp;
            screenHeight = screenHeightTemp;
        } else {
            screenWidth = screenHeightTemp;
            screenHeight = screenWidthTemp;
        }
        // Reads the saved tier, defaulting to high (ordinal 0); unknown values also fall back to
        // high.
        int quality = (Integer) ZZSPUtil.get(this, MIRROR_QUALITY_KEY, QualityEnum.HIGH.ordinal());
        switch (quality) {
            case 0:
                onHighQuality();
                break;
            case 1:
                onMiddleQuality();
                break;
            case 2:
                onLowQuality();
                break;
            default:
                onHighQuality();
                break;
        }


    }

    public void showQualityPopup() {
        int[] locationGroup = new int[2];
        btnQuality.getLocationOnScreen(locationGroup);
        // Places the popup at the button's on-screen x and 96dp above its top edge.
        popupQuality.showAtLocation(btnQuality, Gravity.NO_GRAVITY, locationGroup[0], locationGroup[1] - popupOffset);
    }

    public void hideQualityPopup() {
        // Safe to call when the popup was never shown.
        if (popupQuality != null && popupQuality.isShowing()) {
            popupQuality.dismiss();
        }
    }


    public class ScreenInfoReceiver extends BroadcastReceiver {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if ("net.torromex.screen_info".equals(action)) {
                // The info extra is read with a default of 0.
                intent.getIntExtra("info", 0);
            }
        }
    }

    @Override
    public void UmAppDataResume() {

    }

    @Override
    public void UmAppDataPause() {

    }


    private View animView;

    private void startAnimation() {
        // Slides the view up from 200 pixels below its place to its place over 500 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 200, 0);
        translateAnimation.setDuration(500);
        animView.startAnimation(translateAnimation);
    }

    @Override
    public void onBitrateUpdate(long bitrate) {

    }

    @Override
    public void onSessionError(int message, int streamType, Exception e) {

    }

    @Override
    public void onPreviewStarted() {

    }

    @Override
    public void onSessionConfigured() {

    }

    @Override
    public void onSessionStarted() {

    }

    @Override
    public void onSessionStopped() {
        // Stopping the service follows every session stop; the activity closes only when no
        // restart is in progress.
        stopMirror();
        if (!restarting) {
            finish();
        }
    }

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Cancels any earlier timer first, because a cancelled Timer or TimerTask cannot be scheduled
     * again and fresh ones are needed.
     */
    private void startTimer() {
        if (timer != null || timerTask != null) {
            stopTimer();
        }
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on a background thread, so the animation is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startAnimation();
                        }
                    });
                }
            };
        }
        if (timer != null && timerTask != null) {
            // First run after 500 ms, then every 2 seconds until stopTimer.
            timer.schedule(timerTask, 500, 2000);
        }

    }

    /**
     * Cancels and clears both, so startTimer can safely be called again.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

}
