/*
 * Runs the teacher app's main screen: a side menu whose rows, built as icon and name maps, swap
 * the content area between up to four fragments that are created on first use and kept alive by
 * hiding and showing them. onCreate sets things up in a fixed order: it picks the saved or default
 * fragment, binds the views and attaches that fragment, registers handlers on the RxManager event
 * bus, then prepares the menu data, services and the scan guide. Named bus events trigger
 * vibration, a simulated menu click and a handler-based course poll that onResume switches on and
 * onPause switches off. The activity also owns the loading and course prompt dialogs, the
 * first-use guide overlays, the double-press back exit and image-cache trimming. It also provides
 * a subscriber factory that turns network errors into toasts.
 */
package net.torromex.smartclass.teacher.main;

import android.Manifest;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.google.gson.JsonParseException;
import com.quamenix.info.libraryapi.RxEvent.RxManager;
import com.quamenix.info.libraryapi.net.bean.CourseReviewBean;
import com.quamenix.info.libraryapi.net.bean.StoreInfo;
import com.quamenix.info.libraryapi.net.bean.UserInfoBean;
import com.welsania.libraryutils.ActivityManager;
import com.welsania.libraryutils.NetUtil;
import com.welsania.libraryutils.ZZSPUtil;
import com.welsania.libraryutils.logger.Logger;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.acp.Acp;
import net.torromex.smartclass.teacher.acp.AcpListener;
import net.torromex.smartclass.teacher.acp.AcpOptions;
import net.torromex.smartclass.teacher.common.bean.ClassingInfo;
import net.torromex.smartclass.teacher.common.dialog.JWEditDialog;
import net.torromex.smartclass.teacher.login.LoginActivity;
import net.torromex.smartclass.teacher.login.MipcaActivityCapture;
import net.torromex.smartclass.teacher.login.MipcaCaptureLandscapeActivity;
import net.torromex.smartclass.teacher.main.view.JWFragmentActivity;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.RetrofitUtil;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.CommonStudyUtil;
import net.torromex.smartclass.teacher.utils.DataCleanManager;
import net.torromex.smartclass.teacher.utils.DialogLoading;
import net.torromex.smartclass.teacher.utils.DialogUtil;
import net.torromex.smartclass.teacher.utils.EditSpecialDialog;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.view.gourpingmember.guideview.Guide;
import net.torromex.smartclass.teacher.view.gourpingmember.guideview.GuideBuilder;
import net.torromex.smartclass.teacher.view.gourpingmember.guideview.InteractionGuide;
import net.torromex.smartclass.teacher.view.gourpingmember.guideview.OnGuideDismissListener;
import net.torromex.smartclass.teacher.view.gourpingmember.guideview.ScanGuide;
import net.ixvaza.streaming.rtsp.RtspServerV2;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * onCreate registers the activity with the shared ActivityManager, which lets quitApp later close
 * every tracked activity except the login screen.
 */
public class MainActivity extends JWFragmentActivity {
    private FragmentManager fm;
    /**
     * Fragment currently shown in content_frame. It is saved into the instance state bundle under
     * the key mContent and restored from there, and after startup only switchContent changes it.
     */
    private Fragment mContent;
    /**
     * Menu rows in display order. Each map holds a drawable id under menuIcon and a label under
     * menuName, and both the adapter and the row click listener read these two keys.
     */
    public List<Map<String, Object>> menuList;
    private ListView listView;
    private RelativeLayout scanView;
    private ImageButton btnScan;
    private RelativeLayout rlInteraction;
    private ImageButton btnInteraction;

    private MenuAdapter mAdapter;

    /**
     * Each content fragment is created the first time its row is chosen and then reused, so it
     * keeps its state while hidden.
     */
    private MyStudyFragment myStudyFragment;
    private CourseReviewFragment courseReviewFragment;
    private SupervisionFragment supervisionFragment;
    private UserCenterLandscapeFragment userCenterFragment;

