/*
 * Runs the teacher's in-class screen. One container holds an overview fragment and a courseware
 * fragment. Top and bottom menu bars hide themselves after five seconds of no touch on the
 * courseware view, and four popups serve the QR code, screen casting, student tools and upload
 * tools. Most toggles store a RetryEventInfo in the single pending slot retryEventInfo, register
 * it with SocketIoEventRetryTool and send it through LanServer. The "event_send_finish" bus event
 * then matches that slot by event and tag and applies the new state. ClassMainPresenter handles
 * class logic and calls back through the ClassMainContract.View methods, and PPT speaker notes are
 * fetched per courseware and shown for the page reported over the bus.
 */
package net.torromex.smartclass.teacher.classcontrol.main;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quamenix.info.libraryapi.net.bean.BoxInfoBean;
import com.quamenix.info.libraryapi.net.bean.ClassRoomBean;
import com.welsania.libraryutils.DensityUtil;
import com.welsania.libraryutils.ZZAndroidInfoUil;
import com.welsania.libraryutils.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.RxEvent.EventConfig;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.acp.Acp;
import net.torromex.smartclass.teacher.acp.AcpListener;
import net.torromex.smartclass.teacher.acp.AcpOptions;
import net.torromex.smartclass.teacher.acp.MiuiOs;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.classcontrol.CoursewareFeedbackActivity;
import net.torromex.smartclass.teacher.classcontrol.ExamDetailActivity;
import net.torromex.smartclass.teacher.classcontrol.ExamsLibraryActivity;
import net.torromex.smartclass.teacher.classcontrol.RecordingActivity;
import net.torromex.smartclass.teacher.classcontrol.RollCallActivity;
import net.torromex.smartclass.teacher.classcontrol.adapter.CourseWarePPTAdapter;
import net.torromex.smartclass.teacher.classcontrol.command.CommandHelper;
import net.torromex.smartclass.teacher.classcontrol.main.module.courseware.ClassCoursewareFragment;
import net.torromex.smartclass.teacher.classcontrol.main.module.overview.OverviewFragment;
import net.torromex.smartclass.teacher.common.StudentScreenDialogActivity;
import net.torromex.smartclass.teacher.common.dialog.EditDialog;
import net.torromex.smartclass.teacher.common.dialog.NetErrorDialog;
import net.torromex.smartclass.teacher.common.dialog.QRcodeDialog;
import net.torromex.smartclass.teacher.common.dialog.WarningDialog;
import net.torromex.smartclass.teacher.common.view.BarrageFloatingView;
import net.torromex.smartclass.teacher.entity.RetryEventInfo;
import net.torromex.smartclass.teacher.iot.ControlActivity;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.CoursewareBean;
import net.torromex.smartclass.teacher.net.bean.CoursewareListBean;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCoursewareInfo;
import net.torromex.smartclass.teacher.net.bean.PptInfo;
import net.torromex.smartclass.teacher.net.bean.StudentInfo;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.SocketIoEventRetryTool;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.PushExamInfo;
import net.torromex.smartclass.teacher.screenshot.ShakeService;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.CommonUtil;
import net.torromex.smartclass.teacher.utils.DialogUtil;
import net.torromex.smartclass.teacher.utils.JWGridLayoutManager;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.PPTGridSpacingItemDecoration;
import net.torromex.smartclass.teacher.utils.RecordHelper;
import net.torromex.smartclass.teacher.utils.ScreenUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.utils.WaitingDialogUtil;
import net.torromex.smartclass.teacher.vicescreen.SelectScreenHelper;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 教师主页面
 */
public class ClassMainActivity extends BaseActivity implements ClassMainContract.View, View.OnClickListener {

    /**
     * Milliseconds before the hide task fires. startTimer reschedules it on every touch-down, so
     * the bars hide only after five seconds with no new touch.
     */
    private static final int TIME_AUTO_HIDE_MENU = 5000;

    private RelativeLayout backLayout;
    private TextView titleTV;

    private View ontoScreen;
    private View bottom_menu_layout;

    private View qrBtn;

    private View exam;
    private View btnControl;
    private View dmBtn;

    private View sync;

    private View rlAnnotation;
    private View rlStartClass;

    private View rlStopClass;
    private View rlScreen;
    private View dotScreen;

    private View rlStudent;


    private View coursewareFeedback;
    /**
     * Distance the bars slide when hidden. The 130 default is replaced in initWindow by 70dp in
     * pixels (210px at density 3) before any animation can run.
     */
    private int menuHeight = 130;

    /**
     * Rewritten by showFpEntry from a dp count that depends on which rows of the screen popup are
     * visible.
     */
    private int screenPopupOffset = 140;
    /**
     * How far above rlStudent the student popup opens. setPopupOffset sets it to 64dp, or 78dp on
     * tablets.
     */
    private int studentPopupOffset = 250;
    /**
     * Replaced by 110dp in initViewData. showToolsPopupMenu shifts the tools popup left by half of
     * this width.
     */
    private int toolsPopupViewWidth = 300;
    /**
     * True while both bars are on screen. showMenu and hideMenu act only when this flag changes,
     * so repeated calls do not restart the slide animations.
     */
    private boolean isShowMenu = true;

    /**
     * Created together with timerHideMenu in startTimer, and cancelled and nulled with it in
     * stopTimer. A cancelled Timer cannot schedule again, so each countdown gets a new instance.
     */
    private Timer timer;
    private TimerTask timerHideMenu;
    /**
     * QR menu anchored under qrBtn. Its dismiss listener may tell the boxes that the code was
     * hidden.
     */
    private PopupWindow menuPopupWindow;
    /**
     * Screen-casting popup, shown centred above rlScreen. startTimer will not schedule while it is
     * showing.
     */
    private PopupWindow screenPopupWindow;
    private PopupWindow studentPopupWindow;
    private PopupWindow toolsPopupWindow;

    private ClassMainContract.Presenter classMainPresenter;
    private View head_view;

    //二维码菜单按钮
    private View add_btn, dsc_btn, pad_btn, close_btn;
    private TextView applyScreenNum;
    private View apply_screen_layout;
    private View apply_screen_btn;

    /**
     * Vice-screen switch. Its listener sends only when the change comes from a press, so
     * setChecked calls from the presenter callbacks do not echo a message back.
     */
    private Switch switchFP;
    /**
     * Main-screen switch, with the same press-only rule as switchFP. onMainScreenSwitch keeps it
     * and the mirror-mode row in step.
     */
    private Switch switchZP;

    private View rlBroadcastStart;
    private View rlBroadcastEnd;

    OverviewFragment overviewFragment;
    ClassCoursewareFragment classCoursewareFragment;

    private View llViceControl; // 副屏控制
    private View llSwitchViewScreen; // 主屏副屏开关
    private View rlBroadcast; // 一键广播
    private RadioGroup rgMirrorMode;
    private RadioButton rbPermissionMode;
    private RadioButton rbFreeMode;
    private View rollCall; //点名
    private View rlAnswer; //答题
    private View rlCompetitive; //抢答
    private EditDialog editDialog;
    private View rlRecordingView;
    private View screenView;
    private View recording_icon;
    private TextView recording_text;
    private QRcodeDialog qRcodeDialog;

    private BarrageFloatingView mBarrageFloatingView;
    WindowManager mBarrageWindowManager;
    WindowManager.LayoutParams wmBarrageParams;
    private WaitingDialogUtil waitingDialog;

    private NetErrorDialog mNetErrorDialog;
    private WarningDialog warningDialog;
    private DialogUtil cameraDialog;
    private SocketIoEventRetryTool socketIoEventRetryTool;

    /**
     * The one send still waiting for its "event_send_finish" reply. Each new send overwrites it,
     * so only the latest send's outcome is acted on. It is set back to null once its reply is
     * matched.
     */
    private RetryEventInfo retryEventInfo;
    private View screenUpload; // 发送桌面
    private View picUpload; //拍照上传
    private View fileUpload;//文档上传

    private CommandHelper commandHelper;
    /**
     * When false, the next dismissal of the QR menu does not send a hide event. showQRView(false,
     * isSend) sets it before dismissing, and the dismiss listener sets it back to true afterwards.
     */
    private boolean isSendTry = true;

    private ImageView ivPPTModeSwitch;

    private RelativeLayout rlPPTNextAndMarks;
    private RecyclerView rvPPTNext;
    private TextView tvPPTEnd;
    private CourseWarePPTAdapter mAdapter;
    /**
     * The same list instance is passed to mAdapter. It is cleared and refilled in place, so the
     * adapter sees new items after notifyDataSetChanged without being rebuilt.
     */
    private List<CoursewareBean> result = new ArrayList<>();
    private TextView tvPPTMark;
    private TextView tvPPTMarkEmpty;
    private ImageView ivPPTPre;
    private ImageView ivPPTNext;
    /**
     * Speaker notes keyed by page number as a string ("1", "2", ...). It is filled by
     * getPptRemarks and read when a page is selected.
     */
    private HashMap<String, String> marks = new HashMap<>();
    private String pptMarkBaseUrl = "";
    private String pptMarkFurl = "";
    /**
     * Width and height of the visible window frame, measured in initWindow. initView uses them to
     * size the PPT thumbnails.
     */
    private int displayWidth = 0;
    private int displayHeight = 0;
    /**
     * Both values are parsed from the "position_page" payload of "event_ppt_page_selected". The
     * arrow buttons post mPosition, and pptPage selects the remark text.
     */
    private int mPosition = 0; //当前课件位置
    private int pptPage = 0; //ppt跟随页面


