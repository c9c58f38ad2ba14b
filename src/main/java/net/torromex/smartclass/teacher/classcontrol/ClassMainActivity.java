/*
 * Runs the teacher's in-class screen. It shows courseware pages in a ViewPager, plus a head bar
 * and bottom menu that slide away after five seconds without a touch. It also shows a QR-code
 * popup, a "more" popup, a floating barrage overlay and a badge counting student screen requests.
 * onCreate resets shared static lists, shows a waiting dialog and, one second later, creates
 * ClassMainPresenter, which drives the screen through the ClassMainView callbacks. Most view
 * fields are looked up only in init(), which runs from upData, so they are null before that call.
 * Toggles flip static LanServer flags, send the new value through LanServer.sendMsgToTeacher, and
 * mRxManager events link this screen with the others.
 */
package net.torromex.smartclass.teacher.classcontrol;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.classcontrol.adapter.CoursewareAdapter;
import net.torromex.smartclass.teacher.classcontrol.main.ClassMainModel;
import net.torromex.smartclass.teacher.classcontrol.main.module.courseware.ClassCoursewareModel;
import net.torromex.smartclass.teacher.common.StudentScreenDialogActivity;
import net.torromex.smartclass.teacher.common.dialog.EditDialog;
import net.torromex.smartclass.teacher.common.dialog.NetErrorDialog;
import net.torromex.smartclass.teacher.common.dialog.QRcodeDialog;
import net.torromex.smartclass.teacher.common.view.BarrageFloatingView;
import net.torromex.smartclass.teacher.common.view.DrawingView;
import net.torromex.smartclass.teacher.iot.ControlActivity;
import net.torromex.smartclass.teacher.mycamera.CameraActivity;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.JWStoreInfo;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCourseware;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCoursewareInfo;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.screenshot.ShakeService;
import net.torromex.smartclass.teacher.utils.DialogUtil;
import net.torromex.smartclass.teacher.utils.GroupHelper;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.RecordHelper;
import net.torromex.smartclass.teacher.utils.ScreenUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.vicescreen.SelectScreenHelper;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 教师主界面
 */

public class ClassMainActivity extends BaseActivity implements ClassMainView, View.OnClickListener {
    // 点名
    private View rollCall;
    // 课堂录制
    private View recordingView;
    // 课件反馈
    private View coursewareFeedback;
    // 设备控制
    private View rlControl;
    // 课件列表
    private ViewPager ware_vp;
    // 上台互动
    private View ontoScreen;
    private DrawingView drawingView;
    /** 批注按钮 */
    private View editBtn;
    //课件下方的头部
    private View normal_head;
    /** 菜单显示时长 */
    private static final int TIME_AUTO_HIDE_MENU = 5000;
    /** 上课中的布局 */
    private View in_class_layout;
    /** 开始上课 */
    private View classBeginsBtn;
    /** 二维码按钮 */
    private View qrBtn;
    /** 更多按钮 */
    private View moreBtn;
    /** 没有课件时的界面 */
    private View no_courseware_layout;
    /** 教师备课名 */
    private TextView titleText;
    /** 教学目标 */
    private TextView contentText;
    /** 备课章节 */
    private TextView chapterText;
    /** 底部菜单 */
    private View bottom_menu_layout;
    /**
     * These four buttons sit in the QR popup layout rather than the activity layout, so init()
     * finds them through the inflated popup view instead of findViewById.
     */
    private View add_btn;
    /**
     * dmBtn and fpBtn live in the "more" popup. A selected state on either one marks that feature
     * as switched off: setBarrage and setSecondaryScreen select them only when the matching flag
     * is false.
     */
    private View dmBtn;
    private View dsc_btn;
    private View fpBtn;
    private View pad_btn;
    private View close_btn;
    private View head_view;
    private TextView titleTV;
    /**
     * Created one second after onCreate by the delayed runnable, so it is null until then.
     * onDestroy checks for null because the activity can be destroyed before that runnable fires.
     */
    private ClassMainPresenter mClassMainPresenter;
    private PopupWindow menuPopupWindow;
    /**
     * The 130 here is overwritten in onCreate with 70dp converted to pixels. hideMenu uses it as
     * the distance the head slides up and the bottom menu slides down.
     */
    private int menuHeight = 130;
    private Context mContext;
    private TextView recording_text;
    private EditDialog exitDialog;
    private EditDialog endTestDialog;
    private EditDialog autoSceneTipsDialog;
    private QRcodeDialog qRcodeDialog;
    private PopupWindow morePopupWindow;
    /**
     * Used only for the delayed presenter creation. onDestroy clears its queue so the presenter is
     * never created after the activity has gone.
     */
    private Handler mHandler = new Handler();
    /**
     * startTimer builds a new Timer and TimerTask every time, because a cancelled Timer cannot
     * schedule again and a TimerTask can be scheduled only once.
     */
    private Timer timer;
    private TimerTask timerHideMenu;

    // 课件adapter
    private CoursewareAdapter mAdapter;