    /**
     * Bus used both to post and to listen for named events. The listeners registered in
     * registerEvents are released by clear in onDestroy.
     */
    protected RxManager mRxManager = new RxManager();
    /**
     * Checked by every subscriber made in newSubscriber. Once onDestroy unsubscribes it, their
     * results are no longer delivered.
     */
    public CompositeSubscription mCompositeSubscription;
    public APIServiceManage serviceManage;
    public UserInfoBean userInfoBean;
    /**
     * Each prompt dialog is created on first use and kept for reuse on later calls.
     */
    private DialogUtil cameraDialog;
    private JWEditDialog dialog;
    private JWEditDialog otherDialog;
    private EditSpecialDialog specialDialog;
    public StoreInfo mStoreInfo;
    /**
     * Created while the activity object is constructed on the main thread, so it posts to the main
     * looper. It schedules tm_runnable for the course poll.
     */
    private Handler tm_handler = new Handler();
    /**
     * Poll interval in milliseconds: 3 × 60 × 1000 = 180000, which is three minutes.
     */
    protected static final int REFRESH_TIME = 3 * 60 * 1000;
    /**
     * Menu row that the lannet_event_course_notbeginlist handler clicks. -1 means no row.
     * initViewData sets it to 1, the course review row, which getMainMenuArray always places
     * second.
     */
    private int mReviewPosition = -1;
    private DialogLoading loading;
    /**
     * Guide overlay currently built. The scan guide reuses it until its own dismissal resets the
     * field to null.
     */
    private Guide guideView;

    /**
     * Static reference that each new instance sets in onCreate and getmContext exposes. The course
     * dialogs also use it to resolve colours.
     */
    private static Context mContext;
    /**
     * True when the cached login type equals teacher_cloud. It is computed once in initViewData.
     */
    public boolean isCloudVersion = false;

    /**
     * 软件退出时用
     */
    private long exitTime = 0;

    /**
     * Request code whose successful result onActivityResult forwards to the user center fragment.
     */
    public static final int NOTE_DETAIL_CODE = 99;
    private Vibrator mVibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //弱化显示系统栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        mContext = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // After recreation, the fragment shown before is taken from the bundle that
        // onSaveInstanceState filled. On a fresh start the study fragment becomes the default.
        if (savedInstanceState != null) {
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }
        if (mContent == null) {
            if (myStudyFragment == null) {
                myStudyFragment = new MyStudyFragment();
            }
            mContent = myStudyFragment;
        }

        // Order matters here. initView binds the views that registerEvents attaches listeners to,
        // and initViewData then creates the adapter and the vibrator that those listeners use
        // later.
        initView();
        registerEvents();
        initViewData();
        // Tells bus listeners to send a heartbeat as soon as the main screen is set up.
        mRxManager.post("send_heartbeat", true);

