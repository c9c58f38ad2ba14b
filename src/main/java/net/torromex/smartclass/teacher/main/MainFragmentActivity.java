/*
 * Hosts the main screen. It wires a navigation bar fragment to the content container, reads the
 * cached user record, and reacts to tagged events delivered through an RxManager. A handler-driven
 * course poll repeats every three minutes while no LanServer snapshot id is set. The
 * "lannet_event_course_poll_switch" event turns that poll on and off, and onResume, onPause and
 * the course dialogs all post it. Course prompts, logout and cache-clear confirmations reuse a few
 * dialog fields, and the LanServer school and snapshot ids are set just before a course is
 * entered.
 */
package net.torromex.smartclass.teacher.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.google.gson.JsonParseException;
import com.quamenix.info.libraryapi.RxEvent.RxManager;
import com.quamenix.info.libraryapi.net.bean.CourseReviewBean;
import com.quamenix.info.libraryapi.net.bean.StoreInfo;
import com.quamenix.info.libraryapi.net.bean.UserInfoBean;
import com.welsania.libraryutils.logger.Logger;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.ActivityManager;
import net.torromex.smartclass.teacher.common.bean.ClassingInfo;
import net.torromex.smartclass.teacher.common.dialog.EditDialog;
import net.torromex.smartclass.teacher.common.dialog.JWEditDialog;
import net.torromex.smartclass.teacher.login.LoginActivity;
import net.torromex.smartclass.teacher.main.view.JWFragmentActivity;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.RetrofitUtil;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.tab.nav.NavigationButton;
import net.torromex.smartclass.teacher.tab.nav.NavigationFragment;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.DataCleanManager;
import net.torromex.smartclass.teacher.utils.DialogLoading;
import net.torromex.smartclass.teacher.utils.EditSpecialDialog;
import net.torromex.smartclass.teacher.utils.IFragmentViewClick;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.ixvaza.streaming.rtsp.RtspServerV2;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MainFragmentActivity extends JWFragmentActivity implements IFragmentViewClick, NavigationFragment.OnNavigationReselectListener {

    /**
     * Obtained in initView and handed to the navigation bar, so it can place fragments into the
     * main container.
     */
    private FragmentManager fm;
    private NavigationFragment mNavBar;
    /**
     * One bundle shared by both confirmation prompts. Each show call overwrites the same two keys
     * before attaching it, so the last caller's text wins.
     */
    private Bundle args = new Bundle();
    private EditDialog editDialog;
    private JWEditDialog dialog;
    private EditSpecialDialog specialDialog;
    private JWEditDialog otherDialog;
    /**
     * Set to false by showEditDialog and to true by showCleanDialog. onViewClick reads it to
     * decide whether confirm clears the cache or logs out.
     */
    private boolean isClearCache;
    private APIServiceManage serviceManage;
    private UserInfoBean userInfoBean;

    private DialogLoading loading;
    /**
     * Created in initViewData and unsubscribed in onDestroy. newSubscriber checks it, so results
     * that arrive after destruction are dropped.
     */
    private CompositeSubscription mCompositeSubscription;
    private StoreInfo mStoreInfo;

    /**
     * Poll interval in milliseconds: 1000 * 3 * 60 = 180000, which is three minutes.
     */
    protected static final int REFRESH_TIME = 1000 * 3 * 60;
    protected RxManager mRxManager = new RxManager();


    /**
     * Schedules tm_runnable on the looper of the thread that constructs the activity.
     */
    private Handler tm_handler = new Handler();

    private Vibrator mVibrator;
    /**
     * Set to the most recently created instance in onCreate and returned by getmContext. The
     * course dialogs also use it to resolve colors.
     */
    private static Context mContext;

    /**
     * 设置状态栏显示
     * @param enable true时强制显示状态栏
     */
    private void setStatusBarVisibility(boolean enable) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (enable) {
            // OR sets only the force-not-fullscreen bit. The else branch ANDs with its complement,
            // which clears just that bit and keeps the other flags.
            lp.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        } else {
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        getWindow().setAttributes(lp);
        // Drops FLAG_LAYOUT_NO_LIMITS whatever the argument is.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Window flags are applied before super.onCreate. The layout is then inflated and the activity
     * registered with ActivityManager. After that initView, registerEvents and initViewData run in
     * that order, so mVibrator exists before its event handler can fire.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adds layout-fullscreen to the existing system UI flags instead of replacing them.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setStatusBarVisibility(true);
        mContext = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_content_fragment);
        ActivityManager.getInstance().addActivity(this);

        initView();
        registerEvents();
        initViewData();
        // Posted last, once handlers are registered and the cached user record has been read.
        mRxManager.post("send_heartbeat", true);
    }

    /**
     * Looks up the navigation fragment declared in the layout, so it must run after
     * setContentView. setup receives this activity both as host and as reselect listener.
     */
    public void initView() {
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        fm = getSupportFragmentManager();
        mNavBar = (NavigationFragment) fm.findFragmentById(R.id.fag_nav);
        mNavBar.setup(this, fm, R.id.main_container, this);

    }

    /**
     * Registers handlers by tag on mRxManager, which onDestroy clears. The shake service is
     * started here only when the feedback switch is on.
     */
    public void registerEvents(){
        if (TeacherApplication.isFeedbackSwitch()) {
            TeacherApplication.startShakeService();
        }


        mRxManager.on("clear_vicescreen_redis", new Action1<Object>() {
            @Override
            public void call(Object o) {
                clearViceScreenRedis();
            }
        });

        // Passes LanServer's current vice id and name, with the fixed group argument "vice_".
        mRxManager.on("put_vicescreen_redis", new Action1<Object>() {
            @Override
            public void call(Object o) {
                putViceScreenRedis(LanServer.viceId, LanServer.viceName, "vice_");
            }
        });

            // Vibrates for 1000 ms, using the vibrator that initView looked up.
            mRxManager.on("event_vibrator", new Action1<Object>() {
                @Override
                public void call(Object o) {
                    mVibrator.vibrate(1000);
                }
            });

            // Any payload other than the string "off" restarts the poll, including null, which
            // String.valueOf turns into "null". Pending callbacks are removed first, so repeated
            // "on" events leave one scheduled run REFRESH_TIME later, not several.
            mRxManager.on("lannet_event_course_poll_switch", new Action1<Object>() {
                @Override
                public void call(Object o) {
                    if (String.valueOf(o).equals("off")) {
                        tm_handler.removeCallbacks(tm_runnable);
                    } else {
                        tm_handler.removeCallbacks(tm_runnable);
                        tm_handler.postDelayed(tm_runnable, REFRESH_TIME);
                    }
                }
            });


            // A message-count result only needs to close the loading indicator here.
            mRxManager.on("event_api_getmessagecount", new Action1<Object>() {
                @Override
                public void call(Object o) {
                    hideLoadingDialog();
                }
            });

            mRxManager.on("event_mirror_close", new Action1<Object>() {
                @Override
                public void call(Object o) {
                    String type = (String) o;
                }
            });

        }

    /**
     * Reads the cached user record and copies its school id into LanServer. If the cache returns
     * null, getSchoolId throws and the exception is printed. userInfoBean then stays null and
     * LanServer.mSchoolId is left unchanged.
     */
    public void initViewData() {
        mCompositeSubscription = new CompositeSubscription();
        serviceManage = APIServiceManage.getInstance();
        try {
            userInfoBean = (UserInfoBean) CacheUtils.getInstance().getACache().getAsObject("constant_teacher_useinfo_abcdefaaea");

            LanServer.mSchoolId = Long.valueOf(userInfoBean.getSchoolId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (userInfoBean != null && userInfoBean.getUserType() == 0) {
        }
    }

    public void clearViceScreenRedis() {
    }

    public void putViceScreenRedis(String viceId, String viceName, String viceGroupId) {
    }


    // 未进入课堂时定时轮询未开始的课程
    private Runnable tm_runnable = new Runnable() {
        @Override
        public void run() {
            // -1 means no course snapshot is selected. While that holds, the runnable queries and
            // reposts itself, so the poll repeats every REFRESH_TIME until a snapshot id is set or
            // the switch removes it.
            if (LanServer.mSnapshotId == -1) {
                selectCourseNotBeginList();
                tm_handler.postDelayed(tm_runnable, REFRESH_TIME);
            } else {
                // Once a snapshot id exists no new run is posted, which ends the chain.
                tm_handler.removeCallbacks(tm_runnable);
            }
        }

    };

    private void selectCourseNotBeginList() {
    }

    private void goToDynamicCourseActivity() {
    }

    /**
     * Shows the in-progress course prompt when classingInfo reports a course, otherwise falls back
     * to the not-started query. The dialog instance is reused, but its image, texts, content and
     * listener are set again on every call.
     */
    private void showClassingDialog(final ClassingInfo classingInfo) {
        if (classingInfo.hasCourse) {
            if (dialog == null) {
                dialog = new JWEditDialog();
            }
            dialog.setGravity(Gravity.CENTER);
            dialog.setImageId(R.mipmap.img);
            dialog.setBtnConfirmBG(R.drawable.yellow_corner_button_bg);
            dialog.setCancleText("稍后再说");
            dialog.setConfirmText("进入");
            SpannableString msp = new SpannableString("您所在的专业，有线下课堂正在授课\n\n" + classingInfo.courseName);
            // Offset 18 is the length of the fixed prefix: 16 characters plus two newlines. The
            // color span and the 20dp size span therefore cover exactly the course name; a
            // 5-character name spans 18 to 23.
            msp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.main_menu_item_bg)), 18, 18 + classingInfo.courseName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new AbsoluteSizeSpan(20, true), 18, 18 + classingInfo.courseName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialog.setTipContent(msp);
            dialog.setListenerTwo(new JWEditDialog.DialogListenerTow() {
                @Override
                public void click(int btn) {
                    // Button 1 takes the entering path. The school and snapshot ids are written to
                    // LanServer before leaving, which also makes tm_runnable stop on its next run.
                    if (btn == 1) {
                        dialog.dismiss();
                        //进入课堂
                        LanServer.mSchoolId = Long.valueOf(userInfoBean.getSchoolId());
                        LanServer.mSnapshotId = classingInfo.snapshotId;
                        goToDynamicCourseActivity();
                    } else {
                        dialog.dismiss();
                        // Declining resumes the poll through the switch event.
                        mRxManager.post("lannet_event_course_poll_switch", "on");
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "dialog");
        } else {
            selectCourseNotBeginList();
        }
    }

    /**
     * Same flow as showClassingDialog but using the face-scene dialog, with the course name as
     * title and the scene URL as head. specialDialog is shared with
     * showClassingDialogNoScanWithFace, so the listener set last is the one that answers.
     */
    private void showClassingDialogWithFace(final ClassingInfo classingInfo) {
        if (classingInfo.hasCourse) {
            if (specialDialog == null) {
                specialDialog = new EditSpecialDialog();
            }
            specialDialog.setTitle(classingInfo.courseName);
            specialDialog.setHead(classingInfo.emotionSceneUrl);
            specialDialog.setCancleText("稍后再说");
            specialDialog.setConfirmText("进入");
            specialDialog.setTipContent("我们在教室发现了正在认真学习的你是否直接进入课堂");
            specialDialog.setListenerTwo(new EditSpecialDialog.DialogListenerTow() {
                @Override
                public void click(int btn) {
                    if (btn == 1) {
                        specialDialog.dismiss();
                        LanServer.mSchoolId = Long.valueOf(userInfoBean.getSchoolId());
                        LanServer.mSnapshotId = classingInfo.snapshotId;
                        goToDynamicCourseActivity();
                    } else {
                        specialDialog.dismiss();
                        mRxManager.post("lannet_event_course_poll_switch", "on");
                    }
                }
            });
            specialDialog.show(getSupportFragmentManager(), "dialog");
        } else {
            selectCourseNotBeginList();
        }
    }

    /**
     * Prompts for a not-started course. With exactly one course, entering sets the LanServer ids
     * and opens it. With more, entering posts the not-begin-list event and restarts the poll. The
     * prompt appears only while this activity is in the foreground, and showing it switches the
     * poll off until a button turns it back on.
     */
    private void showClassingDialogNoScanWithFace( final int notBeginCount, final CourseReviewBean bean) {
        if (specialDialog == null) {
            specialDialog = new EditSpecialDialog();
        }
        specialDialog.setTitle(bean.courseName);
        specialDialog.setSubTitle(bean.level1Name + " " + bean.level2Name);
        specialDialog.setHead(bean.emotionSceneUrl);
        specialDialog.setCancleText("稍后再说");
        specialDialog.setConfirmText("进入");
        specialDialog.setTipContent("我们在教室发现了正在认真学习的你是否直接进入课堂");
        specialDialog.setListenerTwo(new EditSpecialDialog.DialogListenerTow() {
            @Override
            public void click(int btn) {
                // Both buttons dismiss first, unlike the face and classing dialogs, which dismiss
                // inside each branch.
                specialDialog.dismiss();
                if (btn == 1) {
                    if (notBeginCount == 1) {
                        LanServer.mSchoolId = Long.valueOf(userInfoBean.getSchoolId());
                        LanServer.mSnapshotId = bean.snapshotId;
                        goToDynamicCourseActivity();
                    } else {
                        mRxManager.post("lannet_event_course_notbeginlist", "");
                        mRxManager.post("lannet_event_course_poll_switch", "on");
                    }
                } else {
                    mRxManager.post("lannet_event_course_poll_switch", "on");
                }
            }
        });
        if (TeacherApplication.isForeground(this, MainFragmentActivity.class.getName())) {
            specialDialog.show(getSupportFragmentManager(), "otherDialog");
            mRxManager.post("lannet_event_course_poll_switch", "off");
        }

    }

    /**
     * Plain-dialog twin of showClassingDialogNoScanWithFace. Image, gravity, button background and
     * button texts are applied only when otherDialog is first created; the tip text and listener
     * are replaced on every call.
     */
    private void showClassingDialogNoScan(final int notBeginCount, final CourseReviewBean bean) {
        if (otherDialog == null) {
            otherDialog = new JWEditDialog();
            otherDialog.setImageId(R.mipmap.img);
            otherDialog.setGravity(Gravity.CENTER);
            otherDialog.setBtnConfirmBG(R.drawable.yellow_corner_button_bg);
            otherDialog.setCancleText("稍后再说");
            otherDialog.setConfirmText("进入");
        }

        String content = "";
        // The highlighted text is the course name for a single course, otherwise a count. For
        // example, notBeginCount 3 gives "共3门课", four characters, so the spans run from 18 to 22.
        if (notBeginCount == 1) {
            content = bean.courseName;
        } else {
            content = "共" + notBeginCount + "门课";
        }
        SpannableString msp = new SpannableString("您所在的专业，有线下课堂正在授课\n\n" + content);
        msp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.main_menu_item_bg)), 18, 18 + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(20, true), 18, 18 + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        otherDialog.setTipContent(msp);
        otherDialog.setListenerTwo(new JWEditDialog.DialogListenerTow() {
            @Override
            public void click(int btn) {
                otherDialog.dismiss();
                if (btn == 1) {
                    if (notBeginCount == 1) {
                        LanServer.mSchoolId = Long.valueOf(userInfoBean.getSchoolId());
                        LanServer.mSnapshotId = bean.snapshotId;
                        goToDynamicCourseActivity();
                    } else {
                        mRxManager.post("lannet_event_course_notbeginlist", "");
                        mRxManager.post("lannet_event_course_poll_switch", "on");
                    }
                } else {
                    mRxManager.post("lannet_event_course_poll_switch", "on");
                }
            }
        });
        // When the activity is not in the foreground nothing is shown and the poll switch is left
        // as it was.
        if (TeacherApplication.isForeground(this, MainFragmentActivity.class.getName())) {
            otherDialog.show(getSupportFragmentManager(), "otherDialog");
            mRxManager.post("lannet_event_course_poll_switch", "off");
        }
    }


    //弹出退出提示
    public void showEditDialog() {
        // Marks the next confirm as a logout for onViewClick.
        isClearCache = false;
        if (editDialog == null)
            editDialog = new EditDialog();

        args.putString("btnName", "退出");
        args.putString("tipContent", "              确定退出当前帐号？              ");
        editDialog.setArguments(args);
        editDialog.show(getSupportFragmentManager(), "editDialog");

    }

    //弹出清除缓存提示
    public void showCleanDialog() {
        // Marks the next confirm as a cache clear. The same editDialog and args are reused, so
        // only the most recent prompt's meaning applies.
        isClearCache = true;
        if (editDialog == null)
            editDialog = new EditDialog();

        args.putString("btnName", "清除");
        args.putString("tipContent", "              确定清除缓存？              ");
        editDialog.setArguments(args);
        editDialog.show(getSupportFragmentManager(), "editDialog");

    }

    /**
     * Handles the edit dialog's buttons, and ignores clicks unless the dialog exists and is not
     * hidden. Confirm either clears the cache and returns, or logs out. Logout shows the loading
     * indicator, stops the shake service, cleans up on an io thread, then starts the login screen
     * on the main thread.
     */
    @Override
    public void onViewClick(View v) {
        if (editDialog == null || editDialog.isHidden())
            return;
        switch (v.getId()) {
            case R.id.dialog_edit_cancle:
                if (editDialog != null) editDialog.dismiss();
                break;
            case R.id.dialog_edit_confirm:
                if (editDialog != null) editDialog.dismiss();
                if (isClearCache) {
                    //清理缓存
                    DataCleanManager.clearAllCache(this);
                    return;
                }
                showLoadingDialog();
                ToastUtil.showShort(this, "正在退出");
                TeacherApplication.stopShakeService();
                // The clean steps touch files and preferences, so they run on Schedulers.io(). The
                // main-thread action fires only after onNext, so LoginActivity starts only after
                // every clean step has returned.
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        TeacherApplication.cleanStatic();
                        CacheUtils.getInstance().getACache().remove("getDoFistPage");
                        DataCleanManager.clearAllCache(MainFragmentActivity.this);
                        DataCleanManager.cleanInternalCache(MainFragmentActivity.this);
                        DataCleanManager.cleanSharedPreference(MainFragmentActivity.this);
                        DataCleanManager.cleanFiles(MainFragmentActivity.this);
                        DataCleanManager.cleanExternalCache(MainFragmentActivity.this);

                        subscriber.onNext("");
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                hideLoadingDialog();
                                Intent intent = new Intent(MainFragmentActivity.this, LoginActivity.class);
                                startActivity(intent);
                                ActivityManager activityManager = ActivityManager.getInstance();
                                activityManager.removeAllActivityExceptOne(LoginActivity.class);
                            }
                        });

                break;
        }
    }

    /**
     * 关闭投屏服务
     */
    private void stopMirror() {

        // The RTSP server is stopped on an io thread. The shake service restarts on the main
        // thread only after that returns, and only when the feedback switch is on.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                TeacherApplication.stopRtspServer();
                subscriber.onNext("");
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (TeacherApplication.isFeedbackSwitch()) {
                            TeacherApplication.startShakeService();
                        }
                    }
                });
    }

    //重启app
    public void restartApp(Context context) {
        // Starts LoginActivity with new-task and clear-top flags, then kills the current process
        // right after the start request.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Creates the loading dialog on first use and reuses it afterwards.
     */
    public void showLoadingDialog() {
        if (loading == null)
            loading = new DialogLoading(this);
        loading.show();
    }

    /**
     * Does nothing if the dialog was never created, so onResume and onDestroy can call it
     * unconditionally.
     */
    public void hideLoadingDialog() {
        if (loading != null)
            loading.dismiss();
    }

    /**
     * Time of the last back press that showed the exit hint. Starting at 0 means the first press
     * always shows the hint.
     */
    private long exitTime = 0;

    /**
     * Back is consumed here, returning true, and routed to exit(), so the activity is not finished
     * by the default handling. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Double-press check. A press more than 2000 ms after the recorded one shows the hint and
     * records the new time; a press within 2000 ms goes home. Example: a press at 10000 ms shows
     * the hint, one at 11500 ms leaves, but one at 12500 ms would show the hint again.
     */
    private void exit() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtil.showShort(getApplicationContext(),
                    getString(R.string.System_tipe_exitapp));
            exitTime = System.currentTimeMillis();
        } else {
            goToDestop(this);
        }
    }

    /**
     * 去往手机主页面
     *
     * @param context
     */
    public void goToDestop(Context context) {
        // Sends the user to the launcher instead of finishing this activity. It then stops the
        // RTSP server if it is running, and always stops the network service.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 跳转到主页面
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
        if (RtspServerV2.isRunning) {
            TeacherApplication.stopRtspServer();
        }
        TeacherApplication.stopNetService();
    }

    /**
     * Builds a subscriber that hides the loading dialog on completion or error. It forwards each
     * item to onNext only while mCompositeSubscription is still subscribed, that is, before
     * onDestroy. Errors become toasts, except an API "409" code, which sends the user to login.
     */
    public <T> Subscriber newSubscriber(Action1<? super T> onNext) {
        return new Subscriber<T>() {

            @Override
            public void onCompleted() {
                hideLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {

                if ((e instanceof RetrofitUtil.APIException)) {
                    RetrofitUtil.APIException apiException = (RetrofitUtil.APIException) e;
                    if ("409".equals(apiException.code)) {
                        TeacherApplication.gotoLogin(MainFragmentActivity.this);
                    } else {
                        ToastUtil.showLong(MainFragmentActivity.this, apiException.message);
                    }
                } else if (e instanceof SocketTimeoutException) {
                    ToastUtil.showLong(MainFragmentActivity.this, "网络连接超时");
                } else if (e instanceof ConnectException) {
                    // ConnectException is a SocketException subclass, so it must be tested before
                    // the SocketException branch below. When the device reports it is connected,
                    // the exception's own message is shown instead of the generic text.
                    if(!NetUtil.isConnected(MainFragmentActivity.this)){
                        ToastUtil.showLong(MainFragmentActivity.this, "网络连接异常");
                    }else {
                        ToastUtil.showLong(MainFragmentActivity.this, e.getMessage());
                    }
                }else if (e instanceof HttpException) {
                    HttpException httpException = (HttpException) e;
                    Logger.d("服务器大大正在忙，稍后再试哦 ！"+httpException.code());
                    ToastUtil.showLong(MainFragmentActivity.this, "网络连接异常");
                } else if (e instanceof JsonParseException
                        || e instanceof JSONException
                        || e instanceof ParseException) {
                    ToastUtil.showLong(MainFragmentActivity.this, "网络连接异常");
                } else if (e instanceof SocketException) {
                    ToastUtil.showLong(MainFragmentActivity.this, "服务端出问题");
                } else if (e instanceof UnknownHostException) {
                    ToastUtil.showLong(MainFragmentActivity.this, "请检查网络连接");
                } else {
                    Logger.d("通讯错误" + e.toString());
                    ToastUtil.showLong(MainFragmentActivity.this, "网络连接异常");
                    e.printStackTrace();
                }
                // Runs after every branch, so the indicator closes even when the user is
                // redirected to login.
                hideLoadingDialog();
            }

            @Override
            public void onNext(T t) {
                if (!mCompositeSubscription.isUnsubscribed()) {
                    onNext.call(t);
                }
            }
        };
    }

    /**
     * The loading dialog is hidden before super.onDestroy. Unsubscribing mCompositeSubscription
     * makes late newSubscriber results drop, and mRxManager is then cleared of its registrations.
     */
    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        super.onDestroy();

        mCompositeSubscription.unsubscribe();
        if (mRxManager != null) {
            mRxManager.clear();
        }
    }

    /**
     * Stops the course poll while the screen is not visible and frees Fresco's memory caches. A
     * failure there is swallowed, so pausing continues.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mRxManager.post("lannet_event_course_poll_switch", "off");
        try {
            ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
        } catch (Exception e) {

        }
    }

    /**
     * Restarts the poll, with its first run REFRESH_TIME later, and closes any loading dialog left
     * over from before the pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mRxManager.post("lannet_event_course_poll_switch", "on");
        hideLoadingDialog();
    }


    /**
     * Returns the most recently created instance, or null before any onCreate has run.
     */
    public static Context getmContext() {
        return mContext;
    }

    @Override
    public void onReselect(NavigationButton navigationButton) {

    }

    /**
     * Only at TRIM_MEMORY_MODERATE (60) or higher, such as TRIM_MEMORY_COMPLETE (80), are Fresco's
     * memory caches cleared and Glide trimmed at the same level. Lower levels only reach the
     * superclass, and errors from either library are ignored.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level >= TRIM_MEMORY_MODERATE) {//60
            try {
                ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
                Glide.get(TeacherApplication.getTeacherApplication()).trimMemory(level);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Unlike onTrimMemory, this clears Glide's whole memory cache rather than trimming by level.
     * Errors are ignored here as well.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
            Glide.get(TeacherApplication.getTeacherApplication()).clearMemory();
        } catch (Exception e) {

        }
    }

}