    /**
     * 是否更新学生列表
     */
    private boolean isUpdateStudentList = false;
    /**
     * 当前所在界面
     * 课表界面：0
     * 课件讲授界面：1
     */
    private int viewState = 0;

    private boolean isDestroy = false;
    private boolean isCloudVersion = false;
    private boolean isShowQrCode = false; //标记显示二维码的结果
    /**
     * Cleared when the pending EVENT_PAGE_TAP send finishes, whether it succeeded or failed.
     */
    private boolean isPageTaping = false; //标记是否正在翻页
    /**
     * Runs on each connectivity broadcast. checkNetWork posts only the disconnected state and
     * never posts a reconnection.
     */
    private BroadcastReceiver netWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetWork();
        }
    };
    /**
     * Set only between onResume and onPause. showNetErrorDialog shows nothing while the activity
     * is not in front.
     */
    private boolean isResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initWindow runs before setContentView so displayWidth and displayHeight exist before
        // initView sizes the thumbnails from them.
        super.onCreate(savedInstanceState);
        initWindow();
        initReceiver();
        // Resets shared LanServer flags for this session. PPT mark mode starts off, and isJoinInit
        // stays true until onBackOverviewFragment clears it.
        LanServer.isOpenPptMarkMode = false;
        LanServer.isJoinInit = true;
        setContentView(R.layout.activity_class_main_new);
        classMainPresenter = new ClassMainPresenter(this);
        classMainPresenter.init();
        // The login type cached at sign-in decides cloud mode. Cloud mode hides vice-screen
        // controls and rejects file and desktop upload.
        isCloudVersion = "teacher_cloud".equals(CacheUtils.getInstance().getACache().getAsString("common_teacher_login_type"));
        // Order matters here. initView wires listeners onto views that findView resolves, and
        // registerEvents creates socketIoEventRetryTool, which every toggle handler uses when it
        // sends.
        findView();
        initView();
        initViewData();
        registerEvents();
        if (TeacherApplication.isFeedbackSwitch()) {
            addShakeService();
        }
        // The listener added here is removed by receiveOff in onDestroy.
        commandHelper = new CommandHelper();
        commandHelper.addListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set first so that runnables delayed by startClass and showQRView skip their work if they
        // fire after destruction.
        isDestroy = true;
        hideNetErrorDialog();
        removeShakeService();
        classMainPresenter.clear();
        commandHelper.receiveOff();
        // Pairs with the single registerReceiver in initReceiver. Each instance registers once and
        // unregisters once.
        unregisterReceiver(netWorkReceiver);
        stopTimer();
        // The retry tool is created in registerEvents during onCreate, so the null check only
        // guards against a failure before that point.
        if (socketIoEventRetryTool != null) {
            socketIoEventRetryTool.close();
        }
        // The courseware pages release their events and timers on this post, and the barrage
        // stops polling.
        mRxManager.post("event_exit_synchro", "");
        if (mBarrageFloatingView != null) {
            mBarrageFloatingView.onBarrageDestroy();
        }
    }

    /**
     * Handles an exam push from the LAN. The JSON payload becomes a PushExamInfo, the question
     * source is looked up by snapshot id, question id and type, and ExamDetailActivity opens with
     * both objects as extras.
     */
    private void gotoExamInfoActivity(String data) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_PUSH_TASK, data);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // A payload that does not parse as PushExamInfo makes Gson throw here, before any request
        // is made.
        final PushExamInfo info = gson.fromJson(data, PushExamInfo.class);
        // A failed lookup is reported to the teacher. The subscription joins the composite so it is
        // released with the activity.
        Subscription checkAutoScene = APIServiceManage.getInstance().getQuestionSource(LanServer.mSnapshotId, info.questionId, info.type)
                .subscribe(new Action1<JWTeacherCoursewareInfo>() {
                    @Override
                    public void call(JWTeacherCoursewareInfo coursewareInfo) {
                        Intent intent = new Intent(ClassMainActivity.this, ExamDetailActivity.class);
                        intent.putExtra("teacherCoursewareInfo", coursewareInfo);
                        intent.putExtra("pushExamInfo", info);
                        startActivity(intent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        NetUtil.throwableError(throwable, ClassMainActivity.this);
                    }
                });
        mCompositeSubscription.add(checkAutoScene);

    }


    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        stopTimer();
    }

    @Override
    protected void onResume() {
        // The bus post goes out before super.onResume, and the recording label is re-read from
        // RecordHelper so it matches that helper's state on return.
        mRxManager.post("activity_onresume", "");
        setRecordingViewState();
        // startTimer only schedules in the courseware view, so resuming on the overview leaves the
        // bars shown.
        startTimer();
        super.onResume();
        isResume = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch-down while the bars are visible restarts the five-second countdown. The event
        // still goes to super, so views receive touches as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isShowMenu) {
            startTimer();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * 初始化广播
     */
    private void initReceiver() {
        // Listens for CONNECTIVITY_ACTION with the highest priority an IntentFilter accepts.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(netWorkReceiver, filter);
    }

    private void initWindow() {
        // Keeps the display awake for the whole time this activity's window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        menuHeight = ScreenUtil.dip2px(this, 70);
        setPopupOffset();
        // getWindowVisibleDisplayFrame gives the area not covered by system bars. Width and height
        // come from its edges, for example a 0..1920 by 0..1080 frame gives 1920x1080.
        Rect rect = new Rect();
        // 获取可见显示区域
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        displayWidth = rect.right - rect.left;
        displayHeight = rect.bottom - rect.top;
    }

    /**
     * Builds a barrage overlay window across the full width at the top of the screen. The window
     * type is TYPE_TOAST when the package lacks SYSTEM_ALERT_WINDOW and MiuiOs.isMIUI() is false,
     * and TYPE_SYSTEM_ALERT otherwise.
     */
    private void initFloatView() {
        mBarrageWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wmBarrageParams = new WindowManager.LayoutParams();

        String packname = this.getPackageName();
        boolean permission;

        PackageManager pm = this.getPackageManager();
        permission = (PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission("android.permission.SYSTEM_ALERT_WINDOW", packname));

        if (!permission && !MiuiOs.isMIUI()) {
            wmBarrageParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            wmBarrageParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        wmBarrageParams.format = 1;

        // The overlay never takes focus or touches, so taps pass through to the activity below
        // while messages scroll over it.
        wmBarrageParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        wmBarrageParams.gravity = Gravity.TOP;
        wmBarrageParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmBarrageParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mBarrageFloatingView = new BarrageFloatingView(this);
        mBarrageWindowManager.addView(mBarrageFloatingView, wmBarrageParams);
    }

    /**
     * Creates helper dialogs, resolves layout views and inflates the four popup contents. Views
     * inside a popup are looked up through that popup's content view because they are not part of
     * the activity layout.
     */
    private void findView() {
        waitingDialog = new WaitingDialogUtil();
        editDialog = new EditDialog();
        mBarrageFloatingView = (BarrageFloatingView) findViewById(R.id.fv_barrage);
        head_view = findViewById(R.id.head_view);
        backLayout = (RelativeLayout) findViewById(R.id.view_head2_ll_return);
        titleTV = (TextView) findViewById(R.id.tv_title);

        bottom_menu_layout = findViewById(R.id.bottom_menu_layout);
        coursewareFeedback = findViewById(R.id.courseware_feedback);
        rlAnnotation = findViewById(R.id.rl_pz);
        rlStartClass = findViewById(R.id.rl_start_class);
        rlStopClass = findViewById(R.id.rl_end_class);
        rlScreen = findViewById(R.id.rl_screen);
        dotScreen = findViewById(R.id.screen_dot);
        rlRecordingView = findViewById(R.id.rl_recording);
        recording_icon = findViewById(R.id.recording_icon);
        recording_text = (TextView) findViewById(R.id.recording_text);

        rlStudent = findViewById(R.id.rl_student);
        btnControl = findViewById(R.id.btn_control);
        ontoScreen = findViewById(R.id.onto_screen);
        qrBtn = findViewById(R.id.qr_btn);
        dmBtn = findViewById(R.id.dm_btn);
        exam = findViewById(R.id.exam_lib);
        sync = findViewById(R.id.btn_sync);
        sync.setOnClickListener(this);
        // The argument goes to setSynch's isTips parameter. This sets the sync button's selected
        // state and shows a toast only when sync is already on.
        setSynch(LanServer.isCourseSynch);

        View ppview = LayoutInflater.from(this).inflate(R.layout.qr_ppw_layout, null);
        // measure(0, 0) passes UNSPECIFIED specs, so the view learns its natural size before the
        // popup wraps it.
        ppview.measure(0, 0);
        menuPopupWindow = new PopupWindow(ppview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        screenView = LayoutInflater.from(this).inflate(R.layout.layout_popup_screen, null);
        screenPopupWindow = new PopupWindow(screenView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View studentView = LayoutInflater.from(this).inflate(R.layout.layout_popup_student, null);
        studentPopupWindow = new PopupWindow(studentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View toolsView = LayoutInflater.from(this).inflate(R.layout.popup_course_tools_view, null);
        toolsPopupWindow = new PopupWindow(toolsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        picUpload = toolsView.findViewById(R.id.ll_photo_upload);
        fileUpload = toolsView.findViewById(R.id.ll_file_upload);
        screenUpload = toolsView.findViewById(R.id.ll_screen_upload);
        screenUpload.setOnClickListener(this);
        fileUpload.setOnClickListener(this);
        picUpload.setOnClickListener(this);

        add_btn = menuPopupWindow.getContentView().findViewById(R.id.add_btn);
        dsc_btn = menuPopupWindow.getContentView().findViewById(R.id.dsc_btn);
        pad_btn = menuPopupWindow.getContentView().findViewById(R.id.pad_btn);

        close_btn = menuPopupWindow.getContentView().findViewById(R.id.close_btn);
        apply_screen_btn = screenPopupWindow.getContentView().findViewById(R.id.apply_screen_btn);
        applyScreenNum = (TextView) screenPopupWindow.getContentView().findViewById(R.id.apply_screen_num);

        apply_screen_layout = screenPopupWindow.getContentView().findViewById(R.id.apply_screen_layout);
        rlBroadcastStart = screenPopupWindow.getContentView().findViewById(R.id.rl_broadcast_start);
        rlBroadcastEnd = screenPopupWindow.getContentView().findViewById(R.id.rl_broadcast_end);
        switchZP = (Switch) screenPopupWindow.getContentView().findViewById(R.id.switch_zp);
        switchFP = (Switch) screenPopupWindow.getContentView().findViewById(R.id.switch_fp);

        llViceControl = screenPopupWindow.getContentView().findViewById(R.id.ll_vice_control);
        llSwitchViewScreen = screenPopupWindow.getContentView().findViewById(R.id.ll_switch_vice_screen);
        rlBroadcast = screenPopupWindow.getContentView().findViewById(R.id.rl_broadcast);
        rgMirrorMode = (RadioGroup) screenPopupWindow.getContentView().findViewById(R.id.rg_switch_mirror_mode);
        rbPermissionMode = (RadioButton) screenPopupWindow.getContentView().findViewById(R.id.rb_permission_mode);
        rbFreeMode = (RadioButton) screenPopupWindow.getContentView().findViewById(R.id.rb_free_mode);
        // Only the newly checked button sends. Permission mode sends 2 and free mode sends 1,
        // which matches onMainScreenSwitch checking rb_free_mode when viceScreenMode is 1.
        rbPermissionMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sendViceScreenModeMsg(2);
                }
            }
        });
        // There is no isPressed filter on these radio listeners, so rgMirrorMode.check in
        // onMainScreenSwitch also fires them and sends the mode again.
        rbFreeMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sendViceScreenModeMsg(1);
                }
            }
        });

        rollCall = studentView.findViewById(R.id.roll_call);
        rlAnswer = studentView.findViewById(R.id.rl_cd);
        rlCompetitive = studentView.findViewById(R.id.rl_qd);
    }

    /**
     * Stores the mode in LanServer before sending, so a later onMainScreenSwitch checks the
     * matching radio. The message goes straight to the box group with no retry tracking and no
     * waiting dialog.
     */
    private void sendViceScreenModeMsg(int viceScreenModeFree) {
        LanServer.viceScreenMode = viceScreenModeFree;
        Map<String, Integer> data = new HashMap<>();
        data.put("mode", LanServer.viceScreenMode);
        LanServer.getInstance().sendMsgToBoxGroup(LanServer.VICE_MAIN_SCREEN_MODE_SWITCH, data);
    }

    private void initView() {
        // Sets the screen button's badge and the apply row from the poll list before the first
        // popup opens.
        refreshPoll();
        setImmerseLayout(head_view);
        setRecordingViewState();
        // The recording entry is hidden when LanServer reports no recording capability.
        // showRecordEntry can show it again later.
        if (!LanServer.hasRecord) {
            showRecordEntry(false);
        }

        menuPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        menuPopupWindow.setOutsideTouchable(true);
        menuPopupWindow.setFocusable(true);
        // A non-null background is what lets a PopupWindow close on outside touches and the back
        // key on older Android versions, so each popup sets one.
        menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The hide event goes out unless showQRView(false, false) asked for silence. isSendTry is
        // then reset, and the countdown restarts because startTimer refuses to run while this menu
        // is showing.
        menuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isSendTry) {
                    sendQrCodeShowEvent(false); //主动隐藏
                }
                isSendTry = true;
                qrBtn.setSelected(false);
                startTimer();
            }
        });
        screenPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        screenPopupWindow.setOutsideTouchable(true);
        screenPopupWindow.setFocusable(true);
        screenPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Clears the button highlight and restarts the countdown that showScreenPopup stopped.
        screenPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rlScreen.setSelected(false);
                startTimer();
            }
        });
        studentPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        studentPopupWindow.setOutsideTouchable(true);
        studentPopupWindow.setFocusable(true);
        studentPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        studentPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rlStudent.setSelected(false);
                startTimer();
            }
        });
        toolsPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        toolsPopupWindow.setOutsideTouchable(true);
        toolsPopupWindow.setFocusable(true);
        toolsPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        toolsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ontoScreen.setSelected(false);
                startTimer();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        coursewareFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doGoTOActivity(CoursewareFeedbackActivity.class);
            }
        });

        rlAnnotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classMainPresenter.onAnnotationClick();
            }
        });

        rlRecordingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doGoTOActivity(RecordingActivity.class);
            }
        });

        rlStartClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classMainPresenter.startClass();
            }
        });
        rlStopClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEndClassCheckDialog();
            }
        });
        rlStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStudentPopup();
            }
        });
        // refreshPoll and showFpEntry change row visibility before showScreenPopup measures the
        // view, so the popup's position uses the current layout height.
        rlScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshPoll();
                showFpEntry(LanServer.haveSecondaryScreen);
                showScreenPopup();
            }
        });
        btnControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doGoTOActivity(ControlActivity.class);
            }
        });
        ontoScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToolsPopupMenu();
            }
        });
        qrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQRView(true, true);
            }
        });
        dmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeOpenBarrage();
            }
        });
        exam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGoTOActivity(ExamsLibraryActivity.class);
            }
        });

        apply_screen_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the student-screen request activity with no transition. The badge and the
                // apply row are hidden at once because the requests are now being handled there.
                Intent intent = new Intent(ClassMainActivity.this, StudentScreenDialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                ClassMainActivity.this.overridePendingTransition(R.anim.activity_null, R.anim.activity_null);
                apply_screen_layout.setVisibility(View.GONE);
                dotScreen.setVisibility(View.GONE);
                hideScreenPopup();
            }
        });
        switchFP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed separates a user tap from setChecked calls made by setSecondaryScreen
                // or onViceScreenSwitch, which must not send.
                if (buttonView.isPressed()) {
                    showWaittingDialog();
                    Map<String, Object> dataMap = new HashMap<String, Object>();
                    dataMap.put("open", isChecked);
                    retryEventInfo = new RetryEventInfo();
                    retryEventInfo.event = LanServer.VICE_SCREENS_SWITCH;
                    // The same millisecond value is used as the retry tag and sent as eventTime,
                    // so the finish event can be matched to this exact send.
                    retryEventInfo.tag = System.currentTimeMillis();
                    dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());//发送源id
                    dataMap.put("eventTime", retryEventInfo.tag + "");
                    retryEventInfo.data = dataMap;
                    // The event is registered with the retry tool before it is sent, so a reply
                    // that arrives at once still finds it.
                    socketIoEventRetryTool.addRetryEvent(retryEventInfo);
                    LanServer.getInstance().sendMsgToBoxGroup(LanServer.VICE_SCREENS_SWITCH, dataMap);
                }
            }
        });

        switchZP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    showWaittingDialog();
                    Map<String, Object> dataMap = new HashMap<String, Object>();
                    dataMap.put("open", isChecked);
                    retryEventInfo = new RetryEventInfo();
                    retryEventInfo.event = LanServer.VICE_MAIN_SCREEN_SWITCH;
                    retryEventInfo.tag = System.currentTimeMillis();
                    dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());//发送源id
                    dataMap.put("eventTime", retryEventInfo.tag + "");
                    retryEventInfo.data = dataMap;
                    socketIoEventRetryTool.addRetryEvent(retryEventInfo);
                    LanServer.getInstance().sendMsgToBoxGroup(LanServer.VICE_MAIN_SCREEN_SWITCH, dataMap);
                }
            }
        });

        // Success is applied in "event_send_finish", which picks the new layout from
        // rlBroadcastStart.isShown(). Start shows the end button, and end shows the start button
        // again.
        rlBroadcastStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //开始广播
                showWaittingDialog();
                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("open", true);
                retryEventInfo = new RetryEventInfo();
                retryEventInfo.event = LanServer.VICE_MAIN_BROADCAST_SWITCH;
                retryEventInfo.tag = System.currentTimeMillis();
                dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());//发送源id
                dataMap.put("eventTime", retryEventInfo.tag + "");
                retryEventInfo.data = dataMap;
                socketIoEventRetryTool.addRetryEvent(retryEventInfo);
                LanServer.getInstance().sendMsgToBoxGroup(LanServer.VICE_MAIN_BROADCAST_SWITCH, dataMap);
            }
        });
        rlBroadcastEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //停止广播
                showWaittingDialog();
                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("open", false);
                retryEventInfo = new RetryEventInfo();
                retryEventInfo.event = LanServer.VICE_MAIN_BROADCAST_SWITCH;
                retryEventInfo.tag = System.currentTimeMillis();
                dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());//发送源id
                dataMap.put("eventTime", retryEventInfo.tag + "");
                retryEventInfo.data = dataMap;
                socketIoEventRetryTool.addRetryEvent(retryEventInfo);
                LanServer.getInstance().sendMsgToBoxGroup(LanServer.VICE_MAIN_BROADCAST_SWITCH, dataMap);
            }
        });

        rollCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doGoTOActivity(RollCallActivity.class);
                hideStudentPopup();
            }
        });

        rlAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classMainPresenter.onAnswerClick(ClassMainActivity.this.getSupportFragmentManager());
                hideStudentPopup();
            }
        });

        rlCompetitive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the rush-answer start with the snapshot id as a string. This send has no
                // retry record and shows no waiting dialog.
                Map<String, String> dataMap = new ArrayMap<>();
                dataMap.put("snapshotId", LanServer.mSnapshotId + "");
                LanServer.getInstance().sendToTeacherOffMsg("teacher_mob_rush_answer_begin", dataMap);
                hideStudentPopup();
            }
        });

        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both scale buttons call CommandHelper.sendScaleQrCode with a fixed argument, 1
                // here and 0 on dsc_btn.
                CommandHelper.sendScaleQrCode(1);
            }
        });

        dsc_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommandHelper.sendScaleQrCode(0);
            }
        });

        pad_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuilder qrStr = new StringBuilder();
                // Builds the QR payload as a query string, where the in-class digit follows the
                // literal "s=11". Snapshot 42 in class gives "ip=<school address>&id=42&s=111",
                // and out of class gives "...&s=110".
                qrStr.append("ip=").append(TeacherApplication.getSchoolAddress()).append("&id=").append(LanServer.mSnapshotId).append("&s=11").append(LanServer.isInClass ? 1 : 0);
                LanServer.mQRresult = qrStr.toString();

                if (TextUtils.isEmpty(LanServer.mQrcodeStr) && TextUtils.isEmpty(LanServer.mQRresult)) {
                    ToastUtil.showShort(ClassMainActivity.this, "二维码信息获取失败！");
                } else {
                    showQRCodeView();
                }
            }
        });

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQRView(false, true);
            }
        });
        // All four QR menu buttons share one press animation. It returns false, so their click
        // listeners still run.
        add_btn.setOnTouchListener(qrBtnOnTouchListener);
        dsc_btn.setOnTouchListener(qrBtnOnTouchListener);
        pad_btn.setOnTouchListener(qrBtnOnTouchListener);
        close_btn.setOnTouchListener(qrBtnOnTouchListener);

        ivPPTModeSwitch = (ImageView) findViewById(R.id.ppt_mode_switch);
        rlPPTNextAndMarks = (RelativeLayout) findViewById(R.id.rl_ppt_next_and_marks);
        rvPPTNext = (RecyclerView) findViewById(R.id.rv_ppt_next);
        tvPPTEnd = (TextView) findViewById(R.id.tv_ppt_end);
        // One row of thumbnails scrolls horizontally, with each next-slide thumbnail a third of
        // the visible width.
        JWGridLayoutManager gridLayoutManager = new JWGridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false);
        rvPPTNext.setLayoutManager(gridLayoutManager);
        // Worked example for a 1920x1080 frame: w = 640, vh = 540 and h = 320 (tablet h = 384).
        // The height cap keeps h at or below vh, so spacing (540 - 320) / 2 = 110 is never
        // negative.
        int w = displayWidth / 3;
        int vh = displayHeight / 2;
        int h = w * 1 / 2; // 缩略图宽高比 2:1
        if (TeacherApplication.isTablet()) {
            h = w * 3 / 5; // 平板缩略图宽高比 5:3
        }
        if (vh < h) {
            h = vh;
        }
        int spacing = (vh - h) / 2;
        rvPPTNext.addItemDecoration(new PPTGridSpacingItemDecoration(spacing));
        // The adapter holds the shared result list, so the later refill in getCourseWareList shows
        // up after notifyDataSetChanged.
        mAdapter = new CourseWarePPTAdapter(this, w, h, result, null);
        rvPPTNext.setAdapter(mAdapter);

        tvPPTMark = (TextView) findViewById(R.id.tv_ppt_mark);
        tvPPTMarkEmpty = (TextView) findViewById(R.id.tv_ppt_mark_empty);
        tvPPTMark.setMovementMethod(ScrollingMovementMethod.getInstance());
        ivPPTPre = (ImageView) findViewById(R.id.iv_animate_pre);
        ivPPTNext = (ImageView) findViewById(R.id.iv_animate_next);

        // These five views route to this activity's onClick, which tells them apart by view id.
        rlPPTNextAndMarks.setOnClickListener(this);
        ivPPTModeSwitch.setOnClickListener(this);
        ivPPTPre.setOnClickListener(this);
        ivPPTNext.setOnClickListener(this);
        tvPPTMark.setOnClickListener(this);

    }

    private void initViewData() {
        // The width is converted before any tools popup can open, because showToolsPopupMenu
        // offsets by half of it.
        toolsPopupViewWidth = (int) DensityUtil.dpToPixel(110, this);
        // The presenter reads the launch intent first. The courseware list for the current
        // snapshot is then fetched for the thumbnail strip.
        classMainPresenter.initData(getIntent());
        getCourseWareList();
    }

    /**
     * Replaces the thumbnail list with the courseware of LanServer.mSnapshotId. bindToLifecycle
     * ends the request with the activity, and errors go to NetUtil.throwableError.
     */
    private void getCourseWareList() {
        APIServiceManage.getInstance()
                .statisticsBySnapshotId(LanServer.mSnapshotId)
                .compose(this.<CoursewareListBean>bindToLifecycle())
                .subscribe(new Action1<CoursewareListBean>() {
                    @Override
                    public void call(CoursewareListBean coursewareListBean) {
                        result.clear();
                        result.addAll(coursewareListBean.list);
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        NetUtil.throwableError(throwable, ClassMainActivity.this);
                    }
                });
    }

    private void showEndClassCheckDialog() {
        // The dialog is built once and reused. Its callback ignores the id, so any result stops
        // the class through the presenter and then closes this screen.
        if (warningDialog == null) {
            warningDialog = new WarningDialog(this, "确认结束上课吗？", new WarningDialog.WarningChoseClick() {
                @Override
                public void result(int id) {
                    classMainPresenter.stopClass();
                    finish();
                }
            });
            warningDialog.setOkBtnTextColor(getResources().getColor(R.color.common_button_default));
        }
        warningDialog.show();
    }

    /**
     * 注册事件
     */
    private void registerEvents() {
        // The presenter subscribes first. The activity then joins the vice-screen list group and
        // adds its own bus handlers, each bound to mRxManager.
        classMainPresenter.registerEvents();
        LanServer.getInstance().joinViceListGroup(this);
        mRxManager.on("vicescreen_select_type", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Only the screen-sync function jumps from here. Other selection types posted on
                // this bus are ignored.
                if (o.toString().equals("classroom_function_screen_sync")) {
                    SelectScreenHelper.jumpToFunctionActivity(ClassMainActivity.this, o.toString());
                }
            }
        });
        mRxManager.on("event_end_class", new Action1<Object>() {
            @Override
            public void call(Object o) {
                ClassMainActivity.this.finish();
            }
        });
        mRxManager.on("switch_synchronous", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Mirrors setSynch: the button shows selected when sync is off.
                sync.setSelected(!LanServer.isCourseSynch);
            }
        });

        mRxManager.on("event_ppt_page_selected", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The payload must contain '_' and two integers. "3_7" gives mPosition 3 and
                // pptPage 7.
                String positionAndPptpage = (String) o;
                mPosition = Integer.parseInt(positionAndPptpage.substring(0, positionAndPptpage.indexOf('_')));
                pptPage = Integer.parseInt(positionAndPptpage.substring(positionAndPptpage.indexOf('_') + 1, positionAndPptpage.length()));
                // With 5 items and mPosition 3, the next slide (index 4) is scrolled into view. At
                // mPosition 4, the last item, the strip is hidden and the end label is shown, and
                // other positions change neither.
                if (mPosition >= 0 && mPosition < result.size() - 1) {
                    rvPPTNext.setVisibility(View.VISIBLE);
                    tvPPTEnd.setVisibility(View.GONE);
                    rvPPTNext.scrollToPosition(mPosition + 1);
                } else if (mPosition == result.size() - 1) {
                    rvPPTNext.setVisibility(View.GONE);
                    tvPPTEnd.setVisibility(View.VISIBLE);
                }
                // A page without a remark gives null. The text is then empty and the empty-hint
                // label shows.
                String markStr = marks.get("" + pptPage);
                tvPPTMark.setText(markStr);
                tvPPTMarkEmpty.setVisibility(TextUtils.isEmpty(markStr) ? View.VISIBLE : View.GONE);
            }
        });

        mRxManager.on("event_ppt_info", new Action1<Object>() {
            @Override
            public void call(Object o) {
                PptInfo pptInfo = (PptInfo) o;
                // The base URL is the PPT address minus its last path segment, and furl is the
                // path requested under it. New remarks are then fetched for this courseware.
                pptMarkBaseUrl = getPptBaseUrl(pptInfo.pptAddr);
                pptMarkFurl = pptInfo.furl;
                Log.d("PPTURL", "pptMarkBaseUrl = " + pptMarkBaseUrl + " pptMarkFurl = " + pptMarkFurl);
                getPptRemarks();
                // The mark-mode switch appears only while the courseware fragment is visible, and
                // onGotoCoursewareFragment shows it on entry.
                if(!classCoursewareFragment.isHidden()){
                    ivPPTModeSwitch.setVisibility(View.VISIBLE);
                }
            }
        });

        mRxManager.on(EventConfig.EVENT_EXAM_PUSH_RX, new Action1<Object>() {
            @Override
            public void call(Object o) {
                gotoExamInfoActivity((String) o);
            }
        });

        mRxManager.on(EventConfig.EVENT_UPDATE_STUDENT_LIST_RX, new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The flag lets only one student-list fetch run at a time. A request that arrives
                // during a fetch is dropped, and both callbacks clear the flag so the next request
                // can proceed.
                synchronized (ClassMainActivity.this) {
                    if (isUpdateStudentList) {
                        Logger.e("UPDATE_STUDENT", "正在获取学生信息！");
                        return;
                    }
                    isUpdateStudentList = true;
                    Subscription getStudentListSub = APIServiceManage.getInstance().getStudentList(LanServer.mSnapshotId)
                            .subscribe(new Action1<List<StudentInfo>>() {
                                @Override
                                public void call(List<StudentInfo> result) {
                                    // The fetched list replaces LanServer.mStudentInfoList, which
                                    // other screens read.
                                    LanServer.mStudentInfoList = result;
                                    isUpdateStudentList = false;
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    isUpdateStudentList = false;
                                    NetUtil.throwableError(throwable, ClassMainActivity.this);

                                }
                            });
                    mCompositeSubscription.add(getStudentListSub);
                }
            }
        });

        // 事件开始发送
        socketIoEventRetryTool = new SocketIoEventRetryTool();
        // Other screens send through the same single pending slot by posting their RetryEventInfo
        // here. That replaces any event the activity itself was waiting on.
        mRxManager.on("event_send_start", new Action1<Object>() {
            @Override
            public void call(Object o) {
                showWaittingDialog();
                retryEventInfo = (RetryEventInfo) o;
                socketIoEventRetryTool.addRetryEvent(retryEventInfo);
            }
        });

        // 事件发送结束
        mRxManager.on("event_send_finish", new Action1<Object>() {
            @Override
            public void call(Object o) {

                // The waiting dialog is hidden for every finish event, even one that no longer
                // matches the pending slot.
                hideWaitingDialog();
                RetryEventInfo eventInfo = (RetryEventInfo) o;
                // Only the reply for the pending event, with the same event name and tag, is acted
                // on. A late reply for an older toggle that a newer send has replaced is ignored.
                if (retryEventInfo != null && eventInfo != null && retryEventInfo.event.equals(eventInfo.event)
                        && retryEventInfo.tag == eventInfo.tag) {
                    // On failure no local flag is flipped, so the buttons keep their previous
                    // state and only a toast reports it.
                    if (!eventInfo.isSuccess) {
                        ToastUtil.showShort(getContext(), "同步发送失败");
                        if (retryEventInfo.event == LanServer.EVENT_PAGE_TAP) {
                            isPageTaping = false;
                        }
                    } else {
                        if (retryEventInfo.event == "switch_synchronous") {//课件同步
                            // The local flag flips only after the remote side confirms.
                            // setSynch(true) then redraws the button and shows the toast for the
                            // new state.
                            LanServer.isCourseSynch = !LanServer.isCourseSynch;
                            setSynch(true);
                        } else if (retryEventInfo.event == LanServer.EVENT_SWITCH_BARRAGE) {
                            // Same rule as sync: the barrage flag flips on confirmation, and
                            // setBarrage shows or hides the overlay.
                            LanServer.barrageMessageOpen = !LanServer.barrageMessageOpen;
                            setBarrage(true);
                        } else if (retryEventInfo.event == LanServer.VICE_MAIN_BROADCAST_SWITCH) {
                            // The broadcast state is not stored elsewhere. The visible button
                            // tells which way the confirmed switch went.
                            if (rlBroadcastStart.isShown()) {
                                onMainScreenBroadcasting();
                            } else {
                                onMainScreenBroadcastReady();
                            }
                        } else if (retryEventInfo.event == LanServer.VICE_MAIN_SCREEN_SWITCH) {

                        } else if (retryEventInfo.event == LanServer.VICE_SCREENS_SWITCH) {

                        } else if (retryEventInfo.event == LanServer.EVENT_SHOW_QR_CODE) {

                        } else if (retryEventInfo.event == LanServer.EVENT_PAGE_TAP) {
                            isPageTaping = false;
                        }
                    }
                    // Clearing the slot makes a repeated finish event for the same send a no-op.
                    retryEventInfo = null;
                }
            }
        });
    }

    private String getPptBaseUrl(String addrUrl) {
        if (TextUtils.isEmpty(addrUrl)) {
            addrUrl = "";
        } else {
            int index = addrUrl.lastIndexOf('/');
            if (index > 8) {
                addrUrl = addrUrl.substring(0, index);
            }
        }
        return addrUrl;
    }

    @Override
    public void refreshPoll() {
        // Returns early until findView has resolved the popup views. The presenter may call this
        // first.
        if (applyScreenNum == null)
            return;
        // The screen badge and the apply row follow the size of the shared poll list. Three
        // pending requests show "3", and an empty list hides both.
        if (ClassMainModel.studentPollInfoList.size() <= 0) {
            apply_screen_layout.setVisibility(View.GONE);
            dotScreen.setVisibility(View.GONE);

        } else {
            apply_screen_layout.setVisibility(View.VISIBLE);
            applyScreenNum.setText(ClassMainModel.studentPollInfoList.size() + "");
            dotScreen.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startClass(final boolean isSelf) {
        // The presenter's check runs 1800 ms later, on the view's message queue. It is skipped if
        // the activity was destroyed meanwhile.
        backLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroy) {
                    classMainPresenter.checkStartEvent(isSelf);
                }
            }
        }, 1800);

    }

    public void onGotoOverviewFragment(boolean inCoursewareDirect) {
        if (overviewFragment == null) {
            // The overview fragment and its listener are created once. onShow switches to the
            // overview state and sends the jump message "000".
            overviewFragment = OverviewFragment.newInstance().setListener(new OverviewFragment.OnActionListener() {
                @Override
                public void onAction() {
                    onGotoCoursewareFragment();
                }

                @Override
                public void onShow() {
                    ClassMainActivity.this.onViewOverview();
                    CommandHelper.sendJumpResource("000");
                }

                @Override
                public void onHide() {
                    ClassMainActivity.this.onViewCourseware();
                    // The first hide after a course init sends nothing and clears the flag. Later
                    // hides send "001".
                    if (LanServer.isCourseInit) {
                        LanServer.isCourseInit = false;
                        //不需要发送
                    } else {
                        CommandHelper.sendJumpResource("001");
                    }
                }
            });
        }
        if (overviewFragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, overviewFragment).commit();
        }
        // Going straight to courseware shows that fragment over the overview. Otherwise PPT mark
        // mode is turned off and its widgets are hidden.
        if (inCoursewareDirect) {
            onGotoCoursewareFragment();
        } else {
            LanServer.isOpenPptMarkMode = false;
            ivPPTModeSwitch.setVisibility(View.GONE);
            rlPPTNextAndMarks.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGotoCoursewareFragment() {
        // Mark mode is restored from the switch's selected state, so re-entering courseware keeps
        // the teacher's last choice.
        ivPPTModeSwitch.setVisibility(View.VISIBLE);
        if (ivPPTModeSwitch.isSelected()) {
            LanServer.isOpenPptMarkMode = true;
            rlPPTNextAndMarks.setVisibility(View.VISIBLE);
        } else {
            LanServer.isOpenPptMarkMode = false;
            rlPPTNextAndMarks.setVisibility(View.GONE);
        }
        // The courseware fragment is created once. It is added with the overview hidden rather
        // than replaced, so both keep their state when the view switches back and forth.
        if (classCoursewareFragment == null) {
            classCoursewareFragment = ClassCoursewareFragment.newInstance();
            if (overviewFragment != null) {
                getSupportFragmentManager().beginTransaction().hide(overviewFragment).add(R.id.layout_container, classCoursewareFragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, classCoursewareFragment).commit();
            }
        } else {
            if (overviewFragment != null) {
                getSupportFragmentManager().beginTransaction().hide(overviewFragment).show(classCoursewareFragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, classCoursewareFragment).commit();
            }
        }
    }

    @Override
    public void onBackOverviewFragment() {
        // Acts only when both fragments exist. Session flags and mark mode are reset before the
        // overview is shown again.
        if (classCoursewareFragment != null && overviewFragment != null) {
            LanServer.isJoinInit = false;
            LanServer.isCourseInit = false;
            LanServer.isOpenPptMarkMode = false;
            ivPPTModeSwitch.setVisibility(View.GONE);
            rlPPTNextAndMarks.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().hide(classCoursewareFragment).show(overviewFragment).commit();
        }
    }

    @Override
    public void setRecordingViewState() {
        // Record states 1 and 3 show the recording icon and the in-progress label. Every other
        // state shows the one-tap label.
        if (RecordHelper.getInstance().getRecordState() == 1 || RecordHelper.getInstance().getRecordState() == 3) {
            recording_icon.setVisibility(View.VISIBLE);
            recording_text.setText("录课中");
        } else {
            recording_icon.setVisibility(View.GONE);
            recording_text.setText("一键录课");
        }
    }

    @Override
    public int getViewState() {
        return viewState;
    }

    @Override
    public FragmentManager getCusFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public void onViewOverview() {
        showCoursewareFeedbackEntry(false);
        // The overview never auto-hides. viewState 0 makes startTimer a no-op, so the countdown is
        // stopped and the bars are forced into view.
        viewState = 0;
        stopTimer();
        showMenu();
        if (classMainPresenter.isInClass()) {
            titleTV.setText("正在上课");
        }
    }

    @Override
    public void onViewCourseware() {
        showCoursewareFeedbackEntry(true);
        showBtnBack(true);
        // viewState is set before startTimer because startTimer schedules only when viewState is
        // not 0.
        viewState = 1;
        startTimer();
        if (classMainPresenter.isInClass()) {
            titleTV.setText("课件讲授");
        }
    }

    @Override
    public void onInfoLoaded(boolean inCoursewareDirect) {
        onGotoOverviewFragment(inCoursewareDirect);
    }

    /**
     * 主屏幕正在广播
     */
    @Override
    public void onMainScreenBroadcasting() {
        rlBroadcastStart.setVisibility(View.INVISIBLE);
        rlBroadcastEnd.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMainScreenBroadcastReady() {
        rlBroadcastStart.setVisibility(View.VISIBLE);
        rlBroadcastEnd.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onMainScreenSwitch(boolean open) {
        switchZP.setChecked(open);
        // isNeedRefresh is true when the mirror-mode row changes visibility: it is shown and the
        // switch closes, or hidden and the switch opens. The popup is then re-shown because its
        // position comes from its measured height at show time.
        boolean isNeedRefresh = (rgMirrorMode.isShown() && !open)
                || (!rgMirrorMode.isShown() && open);
        rgMirrorMode.setVisibility(open ? View.VISIBLE : View.GONE);
        if (open) {
            // Mode 1 checks the free-mode radio and any other value checks permission mode. That
            // check fires the radio listener, which sends the mode.
            rgMirrorMode.check(LanServer.viceScreenMode == 1 ? R.id.rb_free_mode : R.id.rb_permission_mode);
        }
        // 布局变化时重新显示弹窗
        if (isNeedRefresh && screenPopupWindow != null && screenPopupWindow.isShowing()) {
            hideScreenPopup();
            showScreenPopup();
        }
    }

    @Override
    public void onViceScreenSwitch(boolean open) {
        switchFP.setChecked(open);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown;
        // Back pops fragment back-stack entries when there are any. With none it finishes the
        // activity, even while the courseware fragment is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                onKeyDown = super.onKeyDown(keyCode, event);
            } else {
                finish();
                onKeyDown = true;
            }

        } else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    public void showScreenPopup() {
        int[] location = new int[2];
        rlScreen.getLocationOnScreen(location);
        // Measured on each show, so rows hidden since the last show shrink the height used below.
        screenView.measure(0, 0);
        int popupWidth = screenView.getMeasuredWidth();
        int popupHeight = screenView.getMeasuredHeight();
        // Centres the popup above rlScreen. For a button at x=500, y=1700 and 200 wide, with a
        // 300x400 popup, it opens at x = 500 + 100 - 150 = 450 and y = 1700 - 400 = 1300.
        screenPopupWindow.showAtLocation(rlScreen, Gravity.NO_GRAVITY, location[0] + rlScreen.getWidth() / 2 - popupWidth / 2, location[1] - popupHeight);
        rlScreen.setSelected(true);
        stopTimer();
    }

    @Override
    public void hideScreenPopup() {
        if (screenPopupWindow != null && screenPopupWindow.isShowing()) {
            screenPopupWindow.dismiss();
        }
        hideToolsPopupMenu();
    }

    public void showStudentPopup() {
        int[] location = new int[2];
        rlStudent.getLocationOnScreen(location);
        studentPopupWindow.showAtLocation(rlStudent, Gravity.NO_GRAVITY, location[0], location[1] - studentPopupOffset);
        rlStudent.setSelected(true);
        stopTimer();
    }

    @Override
    public void hideStudentPopup() {
        if (studentPopupWindow != null && studentPopupWindow.isShowing()) {
            studentPopupWindow.dismiss();
        }
    }

    @Override
    public void hideQRMenu() {
        if (menuPopupWindow != null) {
            menuPopupWindow.dismiss();
            qrBtn.setSelected(false);
        }
        if (qRcodeDialog != null) {
            qRcodeDialog.dismiss();
        }
    }

    public void showToolsPopupMenu() {
        int[] location = new int[2];
        ontoScreen.getLocationOnScreen(location);
        // Opens below ontoScreen, shifted left by half of 110dp. On a density-3 screen with the
        // button at x=900, that is x = 900 - 165 = 735.
        toolsPopupWindow.showAtLocation(ontoScreen, Gravity.NO_GRAVITY, location[0] - toolsPopupViewWidth / 2,
                location[1] + ontoScreen.getHeight());
        ontoScreen.setSelected(true);
        stopTimer();
    }

    public void hideToolsPopupMenu() {
        if (toolsPopupWindow != null && toolsPopupWindow.isShowing()) {
            toolsPopupWindow.dismiss();
        }
    }


    /**
     * Requests the opposite of the current barrage state. The flag flips only when
     * "event_send_finish" confirms, and this message goes directly to the teacher channel, not to
     * the box group.
     */
    private void changeOpenBarrage() {
        showWaittingDialog();
        Map<String, Object> dataMap = new HashMap<String, Object>();
        if (!LanServer.barrageMessageOpen) {
            dataMap.put("open", true);
        } else {
            dataMap.put("open", false);
        }
        retryEventInfo = new RetryEventInfo();
        retryEventInfo.event = LanServer.EVENT_SWITCH_BARRAGE;
        retryEventInfo.tag = System.currentTimeMillis();
        dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());//发送源id
        dataMap.put("eventTime", retryEventInfo.tag + "");
        retryEventInfo.data = dataMap;
        socketIoEventRetryTool.addRetryEvent(retryEventInfo);
        LanServer.getInstance().sendMsgToTeacherDirect(LanServer.EVENT_SWITCH_BARRAGE, dataMap);
    }

    @Override
    public void setBarrage(boolean isTips) {
        if (mBarrageFloatingView != null) {
            if (LanServer.barrageMessageOpen) {
                dmBtn.setSelected(false);
                if (isTips)
                    ToastUtil.showShort(this, "开启学生弹幕");
                mBarrageFloatingView.showScreen();
                mBarrageFloatingView.setVisibility(View.VISIBLE);
            } else {
                if (isTips)
                    ToastUtil.showShort(this, "关闭学生弹幕");
                mBarrageFloatingView.hideScreen();
                mBarrageFloatingView.setVisibility(View.GONE);
                dmBtn.setSelected(true);
            }
        }
    }

    @Override
    public void setSynch(boolean isTips) {
        if (sync != null) {
            if (!LanServer.isCourseSynch) {
                sync.setSelected(true);
                if (isTips)
                    ToastUtil.showShort(this, "课件内容同步已关闭");
            } else {
                if (isTips)
                    ToastUtil.showShort(this, "课件内容同步已开启");
                sync.setSelected(false);
            }
        }
    }

    @Override
    public void sendBarrage(String content, int colorType) {
        if (mBarrageFloatingView != null) {
            mBarrageFloatingView.sendMessage(content, colorType);
        }
    }

    @Override
    public void setSecondaryScreen(boolean isTips) {
        if (LanServer.isOpenSecondaryScreen) {
            if (isTips)
                ToastUtil.showShort(this, "开启副屏幕投屏功能");
            switchFP.setChecked(true);
        } else {
            if (isTips)
                ToastUtil.showShort(this, "关闭副屏幕投屏功能");
            switchFP.setChecked(false);
        }
    }

    private void showQRCode() {
        CommandHelper.sendShowQrCode();
        showQRView(true, true);
    }

    private void showQRCodeView() {
        if (qRcodeDialog == null) {
            qRcodeDialog = new QRcodeDialog(this);
        }
        qRcodeDialog.show();
    }

    @Override
    public void showQRView(boolean show, final boolean isSend) {
        if (show) {
            if (!isShowMenu) {
                showMenu();
                qrBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            menuPopupWindow.showAsDropDown(qrBtn);
                            qrBtn.setSelected(true);
                            stopTimer();
                            if (isSend) {
                                sendQrCodeShowEvent(true);
                            }
                        }
                    }
                }, 300);
            } else {
                // With the bars already visible, the screen popup is closed first so both popups
                // are never open together.
                if (screenPopupWindow != null && screenPopupWindow.isShowing()) {
                    screenPopupWindow.dismiss();
                }
                qrBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            menuPopupWindow.showAsDropDown(qrBtn);
                            qrBtn.setSelected(true);
                            stopTimer();
                            if (isSend) {
                                sendQrCodeShowEvent(true);
                            }
                        }
                    }
                }, 300);
            }
            // Stops the countdown right away so the bars cannot hide during the 300 ms wait. The
            // delayed runnable stops it again once the menu is showing.
            stopTimer();
        } else {
            // isSendTry is set before dismiss because the dismiss listener reads it synchronously
            // to decide whether to send the hide event.
            isSendTry = isSend;
            menuPopupWindow.dismiss();
            qrBtn.setSelected(false);
            if (qRcodeDialog != null && qRcodeDialog.isShowing()) {
                qRcodeDialog.dismiss();
            }
        }
    }

    /**
     * Shows the waiting dialog and records the requested state. It then registers and sends a
     * show-QR event whose tag is also sent as eventTime for reply matching.
     */
    private void sendQrCodeShowEvent(boolean isShow) {
        showWaittingDialog();
        isShowQrCode = isShow;
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("show", isShow);
        retryEventInfo = new RetryEventInfo();
        retryEventInfo.event = LanServer.EVENT_SHOW_QR_CODE;
        retryEventInfo.tag = System.currentTimeMillis();
        dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());//发送源id
        dataMap.put("eventTime", retryEventInfo.tag + "");
        retryEventInfo.data = dataMap;
        socketIoEventRetryTool.addRetryEvent(retryEventInfo);
        LanServer.getInstance().sendMsgToBoxGroup(LanServer.EVENT_SHOW_QR_CODE, dataMap);
    }

    @Override
    public void toggleMenu() {
        if (isShowMenu) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    /**
     * 设置全屏
     */
    private void setFullScreen() {
        // Adding FLAG_FULLSCREEN hides the status bar while the menu bars are slid away.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
    }

    /**
     * 取消全屏
     */
    private void clearFullScreen() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Clears only FLAG_FULLSCREEN and leaves the other window flags untouched.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
    }

    /**
     * 显示菜单栏
     */
    public void showMenu() {
        if (!isShowMenu) {
            isShowMenu = true;
            // Both bars slide back to translation 0 over 200 ms. The countdown then restarts,
            // though it only takes effect in the courseware view.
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

    /**
     * 隐藏菜单栏
     */
    public void hideMenu() {
        if (isShowMenu) {
            isShowMenu = false;
            // The header moves up by menuHeight and the bottom bar moves down by the same amount,
            // for example 210px each at density 3.
            AnimatorSet translationIn = new AnimatorSet();
            translationIn.playTogether(
                    ObjectAnimator.ofFloat(head_view, "translationY", -menuHeight),
                    ObjectAnimator.ofFloat(bottom_menu_layout, "translationY", menuHeight));
            translationIn.setInterpolator(new DecelerateInterpolator());
            translationIn.setDuration(200);
            translationIn.start();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setFullScreen();
            }
            stopTimer();
        }
    }

    private void startTimer() {
        // Any old countdown is cancelled first, so at most one hide task is ever pending.
        if (timer != null || timerHideMenu != null) {
            stopTimer();
        }
        /**
         * 只有在课件讲授界面5秒后自动隐藏底部菜单栏
         */
        if (viewState != 0 &&
                (screenPopupWindow == null || !screenPopupWindow.isShowing()) &&
                (menuPopupWindow == null || !menuPopupWindow.isShowing())) {
            // A countdown is scheduled only in the courseware view and only while neither the
            // screen popup nor the QR menu is showing. After the stopTimer above both fields are
            // null here, so both objects are always new.
            if (timer == null) {
                timer = new Timer();
            }
            if (timerHideMenu == null) {
                timerHideMenu = new TimerTask() {
                    @Override
                    public void run() {
                        // Timer runs its tasks on its own background thread, and the slide
                        // animation must start on the UI thread.
                        ClassMainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideMenu();
                            }
                        });
                    }
                };
            }
            if (timer != null && timerHideMenu != null) {
                timer.schedule(timerHideMenu, TIME_AUTO_HIDE_MENU);
            }

        }

    }

    private void stopTimer() {
        // Cancelling both the Timer and the task and nulling them lets startTimer build fresh
        // ones. The fields are the only references to them.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerHideMenu != null) {
            timerHideMenu.cancel();
            timerHideMenu = null;
        }
    }

    /**
     * 添加摇一摇服务
     */
    private void addShakeService() {
        // Started only when the feedback switch is on in onCreate. onDestroy stops it regardless,
        // and stopService on a service that is not running has no effect.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ShakeService.class);
        startService(intent);
    }

    /**
     * 删除摇一摇服务
     */
    private void removeShakeService() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ShakeService.class);
        stopService(intent);
    }

    private View.OnTouchListener qrBtnOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Grows the pressed button to 115% on down and back to 100% on up.
            // OvershootInterpolator gives a small bounce each way.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                AnimatorSet scale = new AnimatorSet();
                scale.playTogether(
                        ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.15f),
                        ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.15f));
                scale.setInterpolator(new OvershootInterpolator());
                scale.setDuration(200);
                scale.start();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                AnimatorSet scale = new AnimatorSet();
                scale.playTogether(
                        ObjectAnimator.ofFloat(v, "scaleX", 1.15f, 1f),
                        ObjectAnimator.ofFloat(v, "scaleY", 1.15f, 1f));
                scale.setInterpolator(new OvershootInterpolator());
                scale.setDuration(200);
                scale.start();
            }
            // Returning false lets the click listener still receive the tap after the animation
            // starts.
            return false;
        }
    };

    /**
     * 检测网路状态
     */
    private void checkNetWork() {
        // Only a lost connection is posted, with value 0. Subscribers to "event_connect_state"
        // react to it.
        if (!NetUtil.isConnected(this)) {
            mRxManager.post("event_connect_state", 0);
        }
    }

    @Override
    public void showWaiting() {
        // The helper dialog is attached to this activity each time it is shown.
        waitingDialog.show(this);
    }

    @Override
    public void hideWaiting() {
        if (waitingDialog != null) {
            waitingDialog.hide();
        }
    }

    @Override
    public void onClassStarted() {
        // The title follows the current view: the overview shows the class-running title and
        // courseware shows the lecture title. The start and end buttons swap, and the barrage
        // overlay becomes visible.
        if (viewState == 0) {
            titleTV.setText("正在上课");

        } else {
            titleTV.setText("课件讲授");
        }
        rlStartClass.setVisibility(View.GONE);
        rlStopClass.setVisibility(View.VISIBLE);
        if (mBarrageFloatingView != null) {
            mBarrageFloatingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClassStopped() {
        // Returns to the ready title, swaps the buttons back and hides the barrage overlay.
        titleTV.setText("准备上课");
        rlStartClass.setVisibility(View.VISIBLE);
        rlStopClass.setVisibility(View.GONE);
        if (mBarrageFloatingView != null) {
            mBarrageFloatingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showRecordDialog() {
        // The same EditDialog instance is reconfigured on each call. Id 2 hands off to the
        // presenter's onRecordConfirm, id 1 only closes the dialog, and other ids do nothing.
        editDialog.setGravity(Gravity.CENTER);
        editDialog.setBtnConfirmColor(R.color.common_button_default);
        editDialog.setConfirmText("不开启");
        editDialog.setCancleText("开启");
        editDialog.setListenerTow(new EditDialog.DialogListenerTow() {
            @Override
            public void click(int id) {
                if (id == 2) {
                    classMainPresenter.onRecordConfirm();
                } else if (id == 1) {
                    editDialog.dismiss();
                }
            }
        });
        editDialog.setTipContent("是否开启课堂教学视频录制？");
        editDialog.show(getSupportFragmentManager(), "recorddialog");
    }

    @Override
    public void hideRecordDialog() {
        if (editDialog != null) {
            editDialog.dismiss();
        }
    }

    @Override
    public void showNetErrorDialog() {
        // The dialog is created lazily and shown only while resumed. A network error raised in the
        // background leaves no dialog to find on return.
        if (isResume) {
            if (mNetErrorDialog == null) {
                mNetErrorDialog = new NetErrorDialog(this);
            }
            mNetErrorDialog.show();
        }
    }

    @Override
    public void hideNetErrorDialog() {
        if (mNetErrorDialog != null) {
            mNetErrorDialog.hide();
        }
    }

    @Override
    public void showEnvEntry(boolean show) {
        if (show) {
            btnControl.setVisibility(View.VISIBLE);
        } else {
            btnControl.setVisibility(View.GONE);
        }
    }

    @Override
    public void showRecordEntry(boolean show) {
        if (show) {
            rlRecordingView.setVisibility(View.VISIBLE);
        } else {
            rlRecordingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showFpEntry(boolean show) {
        setPopupOffset();
        llViceControl.setVisibility(isCloudVersion ? View.GONE : View.VISIBLE); // 云端版本，隐藏副屏设置
        // The offset is counted in dp. It is 68 + 64 = 132 with a secondary screen, 102 without,
        // and 64 in the cloud version, and tablets add 13, so 132 becomes 145.
        int offY = 68 + 64;
        if (show) {
            llSwitchViewScreen.setVisibility(View.VISIBLE);
            rlBroadcast.setVisibility(isCloudVersion ? View.GONE : View.VISIBLE);
            // With a secondary screen the presenter refreshes the switch states, and
            // setSecondaryScreen(false) sets switchFP without a toast.
            classMainPresenter.setViceScreenState();
            setSecondaryScreen(false);
        } else {
            llSwitchViewScreen.setVisibility(View.GONE);
            rlBroadcast.setVisibility(View.GONE);
            offY = 102;
        }
        if (isCloudVersion) {
            offY = 64;
        }
        if (TeacherApplication.isTablet()) {
            offY += 3;
            offY += 10;
        }
        screenPopupOffset = ScreenUtil.dip2px(this, offY);
    }

    @Override
    public void showCoursewareFeedbackEntry(boolean show) {
        if (show) {
            coursewareFeedback.setVisibility(View.VISIBLE);
        } else {
            coursewareFeedback.setVisibility(View.GONE);
        }
    }

    @Override
    public void showBtnBack(boolean show) {
        if (show) {
            backLayout.setVisibility(View.VISIBLE);
        } else {
            backLayout.setVisibility(View.GONE);
        }
    }

    private void setPopupOffset() {
        // The student popup sits 64dp above its button on phones and 78dp above it on tablets,
        // converted to pixels for the current density.
        studentPopupOffset = ScreenUtil.dip2px(this, 64);
        if (TeacherApplication.isTablet()) {
            studentPopupOffset = ScreenUtil.dip2px(this, 78);
        }
    }

    @Override
    public void onClick(View v) {
        // One handler for the upload entries, the sync button, the PPT arrows, the mark-mode
        // switch and the marks area, told apart by view id.
        int i = v.getId();
        if (i == R.id.ll_photo_upload) {
            hideToolsPopupMenu(); //拍照上传
            // In the cloud version, photo upload needs a class in progress. Otherwise the camera
            // permission is requested first.
            if (isCloudVersion && !LanServer.isInClass) { // 云端上课，但是未上课
                ToastUtil.showShort(this, "未上课不支持该功能");
            } else {
                Acp.getInstance(this).request(
                        new AcpOptions.Builder()
                                .setPermissions(Manifest.permission.CAMERA)
                                .build(),
                        new AcpListener() {
                            @Override
                            public void onGranted() {
                                // Permission alone does not prove the camera opens. If
                                // CommonUtil.isCameraUseable fails, a one-button notice is built
                                // once and reused. Otherwise photo-to-screen is chosen through
                                // SelectScreenHelper.
                                if (!CommonUtil.isCameraUseable()) {
                                    if (cameraDialog == null) {
                                        cameraDialog = new DialogUtil(ClassMainActivity.this);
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
                                } else {
                                    SelectScreenHelper.selectViceFunction(ClassMainActivity.this, "classroom_function_picture_to_screen", true);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                // The denied permission list is shown as the list's toString text
                                // inside the long toast.
                                ToastUtil.showLong(ClassMainActivity.this, permissions.toString() + "权限拒绝，无法使用其功能");
                            }
                        });
            }
        } else if (i == R.id.ll_file_upload) { // 文档上传
            // The cloud version does not support file upload and shows a toast. The tools popup
            // stays open in that case.
            if (isCloudVersion) {
                ToastUtil.showShort(this, getString(R.string.cloud_version_not_support));
            } else {
                hideToolsPopupMenu();
                SelectScreenHelper.selectViceFunction(this, "classroom_function_file_upload");
            }
        } else if (i == R.id.ll_screen_upload) { // 桌面上传
            if (isCloudVersion) {
                ToastUtil.showShort(this, getString(R.string.cloud_version_not_support));
            } else {
                hideToolsPopupMenu();
                // Desktop upload requires ZZAndroidInfoUil.isAndroid5 to pass. Otherwise a toast
                // is shown and the method returns before any selection is made.
                if (!ZZAndroidInfoUil.isAndroid5()) {
                    ToastUtil.showShort(this, "系统版本低于5.0，该功能无法使用");
                    return;
                }
                SelectScreenHelper.selectViceFunction(this, "classroom_function_screen_sync");

            }
        } else if (i == R.id.btn_sync) {
            showWaittingDialog();
            Map<String, Object> dataMap = new HashMap<String, Object>();
            // Sync asks for the opposite of the current state. The local flag flips only when
            // "event_send_finish" confirms, and the message goes directly to the teacher channel.
            if (!LanServer.isCourseSynch) {
                dataMap.put("open", true);
            } else {
                dataMap.put("open", false);
            }
            retryEventInfo = new RetryEventInfo();
            retryEventInfo.event = "switch_synchronous";
            retryEventInfo.tag = System.currentTimeMillis();
            dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());//发送源id
            dataMap.put("eventTime", retryEventInfo.tag + "");
            retryEventInfo.data = dataMap;
            socketIoEventRetryTool.addRetryEvent(retryEventInfo);
            LanServer.getInstance().sendMsgToTeacherDirect("switch_synchronous", dataMap);
        } else if (i == R.id.iv_animate_pre) {
            // The arrows post the current courseware position, not a page number. Subscribers such
            // as the courseware pages act on it.
            mRxManager.post("event_pre_anim", mPosition);
        } else if (i == R.id.iv_animate_next) {
            mRxManager.post("event_next_anim", mPosition);
        } else if (i == R.id.ppt_mode_switch) {
            // Switching mark mode updates the shared flag and the notes strip right away, then
            // tells the courseware fragment through "event_ppt_mode_switch".
            ivPPTModeSwitch.setSelected(!ivPPTModeSwitch.isSelected());
            if (ivPPTModeSwitch.isSelected()) {
                LanServer.isOpenPptMarkMode = true;
                rlPPTNextAndMarks.setVisibility(View.VISIBLE);
            } else {
                LanServer.isOpenPptMarkMode = false;
                rlPPTNextAndMarks.setVisibility(View.GONE);
            }
            mRxManager.post("event_ppt_mode_switch", ivPPTModeSwitch.isSelected());
        } else if (i == R.id.rl_ppt_next_and_marks ||
                i == R.id.tv_ppt_mark) {
            toggleMenu();
        }
    }

    /**
     * 获取小盒子数据
     */
    private void getBoxInfo() {
        // A missing school address means there is no local box, so the cloud-unsupported toast is
        // shown instead.
        if (TextUtils.isEmpty(TeacherApplication.getSchoolAddress())) {
            ToastUtil.showLong(getContext(), getString(R.string.cloud_version_not_support));
        } else {
            showWaittingDialog();
            Subscription getSourceSub = APIServiceManage.getInstance().getBoxInfo()
                    .subscribe(new Action1<BoxInfoBean>() {
                        @Override
                        public void call(BoxInfoBean mBoxInfoBean) {
                            if (mBoxInfoBean != null) {
                                // The box info is cached before the classroom lookup, so the
                                // chained request and any later reader can find it.
                                CacheUtils.getInstance().getACache().put("box_info", mBoxInfoBean);
                                getClassRoomInfo();
                            } else {
                                hideWaitingDialog();
                                ToastUtil.showLong(getContext(), "未找到屏幕，无法操作");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            hideWaitingDialog();
                            ToastUtil.showLong(getContext(), "未找到屏幕，无法操作");
                        }
                    });
            mCompositeSubscription.add(getSourceSub);
        }
    }

    /**
     * 获取教室信息
     */
    private void getClassRoomInfo() {
        // Second step after getBoxInfo. A non-null classroom is stored in LanServer and the tools
        // popup opens. A failed request hides the waiting dialog and shows a not-found toast.
        Subscription getSourceSub = APIServiceManage.getInstance().getClassRoomInfo()
                .subscribe(new Action1<ClassRoomBean>() {
                    @Override
                    public void call(ClassRoomBean mClassRoomBean) {
                        if (mClassRoomBean != null) {
                            hideWaitingDialog();
                            LanServer.mClassRoomBean = mClassRoomBean;
                            showToolsPopupMenu();
                        } else {
                            ToastUtil.showLong(getContext(), "未找到屏幕，无法操作");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideWaitingDialog();
                        ToastUtil.showLong(getContext(), "未找到屏幕，无法操作");
                    }
                });
        mCompositeSubscription.add(getSourceSub);
    }

    public void getPptRemarks() {
        // The temporary Retrofit must point at this courseware's base URL before the remarks call
        // is built. A remarks fetch for a new courseware then goes to its own host.
        APIServiceManage.getInstance()
                .initTempRetrofit(pptMarkBaseUrl);
        APIServiceManage.getInstance()
                .getPptRemarks(pptMarkFurl)
                .compose(this.<HashMap<String, String>>bindToLifecycle())
                .subscribe(new Action1<HashMap<String, String>>() {
                    @Override
                    public void call(HashMap<String, String> ms) {
                        // New remarks replace those of an earlier courseware.
                        marks.clear();
                        marks.putAll(ms);
                        // A page of 0 or less means no page has been selected yet, so the first
                        // page's remark (key "1") is shown.
                        if (pptPage <= 0) {
                            pptPage = 1;
                        }
                        Log.i("CourseWarePPTMark", "marks = " + marks.toString());
                        tvPPTMark.setText(marks.get("" + pptPage));
                        tvPPTMarkEmpty.setVisibility(TextUtils.isEmpty(tvPPTMark.getText()) ? View.VISIBLE : View.GONE);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed fetch is only logged. The remarks from the last successful
                        // fetch stay in marks.
                        Log.i("CourseWarePPTMark", "error:" + throwable.getMessage());
                    }
                });
    }
}