        ActivityManager.getActivityManager().addActivity(this);
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.menu_listview);
        scanView = (RelativeLayout) findViewById(R.id.view_scan);
        btnScan = (ImageButton) findViewById(R.id.btn_scan);
        rlInteraction = (RelativeLayout) findViewById(R.id.view_interaction);
        btnInteraction = (ImageButton) findViewById(R.id.btn_interaction);

        fm = getSupportFragmentManager();
        // Places the restored or default fragment in the frame. Later changes hide and show
        // fragments in switchContent instead of replacing them.
        fm.beginTransaction().replace(R.id.content_frame, mContent).commit();
    }

    public void registerEvents() {
        // Rows are matched by label text rather than by position because the supervision row is
        // optional and shifts the rows after it. Without that row the list is study, review, user
        // center, so position 2 opens the user center.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment newContent = null;
                // A position past the end of the list leaves newContent null, so no switch
                // happens, though the selected row below is still updated.
                if (menuList.size() > position) {
                    String currentName = menuList.get(position).get("menuName").toString();

                    if (getResources().getString(R.string.tab_title_my_study).equals(currentName)) {
                        if (myStudyFragment == null) {
                            myStudyFragment = new MyStudyFragment();
                        }
                        newContent = myStudyFragment;
                    } else if (getResources().getString(R.string.tab_title_course_review).equals(currentName)) {
                        if (courseReviewFragment == null) {
                            courseReviewFragment = new CourseReviewFragment();
                        }
                        newContent = courseReviewFragment;
                    } else if (getResources().getString(R.string.tab_title_supervision_teaching).equals(currentName)) {
                        if (supervisionFragment == null) {
                            supervisionFragment = new SupervisionFragment();
                        }
                        newContent = supervisionFragment;
                    } else if (getResources().getString(R.string.tab_title_user_center).equals(currentName)) {
                        if (userCenterFragment == null) {
                            userCenterFragment = new UserCenterLandscapeFragment();
                        }
                        newContent = userCenterFragment;
                    }
                }

                if (newContent != null)
                    switchContent(mContent, newContent);

                // The highlight follows the clicked position whether or not the fragment changed.
                // notifyDataSetChanged redraws every row, which clears the previous highlight.
                mAdapter.setSelectedPosition(position);
                mAdapter.notifyDataSetChanged();
            }
        });
        rlInteraction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBoxInfo();
            }
        });
        scanView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) { //打开二维码扫描
                // Camera permission is requested first. When it is granted, isCameraUseable still
                // decides between opening the scanner and showing a notice.
                Acp.getInstance(MainActivity.this).request(new AcpOptions.Builder()
                                .setPermissions(Manifest.permission.CAMERA).build(),
                        new AcpListener() {
                            @Override
                            public void onGranted() {
                                if (CommonStudyUtil.isCameraUseable()) {
                                    Intent intent = new Intent(MainActivity.this, MipcaActivityCapture.class);
                                    // Tablets get the landscape capture activity instead of the
                                    // default one.
                                    if (TeacherApplication.isTablet()) {
                                        intent = new Intent(MainActivity.this, MipcaCaptureLandscapeActivity.class);
                                    }
                                    startActivity(intent);
                                } else {
                                    // The notice dialog is built once and reused on later
                                    // failures. Its single button only dismisses it.
                                    if (cameraDialog == null) {
                                        cameraDialog = new DialogUtil(MainActivity.this);
                                        cameraDialog.setTitleEnable(true);
                                        cameraDialog.setTitle("提示");
                                        cameraDialog.setMessage("无法获取摄像头数据，请检查是否已经打开摄像头权限。", true);
                                        cameraDialog.setSureText("确定");
                                        cameraDialog.setCancelButtonEnable(false);
                                        cameraDialog.setSureButtonListner(
                                                new View.OnClickListener() {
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
                                // The toast shows the denied permissions in the list's toString
                                // form.
                                ToastUtil.showLong(MainActivity.this, permissions.toString() + "权限拒绝，无法使用其功能");
                            }
                        });

            }
        });
        mRxManager.on("clear_vicescreen_redis", new Action1<Object>() {
            @Override
            public void call(Object rxe) {
                clearViceScreenRedis();
            }
        });
        mRxManager.on("put_vicescreen_redis", new Action1<Object>() {
            @Override
            public void call(Object rxe) {
                putViceScreenRedis(LanServer.viceId, LanServer.viceName, "vice_");
            }
        });

        mRxManager.on("event_vibrator", new Action1<Object>() {
            @Override
            public void call(Object rxe) {
                // Vibrates for one second. mVibrator must already have been set by initViewData.
                mVibrator.vibrate(1000);
            }
        });

        mRxManager.on("lannet_event_course_notbeginlist", new Action1<Object>() {
            @Override
            public void call(Object rxe) {
                // Simulates a tap on the course review row, which opens that fragment. getChildAt
                // takes the index among the rows currently visible in the list.
                if (mReviewPosition != -1)
                    listView.performItemClick(listView.getChildAt(mReviewPosition), mReviewPosition,
                            listView.getItemIdAtPosition(mReviewPosition));
            }
        });

        //轮询课堂数据开关回调
        mRxManager.on("lannet_event_course_poll_switch", new Action1<Object>() {
            @Override
            public void call(Object rxe) {
                // Only the exact text off stops the poll. Any other value restarts it, including a
                // null event, which String.valueOf turns into the text null. Removing the callback
                // before posting keeps at most one run pending, so repeated on events never stack
                // timers.
                if (String.valueOf(rxe).equals("off")) {
                    tm_handler.removeCallbacks(tm_runnable);
                } else {
                    tm_handler.removeCallbacks(tm_runnable);
                    tm_handler.postDelayed(tm_runnable, REFRESH_TIME);
                }
            }
        });

        mRxManager.on("event_api_getmessagecount", new Action1<Object>() {
            @Override
            public void call(Object rxe) {
                // Hides the loading dialog, such as the one getBoxInfo shows.
                hideLoadingDialog();
            }
        });

        mRxManager.on("event_mirror_close", new Action1<Object>() {
            @Override
            public void call(Object rxe) {
                String schoolIp = (String) rxe;
            }
        });
    }


    private void initViewData() {
        mCompositeSubscription = new CompositeSubscription();
        serviceManage = APIServiceManage.getInstance();
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        userInfoBean = TeacherApplication.getUserInfoBean();
        // The logged-in user's school id is stored on LanServer as a Long. The course dialogs set
        // it again just before entering a class.
        LanServer.mSchoolId = Long.valueOf(userInfoBean.getSchoolId());

        // The menu list is rebuilt from scratch. The review row index is then fixed at 1 to match
        // the order getMainMenuArray uses.
        menuList = new ArrayList<Map<String, Object>>();
        mReviewPosition = -1;
        getMainMenuArray(menuList);
        mReviewPosition = 1;
        mAdapter = new MenuAdapter(MainActivity.this, menuList);
        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // The shake service starts only when the feedback switch is on. stopMirror applies the
        // same rule after stopping the stream server.
        if (TeacherApplication.isFeedbackSwitch()) {
            TeacherApplication.startShakeService();
        }

        // Calling equals on the constant means a missing cache entry simply yields false.
        isCloudVersion =
                "teacher_cloud".equals(CacheUtils.getInstance().
                        getACache().getAsString("common_teacher_login_type"));
        if (mContent instanceof MyStudyFragment) {
            scanView.setVisibility(isShowScan() ? View.VISIBLE : View.GONE);
            if (!isCloudVersion) {

            }
        }

        //初始化新手引导
        boolean isShowScan = (boolean) ZZSPUtil.get(this, "show_guide_scan", false);
        boolean isShowInteraction = (boolean) ZZSPUtil.get(this, "show_guide_interaction", false);
        //没使用过扫码功能时显示引导
        if (!isShowScan) {
            // Posting to the button's queue delays the guide until the button is attached and laid
            // out, so the overlay can find where the button sits.
            btnScan.post(new Runnable() {
                @Override
                public void run() {
                    showScanGuideView();
                }
            });
        }
    }

    private boolean isShowScan() {
        return true;
    }

    /**
     * Fills the list in display order: study, course review, the supervision row only when
     * LanServer.isSupportSupervisionTeaching is set, then user center. Review always lands at
     * index 1, and mReviewPosition relies on that.
     */
    public void getMainMenuArray(List<Map<String, Object>> itemList) {
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("menuIcon", R.drawable.tab_wdkc);
        map1.put("menuName", getString(R.string.tab_title_my_study));
        itemList.add(map1);

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("menuIcon", R.drawable.tab_kchg);
        map2.put("menuName", getString(R.string.tab_title_course_review));
        itemList.add(map2);

        if (LanServer.isSupportSupervisionTeaching) {
            Map<String, Object> map3 = new HashMap<String, Object>();
            map3.put("menuIcon", R.drawable.tab_ddjx);
            map3.put("menuName", getString(R.string.tab_title_supervision_teaching));
            itemList.add(map3);
        }

        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("menuIcon", R.drawable.tab_grzx);
        map4.put("menuName", getString(R.string.tab_title_user_center));
        itemList.add(map4);
    }

    /**
     * 显示课程中弹窗
     *
     * @param classingInfo
     */
    private void showClassingDialog(final ClassingInfo classingInfo) {
        // With an active course, a reused dialog offers to enter it. Otherwise the lookup of
        // courses not yet begun runs instead.
        if (classingInfo.hasCourse) {
            if (dialog == null) {
                dialog = new JWEditDialog();
            }
            dialog.setGravity(Gravity.CENTER);
            dialog.setImageId(R.mipmap.img);
            dialog.setBtnConfirmBG(R.drawable.yellow_corner_button_bg);
            dialog.setCancleText("稍后再说");
            dialog.setConfirmText("进入");
            // The text before the course name is 18 characters long, counting the two newlines.
            // The colour and size spans therefore run from 18 to 18 plus the name length: for a
            // four-character name that is 18 to 22, which covers only the name.
            SpannableString msp = new SpannableString("您所在的专业，有线下课堂正在授课\n\n"
                    + classingInfo.courseName);
            msp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.main_menu_item_bg)), 18, classingInfo.courseName.length() + 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // With dip set to true, the name is sized at 20 density-independent pixels.
            msp.setSpan(new AbsoluteSizeSpan(20, true), 18, classingInfo.courseName.length() + 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialog.setTipContent(msp);
            dialog.setListenerTwo(new JWEditDialog.DialogListenerTow() {
                @Override
                public void click(int btn) {
                    // Button 1 is the confirm button: it sets the school and snapshot ids before
                    // moving to the class. Any other button dismisses the dialog and restarts the
                    // course poll.
                    if (btn == 1) {
                        dialog.dismiss();
                        LanServer.mSchoolId = Long.valueOf(userInfoBean.getSchoolId());
                        LanServer.mSnapshotId = classingInfo.snapshotId;
                        goToDynamicCourseActivity();
                    } else {
                        dialog.dismiss();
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
     * Makes the same choice as showClassingDialog but uses EditSpecialDialog, which shows the
     * course name as its title and the image at emotionSceneUrl as its head.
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
     * Prompts about a waiting course with EditSpecialDialog. With exactly one course, confirm
     * enters it directly. With several, confirm fires the not-begun-list event, which clicks the
     * review row, and restarts polling. Cancel always restarts polling.
     */
    private void showClassingDialogNoScanWithFace(final int notBeginCount, final CourseReviewBean bean) {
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

        //防止show方法报错,同时只有在该界面才弹窗提示用户
        if (TeacherApplication.isForeground(MainActivity.this, MainActivity.class.getName())) {
            specialDialog.show(getSupportFragmentManager(), "otherDialog");
            // Polling pauses while the dialog is open. Each button turns it back on, except when
            // the class is entered directly.
            mRxManager.post("lannet_event_course_poll_switch", "off");
        }
    }

    /**
     * 显示线下课堂授课提示
     */
    private void showClassingDialogNoScan(final int notBeginCount, final CourseReviewBean bean) {
        // The dialog's fixed look is set only when it is first created. The text and the listener
        // are refreshed on every call.
        if (otherDialog == null) {
            otherDialog = new JWEditDialog();
            otherDialog.setImageId(R.mipmap.img);
            otherDialog.setGravity(Gravity.CENTER);
            otherDialog.setBtnConfirmBG(R.drawable.yellow_corner_button_bg);
            otherDialog.setCancleText("稍后再说");
            otherDialog.setConfirmText("进入");
        }
        String content;
        // With one course its name is shown, otherwise a count. For example, 3 gives 共3门课, and its
        // 4 characters get the spans from 18 to 22.
        if (notBeginCount == 1) {
            content = bean.courseName;
        } else {
            content = "共" + notBeginCount + "门课";
        }
        SpannableString msp = new SpannableString("您所在的专业，有线下课堂正在授课\n\n"
                + content);
        msp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.main_menu_item_bg)), 18, (content).length() + 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(20, true), 18, content.length() + 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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

        //防止show方法报错,同时只有在该界面才弹窗提示用户
        if (TeacherApplication.isForeground(MainActivity.this, MainActivity.class.getName())) {
            otherDialog.show(getSupportFragmentManager(), "otherDialog");
            // Works like the face variant: the poll stops while the prompt is up and resumes from
            // the button handlers.
            mRxManager.post("lannet_event_course_poll_switch", "off");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current fragment so onCreate can restore it instead of creating a new study
        // fragment.
        getSupportFragmentManager().putFragment(outState, "mContent", mContent);
    }

    /**
     * Tags each fragment with its class name when it is first added. Showing the study fragment
     * before the scan guide has been seen only opens the guide and returns, leaving mContent and
     * the visible fragment unchanged. The guide's dismissal sets the flag, so the next click
     * switches normally.
     */
    public void switchContent(Fragment from, Fragment to) {
        String currTag = "";
        if (to instanceof MyStudyFragment) {
            currTag = MyStudyFragment.class.getName();
            scanView.setVisibility(isShowScan() ? View.VISIBLE : View.GONE);
        } else if (to instanceof CourseReviewFragment) {
            currTag = CourseReviewFragment.class.getName();
            scanView.setVisibility(isShowScan() ? View.VISIBLE : View.GONE);
        } else if (to instanceof UserCenterLandscapeFragment) {
            currTag = UserCenterLandscapeFragment.class.getName();
            scanView.setVisibility(isShowScan() ? View.VISIBLE : View.GONE);
        } else if (to instanceof SupervisionFragment) {
            currTag = SupervisionFragment.class.getName();
            scanView.setVisibility(isShowScan() ? View.VISIBLE : View.GONE);
        }
        if (to instanceof MyStudyFragment) {
            boolean isShowScan = (boolean) ZZSPUtil.get(this, "show_guide_scan", false);
            //没使用过扫码功能时显示引导
            if (!isShowScan) {
                showScanGuideView();
                return;
            }
        }

        // Fragments are hidden rather than removed, so their views and state survive. add is used
        // only the first time a fragment enters the manager. Switching to the fragment already
        // shown does nothing.
        if (from != to) {
            mContent = to;
            FragmentTransaction transaction = fm.beginTransaction();
            if (!to.isAdded()) {    // 先判断是否被add过
                transaction.hide(from).add(R.id.content_frame, to, currTag).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }

    public void clearViceScreenRedis() {
    }

    public void putViceScreenRedis(String viceId, String viceName, String viceGroupId) {
    }


    private void goToDynamicCourseActivity() {
    }

    private void selectCourseNotBeginList() {
    }

    private void getBoxInfo() {
        // Without a school address the feature is reported as unsupported. Otherwise a loading
        // dialog is shown, which the message-count event or onResume later hides.
        if (TextUtils.isEmpty(TeacherApplication.getSchoolAddress())) {
            ToastUtil.showLong(this, getString(R.string.cloud_version_not_support));
        } else {
            showLoadingDialog();
        }
    }

    private void getClassRoomInfo() {
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops the course poll while the screen is not in front. onResume turns it back on.
        mRxManager.post("lannet_event_course_poll_switch", "off");
        // Frees Fresco's memory caches on pause. Any exception is ignored, so pausing cannot fail
        // at this step.
        try {
            ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
        } catch (Exception e) {
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts polling, with the first run three minutes later, and clears any loading dialog
        // left over from before the pause.
        mRxManager.post("lannet_event_course_poll_switch", "on");
        hideLoadingDialog();
    }


    /**
     * 显示扫描二维码引导图
     */
    private void showScanGuideView() {
        //第一次使用扫一扫功能，进行新手引导
        if (guideView == null) {
            // The guide is built once and cached in guideView. Its visibility listener clears the
            // field on dismissal, so the next call builds a fresh one.
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(btnScan)
                    .setAlpha(128)
                    .setHighTargetGraphStyle(0)
                    .setAutoDismiss(false)
                    .setOverlayTarget(false)
                    .setOutsideTouchable(false);
            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {
                    //not implementation
                }

                @Override
                public void onDismiss() {
                    guideView = null;
                }
            });
            // Dismissing the scan guide records show_guide_scan, which stops initViewData and
            // switchContent from showing it again.
            ScanGuide sc = new ScanGuide(new OnGuideDismissListener() {
                @Override
                public void onDismiss() {
                    guideView.dismiss();
                    ZZSPUtil.put(MainActivity.this, "show_guide_scan", true);
                    if (!isCloudVersion) {
                    }
                }
            });
            builder.addComponent(sc);
            guideView = builder.createGuide();
            guideView.setShouldCheckLocInWindow(true);
        }
        guideView.show(this);
    }

    /**
     * 显示场景字引导页
     */
    private void showInteractionGuideView() {//课堂互动引导
        // Unlike the scan guide, a new guide is built on every call and stored in guideView,
        // replacing any cached scan guide. Its dismissal records show_guide_interaction.
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(btnInteraction)
                .setAlpha(128)
                .setHighTargetGraphStyle(0)
                .setAutoDismiss(false)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                //not implementation
            }

            @Override
            public void onDismiss() {
                //not implementation
            }
        });
        InteractionGuide ig = new InteractionGuide(new OnGuideDismissListener() {
            @Override
            public void onDismiss() {
                guideView.dismiss();
                ZZSPUtil.put(MainActivity.this, "show_guide_interaction", true);
            }
        });
        builder.addComponent(ig);
        guideView = builder.createGuide();
        guideView.setShouldCheckLocInWindow(true);
        guideView.show(this);
    }

    /**
     * 退出应用
     */
    public void quitApp() {
        // The loading dialog stays up until the background cleanup finishes.
        showLoadingDialog();
        ToastUtil.showShort(MainActivity.this, "正在退出");
        // Cleanup runs on an io thread: it clears static app state, one cache entry, all caches,
        // shared preferences and files. It then emits one empty item, so the handler below runs
        // once on the main thread.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                TeacherApplication.cleanStatic();
                CacheUtils.getInstance().getACache().remove("getDoFistPage");
                DataCleanManager.clearAllCache(MainActivity.this);
                DataCleanManager.cleanInternalCache(MainActivity.this);
                DataCleanManager.cleanSharedPreference(MainActivity.this);
                DataCleanManager.cleanFiles(MainActivity.this);
                DataCleanManager.cleanExternalCache(MainActivity.this);
                subscriber.onNext("");
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        hideLoadingDialog();
                        // The login screen starts first. Every other tracked activity, this one
                        // included, is then removed.
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        ActivityManager.getActivityManager().removeAllActivityExceptOne(LoginActivity.class);
                    }
                });
    }


    private void stopMirror() {
        // Stops the RTSP server on an io thread. Back on the main thread, it restarts the shake
        // service if feedback is switched on.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                TeacherApplication.stopRtspServer();
                subscriber.onNext("");
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (TeacherApplication.isFeedbackSwitch()) {
                            TeacherApplication.startShakeService();
                        }
                    }
                });
    }

    public void showLoadingDialog() {
        // The loading dialog is created lazily and reused. hideLoadingDialog does nothing before
        // the first show.
        if (loading == null)
            loading = new DialogLoading(this);
        loading.show();
    }

    public void hideLoadingDialog() {
        if (loading != null)
            loading.dismiss();
    }

    /**
     * 监听返回键
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes the activity directly; it goes through the double-press check in exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // Two presses within 2000 ms send the app to the home screen. exitTime starts at 0, so the
        // first press always shows the hint. For example, a press at time t sets exitTime to t; a
        // second press at t plus 1500 ms goes to the desktop, while one at t plus 2500 ms shows
        // the hint again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtil.showShort(getApplicationContext(), getString(R.string.System_tipe_exitapp));
            exitTime = System.currentTimeMillis();
        } else {
            goToDestop(this);
        }
    }

    /**
     * 模拟home键桌面
     *
     * @param context
     */
    public void goToDestop(Context context) {
        // Opens the home screen the way the Home key does and leaves this activity in place.
        // NEW_TASK lets this work with any context passed in. Afterwards it stops the RTSP server
        // if it is running, then the network service.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
        if (RtspServerV2.isRunning) {
            TeacherApplication.stopRtspServer();
        }
        TeacherApplication.stopNetService();
    }

    /**
     * 隐藏底部虚拟条，同时做处理（退出全屏时再次隐藏）
     */
    public void hideNavigationBar() {
        // Hides the status and navigation bars in sticky immersive mode. The layout flags make
        // content lay out as if the bars were hidden.
        final View decorView = getWindow().getDecorView();
        //“沉浸”(immersive) 模式
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                // When the system clears the fullscreen bit, for example after the bars are
                // revealed, the same flags are applied again.
                if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    //退出全屏后，再次隐藏
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    );
                }
            }
        });
    }

    /**
     * Log异常捕捉
     *
     * @param onNext
     * @param <T>
     * @return
     */
    public <T> Subscriber newSubscriber(final Action1<? super T> onNext) {
        // The returned subscriber hides the loading dialog on completion or error. It passes each
        // result to onNext only while mCompositeSubscription is still subscribed, and it turns
        // errors into toasts.
        return new Subscriber<T>() {
            //所有observable必须调用，返回成功
            @Override
            public void onCompleted() {
                hideLoadingDialog();
            }

            //所有observablehttp错误返回
            @Override
            public void onError(Throwable e) {
                // An API error with code 409 sends the user to login. Other API errors show the
                // server's message.
                if (e instanceof RetrofitUtil.APIException) {
                    RetrofitUtil.APIException httpException = (RetrofitUtil.APIException) e;
                    if ("409".equals(httpException.code)) {
                        TeacherApplication.gotoLogin(MainActivity.this);
                    } else {
                        ToastUtil.showLong(MainActivity.this, httpException.message);
                    }
                } else if (e instanceof SocketTimeoutException) {
                    ToastUtil.showLong(MainActivity.this, "网络连接超时");
                } else if (e instanceof ConnectException) {
                    // This branch sits ahead of the SocketException test because ConnectException
                    // extends SocketException. It shows a connectivity message when the device is
                    // offline and the exception's own text otherwise.
                    if (!NetUtil.isConnected(MainActivity.this)) {
                        ToastUtil.showLong(MainActivity.this, "网络连接异常");
                    } else {
                        ToastUtil.showLong(MainActivity.this, e.getMessage());
                    }
                } else if (e instanceof HttpException) {             //   HTTP错误
                    HttpException httpException = (HttpException) e;
                    Logger.d("服务器大大正在忙，稍后再试哦 ！" + httpException.code());
                    ToastUtil.showLong(MainActivity.this, "网络连接异常");
                } else if (e instanceof JsonParseException
                        || e instanceof JSONException
                        || e instanceof ParseException) {
                    ToastUtil.showLong(MainActivity.this, "网络连接异常");
                } else if (e instanceof SocketException) {
                    ToastUtil.showLong(MainActivity.this, "网络连接异常");
                } else if (e instanceof UnknownHostException) {
                    ToastUtil.showLong(MainActivity.this, "请检查网络连接");
                } else {
                    Logger.d("通讯错误" + e.toString());
                    ToastUtil.showLong(MainActivity.this, "网络连接异常");
                    e.printStackTrace();
                }
                hideLoadingDialog();
            }

            //正常返回成功
            @Override
            public void onNext(T t) {
                // After onDestroy unsubscribes the composite, late results are dropped instead of
                // reaching the destroyed screen.
                if (!mCompositeSubscription.isUnsubscribed())
                    onNext.call(t);
            }
        };
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before super.onDestroy, so it does not outlive the
        // window it belongs to.
        hideLoadingDialog();
        super.onDestroy();
        // Releases the bus listeners registered in registerEvents.
        if (mRxManager != null) {
            mRxManager.clear();
        }
        mCompositeSubscription.unsubscribe();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful note-detail result is forwarded, and only when the user center
        // fragment is the one showing.
        if (requestCode == NOTE_DETAIL_CODE && resultCode == RESULT_OK) {
            if (mContent != null && mContent instanceof UserCenterLandscapeFragment) {
                mContent.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Returns the most recently created MainActivity, or null before the first onCreate.
     */
    public static Context getmContext() {
        return mContext;
    }

    /**
     * Draws the side menu from the activity's list of maps. selectedPosition starts at 0, which
     * matches the study fragment shown by default.
     */
    public class MenuAdapter extends BaseAdapter {

        private Context mContext;
        public List<Map<String, Object>> menuList;

        public MenuAdapter(Context context, List<Map<String, Object>> mList) {
            this.mContext = context;
            this.menuList = mList;
        }

        private int selectedPosition = 0;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        @Override
        public int getCount() {
            return menuList.size();
        }

        /**
         * getItem and getItemId return placeholders, so getItemIdAtPosition on the list view
         * always yields 0.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            if (convertView == null) {
                // Each row view is inflated once and its child views are cached in a ViewHolder
                // tag, so recycled rows skip findViewById.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_menu_item_landscape, null);
                viewHolder = new ViewHolder();
                viewHolder.imvIcon = (ImageView) convertView
                        .findViewById(R.id.iv_menu);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.layoutItemMenu = (RelativeLayout) convertView.findViewById(R.id.layout_item_menu);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Map<String, Object> itemMap = menuList.get(position);
            // menuIcon holds an Integer resource id, which is read back through its text form.
            int resId = Integer.valueOf(itemMap.get("menuIcon").toString());

            viewHolder.tvName.setText(itemMap.get("menuName").toString());
            viewHolder.imvIcon.setBackgroundResource(resId);

            // The selected row gets a selected icon state, black text and a highlight background.
            // Every other row is reset, which matters because recycled views still carry the
            // previous row's styling.
            if (selectedPosition == position) {
                viewHolder.imvIcon.setSelected(true);
                viewHolder.tvName.setTextColor(Color.BLACK);
                viewHolder.layoutItemMenu.setBackgroundColor(0xffffb406);
            } else {
                viewHolder.imvIcon.setSelected(false);
                viewHolder.tvName.setTextColor(Color.WHITE);
                viewHolder.layoutItemMenu.setBackgroundColor(0x00091930);
            }

            return convertView;
        }

        private final class ViewHolder {
            ImageView imvIcon;
            RelativeLayout layoutItemMenu;
            TextView tvName;
        }
    }

    /**
     * One poll step. While no snapshot is chosen (mSnapshotId is -1), it looks up courses not yet
     * begun and schedules itself again in three minutes. Once a snapshot is set, it cancels any
     * pending run and stops.
     */
    private Runnable tm_runnable = new Runnable() {

        @Override
        public void run() {
            if (LanServer.mSnapshotId == -1) {
                selectCourseNotBeginList();
                tm_handler.postDelayed(tm_runnable, REFRESH_TIME);
            } else {
                tm_handler.removeCallbacks(tm_runnable);
            }
        }
    };

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_MODERATE and every higher level, such as TRIM_MEMORY_COMPLETE, clear
        // Fresco's memory caches and let Glide trim for the same level. Failures are ignored.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            try {
                ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
                Glide.get(TeacherApplication.getTeacherApplication()).trimMemory(level);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // On low memory, both image libraries drop their memory caches entirely, and any exception
        // is swallowed.
        try {
            ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
            Glide.get(TeacherApplication.getTeacherApplication()).clearMemory();
        } catch (Exception e) {
        }
    }
}