    private View recording_icon;
    private NetErrorDialog mNetErrorDialog;
    /**
     * True only between registerReceiver in upData and unregisterReceiver in onDestroy, so
     * onDestroy never unregisters a receiver that was never registered.
     */
    private boolean mNetWorkReceiverRegistered = false;
    private BroadcastReceiver mNetWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // checkNetWork posts only the disconnected state (0). A connected result posts
            // nothing, so this receiver never hides the network error dialog by itself.
            checkNetWork();
        }
    };

    // 申请同屏按钮
    private View apply_screen_btn;
    // 申请同屏布局
    private View apply_screen_layout;
    // 申请同屏数
    private TextView applyScreenNum;
    /**
     * Request count seen by the previous initPoll pass. Comparing against it makes the badge
     * bounce only when the count changes, not on every 500 ms tick.
     */
    private int screenNum = 0;

    // 调用摄像头弹窗
    private DialogUtil cameraDialog;

    /**
     * Shared by the four QR popup buttons as press feedback: the button grows to 115% on touch
     * down and shrinks back on touch up, each over 200 ms with overshoot.
     */
    private View.OnTouchListener qrBtnOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if ( event.getAction() == MotionEvent.ACTION_DOWN) {
                AnimatorSet scale = new AnimatorSet();
                scale.playTogether(
                        ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.15f),
                        ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.15f)
                );
                scale.setInterpolator(new OvershootInterpolator());
                scale.setDuration(200);
                scale.start();
            }
            if ( event.getAction() == MotionEvent.ACTION_UP) {
                AnimatorSet scale = new AnimatorSet();
                scale.playTogether(
                        ObjectAnimator.ofFloat(v, "scaleX", 1.15f, 1f),
                        ObjectAnimator.ofFloat(v, "scaleY", 1.15f, 1f)
                );
                scale.setInterpolator(new OvershootInterpolator());
                scale.setDuration(200);
                scale.start();
            }
            // Returning false leaves the event unconsumed, so the same buttons' click listeners in
            // onClick still fire.
            return false;
        }
    };

    /**
     * True while the head and bottom menu are on screen. It starts true because neither view is
     * translated at first; hideMenu and showMenu flip it and skip their work when it already
     * matches.
     */
    private boolean isShowMenu = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake for as long as this window is visible, since the screen has to
        // stay on through a lesson.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        mContext = this;

        // Replaces the default with 70dp in device pixels so the slide distance matches the menu
        // size across screen densities.
        menuHeight = ScreenUtil.dip2px(mContext, 70);
        setContentView(R.layout.activity_class_main);
        setImmerseLayout(findViewById(R.id.head_view));
        // The poll lists are static and created lazily so later code such as initPoll can call
        // size() without null checks. Existing lists from an earlier screen are kept as they are.
        if(ClassMainModel.studentPollInfoList == null){
            ClassMainModel.studentPollInfoList = new ArrayList<>();
        }
        if(ClassMainModel.studentPollInfoHistoryList == null){
            ClassMainModel.studentPollInfoHistoryList = new ArrayList<>();
        }
        if(ClassCoursewareModel.waresStateList == null){
            ClassCoursewareModel.waresStateList = new ArrayList<>();
        }
        // The courseware state list is emptied on every create, so per-page state from an earlier
        // session does not reach this one.
        ClassCoursewareModel.waresStateList.clear();
        // Prepares the recording helper singleton. onDestroy calls its clear(), and
        // setRecordingViewState reads its state.
        RecordHelper.getInstance().init();

        // The waiting dialog covers the one-second delay. The presenter is built on the main
        // thread inside the runnable, then intoClassRoom starts loading and the dialog is hidden.
        showWaittingDialog();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // getIntent() is passed so the presenter reads the class parameters this activity
                // was started with.
                mClassMainPresenter = new ClassMainPresenter(mContext, getIntent(), ClassMainActivity.this);
                mClassMainPresenter.intoClassRoom();
                hideWaitingDialog();
            }
        }, 1000);

        recording_icon = findViewById(R.id.recording_icon);
        recording_text = (TextView)findViewById(R.id.recording_text);

        // 判断是否开启摇一摇反馈
        if (TeacherApplication.isFeedbackSwitch()) {
            // 添加摇一摇服务
            addShakeService();
        }
        // The recording entry is hidden when the class has no recording support. init() applies
        // the same rule again to recordingView after the views are looked up.
        if(!LanServer.hasRecord){
            if(findViewById(R.id.recording) != null) {
                findViewById(R.id.recording).setVisibility(View.GONE);
            }
        }

        // Any status other than "ready" means a class already started, so the start button is
        // relabelled to "continue class".
        if(!LanServer.classInitStatus.equals("ready")){
            TextView btn = (TextView) findViewById(R.id.class_begins_btn);
            btn.setText("继续上课");
        }

        // Sent on every create so this device joins the vice-screen group. onDestroy leaves it
        // through GroupHelper.cancelGroup.
        LanServer.getInstance().sendMsgJoinViceGroup();
    }

    @Override
    protected void onPause() {
        // Stops the auto-hide countdown while the activity is in the background. onResume starts a
        // fresh five-second countdown.
        super.onPause();
        //取消隐藏菜单定时
        stopTimer();

    }

    /**
     * 添加课件数据
     */
    @Override
    public void upData(JWTeacherCourseware result) {
        // The order matters: init() looks up the views and wires their listeners, and every later
        // line here uses those fields. createFloatView then adds the barrage overlay and initPoll
        // starts the 500 ms badge refresh.
        init();
        createFloatView();
        initPoll();
        // The connectivity receiver is registered here rather than in onCreate, so network events
        // only reach a screen whose views already exist.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.setPriority(Integer.MAX_VALUE);
        mContext.registerReceiver(mNetWorkReceiver, intentFilter);
        mNetWorkReceiverRegistered = true;
        // With no courseware, the chapter, title and teaching goal are shown as text and the
        // annotate button is hidden. Taps on that layout or the scrollable goal text toggle the
        // menus, since no pager page receives them.
        if (!result.hasCourseWare) {
            no_courseware_layout.setVisibility(View.VISIBLE);
            normal_head.setVisibility(View.GONE);
            chapterText.setText(result.level1Name);
            titleText.setText(result.level2Name);
            contentText.setText(result.teachingTarget);
            contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
            editMode(false);

            // The layout and the content text each get a listener because the scrolling TextView
            // handles its own touches and would not pass them to the layout.
            no_courseware_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMenu();
                }
            });
            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMenu();
                }
            });

        } else {
            // A null list leaves the pager without an adapter, so no pages are shown.
            if (result.list != null) {
                no_courseware_layout.setVisibility(View.GONE);
                mAdapter = new CoursewareAdapter(mContext, result.list, new CoursewareAdapter.OnClickListener() {
                    @Override
                    public void onClick() {
                        toggleMenu();
                    }
                }, result.pptAddress,result.fCode);
                ware_vp.setAdapter(mAdapter);
                // Only the first page's sourceType is checked here: when it is 3 the annotate
                // button is shown. Other pages leave it hidden until editMode(true) is called.
                if (result.list.get(0).sourceType == 3) {
                    editMode(true);
                }
               }
        }
        // Brings the recording label in line with RecordHelper's current state once the courseware
        // has loaded.
        setRecordingViewState();

        //判断是否开启摇一摇反馈
        if (TeacherApplication.isFeedbackSwitch()) {
            //添加摇一摇服务
            addShakeService();
        }
    }

    @Override
    public void editMode(boolean open) {
        if (open) {
            editBtn.setVisibility(View.VISIBLE);
        } else {
            editBtn.setVisibility(View.GONE);
        }
    }

    public ViewPager getWareVp() {
        return ware_vp;
    }

    /**
     * Every touch down anywhere on the screen passes through here before reaching any view, so
     * touching the screen keeps the menus visible.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While the menus show, each touch down restarts the full five-second countdown,
                // because startTimer cancels the pending task first. While the menus are hidden,
                // touches do not schedule anything.
                if (isShowMenu) {
                    startTimer();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called from upData. Besides looking up views, it registers the event-bus handlers and builds
     * both popups, so upData must run before any click handler or presenter callback that uses
     * these fields.
     */
    private void init() {
        // 初始化
        titleTV = (TextView) findViewById(R.id.tv_title);
        coursewareFeedback = findViewById(R.id.courseware_feedback);
        drawingView = (DrawingView) findViewById(R.id.drawingView);
        ontoScreen = findViewById(R.id.onto_screen);
        rollCall = findViewById(R.id.roll_call);
        recordingView = findViewById(R.id.recording);
        rlControl = findViewById(R.id.rl_control);
        ware_vp = (ViewPager) findViewById(R.id.ware_vp);

        in_class_layout = findViewById(R.id.in_class_layout);
        classBeginsBtn = findViewById(R.id.class_begins_btn);
        editBtn = findViewById(R.id.edit_btn);
        qrBtn = findViewById(R.id.qr_btn);
        moreBtn = findViewById(R.id.more_btn); // 更多按钮
        no_courseware_layout = findViewById(R.id.no_courseware_layout);
        no_courseware_layout.setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.title_text);
        contentText = (TextView) findViewById(R.id.content_text);
        chapterText = (TextView) findViewById(R.id.chapter_text);
        bottom_menu_layout = findViewById(R.id.bottom_menu_layout);
        applyScreenNum = (TextView) findViewById(R.id.apply_screen_num);
        apply_screen_btn = findViewById(R.id.apply_screen_btn);
        head_view = findViewById(R.id.head_view);
        apply_screen_layout = findViewById((R.id.apply_screen_layout));
        // The screen-request badge starts hidden. initPoll shows it once at least one request is
        // in the list.
        apply_screen_layout.setVisibility(View.GONE);//初始化隐藏
        normal_head = findViewById(R.id.normal_head);
        // 点击事件
        coursewareFeedback.setOnClickListener(this);
        ontoScreen.setOnClickListener(this);
        rollCall.setOnClickListener(this);
        recordingView.setOnClickListener(this);
        rlControl.setOnClickListener(this);
        editBtn.setOnClickListener(this);
        qrBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this); // 更多按钮
        classBeginsBtn.setOnClickListener(this);
        apply_screen_btn.setOnClickListener(this);

        // Hidden by default; upData calls editMode(true) when the first courseware page has
        // sourceType 3.
        editBtn.setVisibility(View.GONE);

        if(!LanServer.hasRecord){
            recordingView.setVisibility(View.GONE);
        }

        // Only onPageSelected does any work; the scroll callbacks are left empty because the
        // listener interface requires them.
        ware_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selected page is passed to the presenter, which checks the state of that
                // courseware item.
                mClassMainPresenter.checkWareState(position);
                // A pending scene action runs only when both the scene flag and the auto-scene
                // option are set. Either way the flag is cleared on the next line, so it is used
                // up by one page change.
                if (LanServer.sceneExe && LanServer.autoSceneMessageOpen) {
                    mClassMainPresenter.sceneExe(0);
                }
                LanServer.sceneExe = false;
                // Leaving a page always exits video full screen, on the presenter and in its flag,
                // so the next page does not open in full screen.
                if (mClassMainPresenter.isFullScreen) {
                    mClassMainPresenter.fullScreenExe(false);
                    mClassMainPresenter.isFullScreen = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The payload must be a boxed Long snapshot content id. The presenter then jumps to the
        // page holding that content, with both boolean options false.
        mRxManager.on("event_ware_feedback", new Action1<Object>() {
            @Override
            public void call(Object o) {
                long snapshotContentId = (long) o;
                mClassMainPresenter.goPage(snapshotContentId,false,false);
            }
        });

        // A payload of 0 means disconnected and shows the error dialog. Any other integer hides
        // it.
        mRxManager.on("event_connect_state", new Action1<Object>() {
            @Override
            public void call(Object o) {
                int state = (int) o;
                if (state == 0) {
                    showNetErrorDialog();
                } else {
                    hideNetErrorDialog();
                }
            }
        });

        // Shows or hides the secondary-screen button in the "more" popup from the current
        // LanServer flag whenever another part of the app posts a change.
        mRxManager.on("event_secondary_screen_change", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (LanServer.haveSecondaryScreen) {
                    fpBtn.setVisibility(View.VISIBLE);
                } else {
                    fpBtn.setVisibility(View.GONE);
                }
            }
        });

        // Closes the QR popup and the QR dialog and clears the QR button's selected look. The
        // popup's dismiss listener also sends show=false and restarts the countdown.
        mRxManager.on("event_close_all_ppw", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (menuPopupWindow != null) {
                    menuPopupWindow.dismiss();
                    qrBtn.setSelected(false);
                }
                if (qRcodeDialog != null) {
                    qRcodeDialog.dismiss();
                }
            }
        });
        mRxManager.on("event_recording_change", new Action1<Object>() {
            @Override
            public void call(Object o) {
                setRecordingViewState();
            }
        });

        // Only the screen-sync function type opens a function screen from here. Other type strings
        // are ignored.
        mRxManager.on("vicescreen_select_type", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o.toString().equals("classroom_function_screen_sync")) {
                    SelectScreenHelper.jumpToFunctionActivity(ClassMainActivity.this, o.toString());
                }
            }
        });

        // 二维码Popup
        View ppview = LayoutInflater.from(this).inflate(
                R.layout.qr_ppw_layout, null);
        // Both measure specs are 0, which is UNSPECIFIED, so the popup content measures to its
        // natural wrap-content size.
        ppview.measure(0, 0);
        menuPopupWindow = new PopupWindow(ppview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        menuPopupWindow.setOutsideTouchable(true);
        menuPopupWindow.setFocusable(true);
        // A non-null background lets touches outside the popup dismiss it on older Android
        // versions, together with outside-touchable and focusable.
        menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Every way the QR popup can close ends here: the other devices are told to hide the QR
        // code, the button is deselected, and the countdown paused by showQRView is restarted.
        menuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Map<String, Boolean> dataMap = new HashMap<>();
                dataMap.put("show", false);
                LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SHOW_QR_CODE, dataMap);
                qrBtn.setSelected(false);
                startTimer();
            }
        });

        //更多
        View moreView = LayoutInflater.from(this).inflate(
                R.layout.layout_popup_screen, null);
        morePopupWindow = new PopupWindow(moreView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        morePopupWindow.setOutsideTouchable(true);
        morePopupWindow.setFocusable(true);
        morePopupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Closing the "more" popup deselects its button and restarts the countdown that
        // showMoreLayout paused.
        morePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moreBtn.setSelected(false);
                startTimer();
            }
        });


        // The four QR controls come from ppview and the two toggles from moreView, matching the
        // layouts they were inflated from.
        add_btn = ppview.findViewById(R.id.add_btn);
        dsc_btn = ppview.findViewById(R.id.dsc_btn);
        pad_btn = ppview.findViewById(R.id.pad_btn);
        close_btn = ppview.findViewById(R.id.close_btn);
        dmBtn = moreView.findViewById(R.id.dm_btn);
        fpBtn = moreView.findViewById(R.id.switch_fp);
        // The secondary-screen toggle starts hidden when no secondary screen is known. The
        // event_secondary_screen_change handler shows it later if one appears.
        if (LanServer.haveSecondaryScreen == false) {
            fpBtn.setVisibility(View.GONE);
        }
        dmBtn.setOnClickListener(this);
        fpBtn.setOnClickListener(this);
        add_btn.setOnClickListener(this);
        dsc_btn.setOnClickListener(this);
        pad_btn.setOnClickListener(this);
        close_btn.setOnClickListener(this);
        // Only the QR popup buttons get the press-scale feedback. The "more" popup buttons do not.
        add_btn.setOnTouchListener(qrBtnOnTouchListener);
        dsc_btn.setOnTouchListener(qrBtnOnTouchListener);
        pad_btn.setOnTouchListener(qrBtnOnTouchListener);
        close_btn.setOnTouchListener(qrBtnOnTouchListener);
    }

    /**
     * Refreshes the screen-request badge and then reposts itself every 500 ms, so it works as an
     * endless poll of the static list. Example: a count going 0→2 shows the layout, bounces it
     * because 2 differs from 0, shows "2" and stores 2. The next tick sees 2 again and only
     * rewrites the text.
     */
    private void initPoll() {

        // applyScreenNum is null until init() runs. A call before then does nothing and does not
        // start the polling loop.
        if (applyScreenNum != null) {
            if (ClassMainModel.studentPollInfoList.size() <= 0) {
                apply_screen_layout.setVisibility(View.GONE);
            } else {
                apply_screen_layout.setVisibility(View.VISIBLE);
                // The bounce plays only when the count has changed since the previous pass,
                // including the first time it becomes non-zero.
                if(ClassMainModel.studentPollInfoList.size() != screenNum) {
                    AnimatorSet scale = new AnimatorSet();
                    scale.playTogether(
                            ObjectAnimator.ofFloat(apply_screen_layout, "scaleX", 0.1f, 1f),
                            ObjectAnimator.ofFloat(apply_screen_layout, "scaleY", 0.1f, 1f)
                    );
                    scale.setInterpolator(new BounceInterpolator());
                    scale.setDuration(450);
                    scale.start();
                }
                applyScreenNum.setText("" + ClassMainModel.studentPollInfoList.size());
            }
            // Stored on every pass, even when the list is empty, so a 0→1 change later still
            // triggers the bounce.
            screenNum = ClassMainModel.studentPollInfoList.size();
            // Posting on the badge view keeps the loop on the main thread, next to the UI changes
            // it makes.
            applyScreenNum.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initPoll();
                }
            },500);
        }
    }

    /**
     * With show=true, the menus are brought back first if hidden. The popup then opens after 300
     * ms, longer than the 200 ms slide, so it anchors under the QR button at its final position.
     * show=false closes the popup and the larger QR dialog.
     */
    @Override
    public void showQRView(boolean show) {
        // 显示或隐藏二维码菜单
        if (show) {
            // When the menus are hidden, the QR button is still shifted off screen, so opening the
            // popup at once would anchor it in the wrong place.
            if (!isShowMenu) {
                showMenu();
                qrBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        menuPopupWindow.showAsDropDown(qrBtn);
                        qrBtn.setSelected(true);
                    }
                }, 300);
            } else {
                // The "more" popup is closed first so the two popups never show together. This is
                // checked only on the path where the menus are already visible.
                if (morePopupWindow != null && morePopupWindow.isShowing()) {
                    morePopupWindow.dismiss();
                }
                menuPopupWindow.showAsDropDown(qrBtn);
                qrBtn.setSelected(true);
            }
            // Pauses the auto-hide countdown so the menus cannot slide away from under the open
            // popup. The popup's dismiss listener starts it again.
            stopTimer();
        } else {
            // dismiss() also runs the popup's dismiss listener, which sends show=false to the
            // other devices and restarts the countdown.
            menuPopupWindow.dismiss();
            qrBtn.setSelected(false);
            if (qRcodeDialog != null && qRcodeDialog.isShowing()) {
                qRcodeDialog.dismiss();
            }
        }
    }

    /**
     * Opens the "more" popup under its button and pauses the auto-hide countdown until the popup's
     * dismiss listener restarts it.
     */
    public void showMoreLayout() {
        morePopupWindow.showAsDropDown(moreBtn);
        moreBtn.setSelected(true);
        stopTimer();
    }

    @Override
    public void hideMore() {
        if (morePopupWindow != null && morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        }
    }

    /** 显示二维码 */
    private void showQRCode() {
        // Tells the other devices to show the QR code first, then opens the local popup through
        // the same path the presenter uses.
        Map<String, Boolean> dataMap = new HashMap<>();
        dataMap.put("show", true);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SHOW_QR_CODE, dataMap);
        showQRView(true);
    }

    /** 展示二维码弹窗 */
    private void showQRCodeView() {
        // The dialog is built once and reused on later taps of the pad button.
        if (qRcodeDialog == null) {
            qRcodeDialog = new QRcodeDialog(mContext);
        }
        qRcodeDialog.show();
    }


    @Override
    protected void onDestroy() {
        // Teardown order: announce the exit, drop the pending presenter creation, stop the
        // presenter's receiving, remove the overlay, unregister the receiver, then leave the
        // group, clear recording state and stop the countdown.
        mRxManager.post("event_exit_synchro", "");
        // Passing null removes every pending runnable, including the delayed presenter creation,
        // if the activity closes within its first second.
        mHandler.removeCallbacksAndMessages(null);
        if (mClassMainPresenter != null) {
            mClassMainPresenter.receiveOff();
        }
        // The overlay was added through the application's WindowManager, so it is not tied to this
        // activity's window and must be removed here explicitly.
        if(mBarrageFloatingView!=null) {
            mBarrageFloatingView.onBarrageDestroy();
            mBarrageFloatingView.destroyDrawingCache();
            mBarrageWindowManager.removeView(mBarrageFloatingView);
        }

        // The receiver is registered only in upData, so it is unregistered only if that ran.
        if (mNetWorkReceiverRegistered) {
            mContext.unregisterReceiver(mNetWorkReceiver);
            mNetWorkReceiverRegistered = false;
        }
        GroupHelper.cancelGroup();
        RecordHelper.getInstance().clear();
        stopTimer();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Other screens listen for this event. The recording label is refreshed because recording
        // may have been switched on elsewhere while this screen was paused.
        mRxManager.post("activity_onresume", "");
        setRecordingViewState();
        // Restarts the countdown even if the menus are hidden; hideMenu then does nothing when the
        // task fires.
        startTimer();

        super.onResume();
    }

    /**
     * Makes the overlay match LanServer.barrageMessageOpen. isTips decides whether a toast reports
     * the change. Without an overlay, which is the case until upData has run, nothing happens.
     */
    @Override
    public void setBarrage(boolean isTips) {
        if (mBarrageFloatingView != null) {
            if (LanServer.barrageMessageOpen) {
                dmBtn.setSelected(false);
                if (isTips) {
                    ToastUtil.showShort(mContext, "开启学生弹幕");
                }
                mBarrageFloatingView.showScreen();
                mBarrageFloatingView.setVisibility(View.VISIBLE);

            } else{
                if (isTips) {
                    ToastUtil.showShort(mContext, "关闭学生弹幕");
                }
                mBarrageFloatingView.hideScreen();
                mBarrageFloatingView.setVisibility(View.GONE);
                dmBtn.setSelected(true);
            }

        }
    }

    @Override
    public void setSynch(boolean isTips) {
    }

    /**
     * Makes the secondary-screen button match the LanServer flag. isTips adds a toast. A selected
     * button means projection is off.
     */
    @Override
    public void setSecondaryScreen(boolean isTips) {
        if (LanServer.isOpenSecondaryScreen) {
            if (isTips) {
                ToastUtil.showShort(mContext, "开启副屏幕投屏功能");
            }
            fpBtn.setSelected(false);
        } else {
            if (isTips) {
                ToastUtil.showShort(mContext, "关闭副屏幕投屏功能");
            }
            fpBtn.setSelected(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the stored fields. Roll call alone is matched by
        // its id. The camera and recording entries do nothing until LanServer confirms that class
        // has started.
        if (view == ontoScreen) {
            if (LanServer.getInstance().checkStartClass()) {
                if (ScreenUtil.isCameraUseable()) {
                    Intent intent = new Intent(this, CameraActivity.class);
                    startActivity(intent);
                } else {
                    // The camera warning dialog is built once with a single confirm button that
                    // just closes it, then reused on later failures.
                    if (cameraDialog == null) {
                        cameraDialog = new DialogUtil(mContext);
                        cameraDialog.setTitleEnable(true);
                        cameraDialog.setTitle("提示");
                        cameraDialog.setMessage("无法获取摄像头数据，请检查是否已经打开摄像头权限。",true);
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
        } else if (view == coursewareFeedback) {
            doGoTOActivity(CoursewareFeedbackActivity.class);
        } else if (view.getId() == R.id.roll_call) {
            Intent intent = new Intent(this, RollCallActivity.class);
            startActivity(intent);
        } else if (view == recordingView) {
            if (LanServer.getInstance().checkStartClass()) {
                doGoTOActivity(RecordingActivity.class);
            }
        } else if (view == rlControl) {
            doGoTOActivity(ControlActivity.class);
        } else if (view == editBtn) {
            if (LanServer.getInstance().checkStartClass()) {
                mClassMainPresenter.sendIntoAnnotate(ware_vp.getCurrentItem());
            }
        } else if (view == classBeginsBtn) {
            startClass();
        } else if (view == qrBtn) {
            showQRCode();
        } else if (view == moreBtn) {
            showMoreLayout();
        } else if (view == dmBtn) {
            changeOpenBarrage();
        } else if (view == fpBtn) {
            changeOpenScreen();
        } else if (view == add_btn) {
            scale(1);
        } else if (view == dsc_btn) {
            scale(0);
        } else if (view == pad_btn) {
            showQRCodeView();
        } else if (view == close_btn) {
            showQRView(false);
        } else if (view == apply_screen_btn) {
            //申请同屏
            Intent intent = new Intent(mContext, StudentScreenDialogActivity.class);
            // NEW_TASK is set because the activity is started through the stored context. The
            // blank transition animation makes the request screen appear without a slide.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            overridePendingTransition(R.anim.activity_null, R.anim.activity_null);
        }
    }

    /**
     * The shared flag is flipped first, so the message and the button state both reflect the new
     * value. Example: false becomes true, {"open": true} is sent, a toast appears and fpBtn is
     * deselected.
     */
    private void changeOpenScreen() {
        // This flag is static on LanServer, so other screens see the change immediately.
        LanServer.isOpenSecondaryScreen = !LanServer.isOpenSecondaryScreen;//true开启
        Map<String, Boolean> dataMap = new HashMap<>();
        if (LanServer.isOpenSecondaryScreen) {
            //开启
            dataMap.put("open", true);
        } else {
            //关闭
            dataMap.put("open", false);
        }
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SWITCH_SECONDARY_SCREEN, dataMap);
        setSecondaryScreen(true);
    }

    /**
     * Same pattern for the barrage: flip LanServer.barrageMessageOpen, send the new value, then
     * let setBarrage update the overlay, the button and the toast.
     */
    private void changeOpenBarrage() {
        LanServer.barrageMessageOpen = !LanServer.barrageMessageOpen;//true开启
        Map<String, Boolean> dataMap = new HashMap<>();
        if (LanServer.barrageMessageOpen) {
            //开启
            dataMap.put("open", true);
        }else {
            //关闭
            dataMap.put("open", false);
        }
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SWITCH_BARRAGE, dataMap);
        setBarrage(true);
    }

    @Override
    public void beginClass() {
        // Guarded by the layout's visibility so repeated calls do not redo the switch. Only the
        // first call marks the class as started and swaps the start button for the in-class
        // controls.
        if (in_class_layout.getVisibility() != View.VISIBLE) {
            LanServer.isInClass = true;
            in_class_layout.setVisibility(View.VISIBLE);
            moreBtn.setVisibility(View.VISIBLE);
            classBeginsBtn.setVisibility(View.GONE);
            ((TextView) classBeginsBtn).setText("继续上课");
            titleTV.setText("正在上课");
        }
        // 显示弹幕
        if (mBarrageFloatingView != null) {
            // Runs on every call, outside the visibility guard, so the overlay is shown again even
            // when the class had already started.
            mBarrageFloatingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开始上课点击事件
     */
    private void startClass() {
        // The start request carries the snapshot content id of the page now shown. The screen
        // switches only after checkClassStatus, 1500 ms later, reads status 1 from the server.
        int index = ware_vp.getCurrentItem();
        long snid = mClassMainPresenter.getsnId(index);

        Map<String, Long> dataMap = new HashMap<>();
        dataMap.put("snapshotContentId", snid);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_START_CLASS, dataMap);
        // The 1500 ms delay gives the start message time to take effect before the store status is
        // queried.
        ware_vp.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkClassStatus();
            }
        }, 1500);
    }

    /**
     * Runs once the server reports the class started. It registers the presenter's listeners,
     * switches the layout, may offer recording once, and on the first page sends a page-tap for
     * its snapshot id after 500 ms.
     */
    public void changeToClassStart(){
        int index = ware_vp.getCurrentItem();
        final long snid = mClassMainPresenter.getsnId(index);
        // snid is captured before any of this so the delayed page-tap message still refers to the
        // page that was current when class started.
        mClassMainPresenter.addListener();

        beginClass();

        // The recording prompt needs all of these: the presenter's isStartClass flag false,
        // recording supported, recorder idle (state 0), and the prompt not yet shown.
        if (!mClassMainPresenter.isStartClass && LanServer.hasRecord && RecordHelper.getInstance().getRecordState() == 0
                && LanServer.isShowRecordTips) {
            // Cleared before the dialog opens, so the prompt appears at most once whether the
            // teacher accepts or not.
            LanServer.isShowRecordTips = false;
            //弹窗
            final EditDialog dialog = new EditDialog();
            dialog.setGravity(Gravity.CENTER);
            dialog.setBtnConfirmColor(R.color.common_button_default);
            dialog.setConfirmText("开启");
            dialog.setCancleText("不开启");
            dialog.setListener(new EditDialog.DialogListener() {
                @Override
                public void click() {
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("state", "1");
                    LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_RECORD_CLASS, dataMap);
                    // Accepting sends state "1" and sets the same local state. The posted event
                    // reaches the handler from init(), which refreshes the label to "recording".
                    RecordHelper.getInstance().setRecordState(1);
                    mRxManager.post("event_recording_change", "state");
                    dialog.dismiss();
                }
            });
            dialog.setTipContent("是否开启课堂教学视频录制？");
            dialog.show(getSupportFragmentManager(), "recorddialog");
        }

        // Only the first page gets this explicit page-tap. Later pages are not sent one from here.
        if (index == 0) {
           titleTV.postDelayed(new Runnable() {
               @Override
               public void run() {
                   Map<String, Long> dataMap = new HashMap<>();
                   dataMap.put("snapshotContentId", snid);
                   LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_PAGE_TAP, dataMap);
               }
           }, 500);
        }
    }

    @Override
    public void showDialog(final int position, final int lastPosition) {
        // The end-test dialog is built once. Its confirm and cancel buttons are set not to close
        // it automatically, so the listener closes it itself.
        if (endTestDialog == null) {
            endTestDialog = new EditDialog();
            endTestDialog.setGravity(Gravity.CENTER);
            endTestDialog.setBtnCancleColor(R.color.common_button_default);
            endTestDialog.setTipContent("该操作将结束本次测验\n" +
                    "确定结束么？");
            endTestDialog.setClickUnHide();
        }

        // The listener is replaced on every call so the button handler sees this call's position
        // and lastPosition. Button 1 lets the presenter handle ending the test; any other button
        // sets notMovePage and snaps the pager back to lastPosition with animation.
        endTestDialog.setListenerTow(new EditDialog.DialogListenerTow() {
            @Override
            public void click(int btn) {
                endTestDialog.dismiss();
                int backpos = lastPosition;
                mClassMainPresenter.setLastPosition(position);
                if (btn == 1) {
                    mClassMainPresenter.dialogChose(backpos, position);
                } else {
                    // notMovePage is set before the pager moves back, so the presenter can tell
                    // this move apart from a page change made by the teacher.
                    mClassMainPresenter.notMovePage = true;
                    showWarePage(backpos, true);
                }
            }
        });
        endTestDialog.show(getSupportFragmentManager(), "endTestDialog");
    }

    @Override
    public void hideDialog() {
        // Only a dialog that exists and whose fragment is not hidden is dismissed. showWarePage
        // calls this after every page move.
        if (endTestDialog != null && !endTestDialog.isHidden()) {
            endTestDialog.dismiss();
        }
    }

    @Override
    public void setControlEntry(boolean value) {
        // The control entry is looked up by id each time, so this works even before init() has
        // stored rlControl.
        if(findViewById(R.id.rl_control) != null) {
            if (value) {
                findViewById(R.id.rl_control).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.rl_control).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void gotoExamActivity(JWTeacherCoursewareInfo info) {
        Intent intent = new Intent(this, ExamDetailActivity.class);
        intent.putExtra("teacherCoursewareInfo", info);
        startActivity(intent);
    }

    @Override
    public void showWarePage(int page, boolean anim) {
        // Closing the end-test dialog after every move means a presenter-driven page change cannot
        // leave it open on top.
        ware_vp.setCurrentItem(page, anim);
        hideDialog();
    }

    @Override
    public void exitClass() {
        // Reverses beginClass's layout changes. classBeginsBtn keeps the "continue class" label
        // beginClass gave it.
        in_class_layout.setVisibility(View.GONE);
        moreBtn.setVisibility(View.GONE);
        classBeginsBtn.setVisibility(View.VISIBLE);
        titleTV.setText("准备上课");
    }

    @Override
    public void sendBarrage(String content, int colorType) {
        if(mBarrageFloatingView != null) {
            mBarrageFloatingView.sendMessage(content, colorType);
        }
    }

    @Override
    public void hideMenu() {
        // Does nothing when the menus are already hidden. Otherwise the head slides up and the
        // bottom menu slides down by menuHeight over 200 ms. Example: with menuHeight 140 px, they
        // move to -140 and +140.
        if (isShowMenu) {
            isShowMenu = false;
            AnimatorSet translationIn = new AnimatorSet();
            translationIn.playTogether(
                    ObjectAnimator.ofFloat(head_view, "translationY", -menuHeight),
                    ObjectAnimator.ofFloat(bottom_menu_layout, "translationY", menuHeight)
            );
            translationIn.setInterpolator(new DecelerateInterpolator());
            translationIn.setDuration(200);
            translationIn.start();
            // On KitKat and later the status bar is also hidden; showMenu clears the same flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setFullScreen();
            }
            stopTimer();
        }
    }

    @Override
    public void showMenu() {
        // Does nothing when the menus already show. Otherwise both views slide back to zero, full
        // screen is cleared and a fresh countdown starts.
        if (!isShowMenu) {
            isShowMenu = true;
            AnimatorSet translationIn = new AnimatorSet();
            translationIn.playTogether(
                    ObjectAnimator.ofFloat(head_view, "translationY", 0f),
                    ObjectAnimator.ofFloat(bottom_menu_layout, "translationY", 0f));
            translationIn.setInterpolator(new DecelerateInterpolator());
            translationIn.setDuration(200);
            translationIn.start();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                clearFullScreen();
            }
            startTimer();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it opens the exit confirmation instead of closing the screen.
        // Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitDialog == null) {
                exitDialog = new EditDialog();
                exitDialog.setGravity(Gravity.CENTER);
                exitDialog.setBtnCancleColor(R.color.common_button_default);
                exitDialog.setListener(new EditDialog.DialogListener() {
                    @Override
                    public void click() {
                        // Confirming clears LanServer's state and stops the shake service before
                        // finishing. The rest of the teardown follows in onDestroy.
                        LanServer.clean();
                        removeShakeService();
                        finish();
                    }
                });
                exitDialog.setTipContent("您确定退出" + getResources().getString(R.string.app_name) + "吗？");
            }
            // The same dialog instance is reused, so its listener and text are set only the first
            // time.
            exitDialog.show(getSupportFragmentManager(), "exitDialog");
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 弹幕视图
     */
    WindowManager mBarrageWindowManager;
    /**
     * The overlay's window parameters, built in createFloatView and kept with the window manager
     * that onDestroy uses to remove the view.
     */
    WindowManager.LayoutParams wmBarrageParams;
    private BarrageFloatingView mBarrageFloatingView;

    /**
     * 创建浮动弹幕
     */

    private void createFloatView() {
        // The overlay is attached through the application's window service, so it sits above the
        // activity as a separate window rather than inside its view tree.
        mBarrageWindowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // 设置LayoutParams(全局变量）相关参数
        wmBarrageParams = new WindowManager.LayoutParams();
        String packname = mContext.getPackageName();
        PackageManager pm = mContext.getPackageManager();
        // The system-alert window type is used only when the package holds SYSTEM_ALERT_WINDOW.
        // Otherwise the toast window type is used.
        boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.SYSTEM_ALERT_WINDOW", packname));
        if (permission) {
            wmBarrageParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            wmBarrageParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        wmBarrageParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        // Not focusable, not touch-modal and not touchable: barrage text floats over the lesson
        // while every touch and key still reaches the activity underneath.
        wmBarrageParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        // 悬浮窗口置于顶部
        wmBarrageParams.gravity = Gravity.TOP;

        // 设置悬浮窗口长宽数据
        wmBarrageParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmBarrageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 初始化弹幕视图
        mBarrageFloatingView = new BarrageFloatingView(mContext);
        // Created and added once per upData call. onDestroy removes it, as long as this field is
        // set.
        mBarrageWindowManager.addView(mBarrageFloatingView, wmBarrageParams); // 创建View
    }


    private void showNetErrorDialog() {
        if (mNetErrorDialog == null) {
            mNetErrorDialog = new NetErrorDialog(mContext);
        }
        mNetErrorDialog.show();
    }

    private void hideNetErrorDialog() {
        if (mNetErrorDialog != null) {
            // hide() keeps the dialog object, so the next showNetErrorDialog shows the same
            // instance again.
            mNetErrorDialog.hide();
        }
    }

    private void checkNetWork() {
        // Only a lost connection is posted. The event handler then shows the error dialog.
        if (!NetUtil.isConnected(mContext)) {
            mRxManager.post("event_connect_state", 0);
        }
    }

    private void scale(int type) {
        Map<String, String> dataMap = new HashMap<>();
        // The zoom step is sent as a string: "1" from the enlarge button and "0" from the shrink
        // button.
        dataMap.put("scale", "" + type);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SCALE_QR_CODE, dataMap);
    }

    private void setRecordingViewState() {
        // Recording states 1 and 3 both show the icon and the "recording" label. Any other state
        // shows the one-tap record label.
        if (RecordHelper.getInstance().getRecordState() == 1
                || RecordHelper.getInstance().getRecordState() == 3) {
            recording_icon.setVisibility(View.VISIBLE);
            recording_text.setText("录课中");
        } else {
            recording_icon.setVisibility(View.GONE);
            recording_text.setText("一键录课");
        }
    }

    private void addShakeService() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ShakeService.class);
        startService(intent);
    }

    private void removeShakeService() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ShakeService.class);
        stopService(intent);
    }

    private void setFullScreen() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets FLAG_FULLSCREEN with OR and keeps the other window flags.
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
    }

    private void clearFullScreen() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Clears only FLAG_FULLSCREEN with a masked AND and keeps the other window flags.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
    }

    public void onVideoFullScreen() {
        // Both video full-screen callbacks only forward to the presenter. A page change also exits
        // full screen, in onPageSelected.
        mClassMainPresenter.fullScreenExe(true);
    }

    public void onCancelVideoFullScreen() {
        mClassMainPresenter.fullScreenExe(false);
    }

    private void toggleMenu() {
        if (isShowMenu) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    private void startTimer() {
        // Any running countdown is cancelled first, so both fields are null afterwards and every
        // call schedules a new task for the full 5000 ms.
        if (timer != null || timerHideMenu != null) {
            stopTimer();
        }
        if (timer == null) {
            timer = new Timer();
        }
        if (timerHideMenu == null) {
            timerHideMenu = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's background thread, so the menu animation is
                    // moved to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideMenu();
                        }
                    });
                }
            };
        }
        if (timer != null && timerHideMenu != null) {
            // The task runs once, 5000 ms from now. It does not repeat; the next touch down, popup
            // dismiss or showMenu schedules it again.
            timer.schedule(timerHideMenu, TIME_AUTO_HIDE_MENU);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            // Cancelling the Timer drops its scheduled task and ends its thread. Both fields are
            // set to null so startTimer builds new ones.
            timer.cancel();
            timer = null;
        }
        if (timerHideMenu != null) {
            timerHideMenu.cancel();
            timerHideMenu = null;
        }
    }

    private void checkClassStatus(){
        // Reads the store record for the current snapshot id. Only a non-null result with status 1
        // switches the screen into class. Any other status does nothing, and errors go to
        // NetUtil.throwableError.
        Subscription getStudentListSub = APIServiceManage.getInstance().getStore(LanServer.mSnapshotId)
                    .subscribe(new Action1<JWStoreInfo>() {
                        @Override
                        public void call(JWStoreInfo result) {
                            if(result!=null && result.status==1){
                                changeToClassStart();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            NetUtil.throwableError(throwable, mContext);
                        }
                    });
        // The subscription is added to the composite held by the base activity, so it can be
        // disposed together with the others.
        mCompositeSubscription.add(getStudentListSub);
    }
}
