/*
 * Base activity for the teacher screens. onCreate pulls the logged-in user and the API singleton
 * from shared state, sizes tablet side margins, then runs the four abstract setup hooks in a fixed
 * order and registers the activity with ActivityManager. newSubscriber wraps request callbacks so
 * that every failure becomes a toast, a requestError call where the branch makes one, and error
 * events posted on mRxManager. A static lastActivity, set on each resume, lets only the most
 * recently resumed and still-resumed screen react to the competitive-start event. The remaining
 * helpers adjust margins, padding and system bars, and route an attachment to a video or document
 * viewer by its type, format and transcoding status.
 */
package net.torromex.smartclass.teacher.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonParseException;
import com.quamenix.info.libraryapi.RxEvent.RxManager;
import com.quamenix.info.libraryapi.net.bean.AttachmentInfo;
import com.quamenix.info.libraryapi.net.bean.StudyResourceEntity;
import com.quamenix.info.libraryapi.net.bean.UserInfoBean;
import com.quamenix.info.libraryapi.net.bean.VideoResourceEntity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.entity.CompetitiveInfo;
import net.torromex.smartclass.teacher.homework.DocumentDocActivity;
import net.torromex.smartclass.teacher.homework.DocumentPPTActivity;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.RetrofitUtil;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.player.PlayVideoActivity;
import net.torromex.smartclass.teacher.screenshot.ShakeService;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.utils.Utils;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseJWActivity extends BaseLayoutActivity {

    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 5000;

    /**
     * Created in onCreate and unsubscribed in onDestroy; onNext callbacks built by newSubscriber
     * check it, so results arriving after destruction are dropped.
     */
    public CompositeSubscription mCompositeSubscription;

    public APIServiceManage serviceManage;// http接口

    public UserInfoBean userInfoBean;

    // 平板左右边距的大小
    public int marginLeftOrRight;

    public String currentUserId;

    /**
     * Counts 403 replies from RetrofitUtil.APIException across requests on this activity instance;
     * it is never lowered in this class.
     */
    protected int errorCount = 0;

    // 是否是平板
    public boolean isTablet;

    protected RxManager mRxManager = new RxManager();

    /**
     * Static so that event handlers registered by different screens can tell which screen was
     * resumed last; onDestroy clears it when it points at the dying activity, so no destroyed
     * activity is kept referenced.
     */
    private static BaseJWActivity lastActivity;

    private LinearLayout llBack;

    public boolean isShowBtn = false;

    public boolean isFeedbackShow = true;

    /**
     * When true, the off-class error event closes this screen after its toast.
     */
    protected boolean isFinish = false;

    /**
     * Resolved once when the activity is constructed, from the external storage root at that
     * moment.
     */
    public String imgPath = Environment.getExternalStorageDirectory() + "/smartclass/img/";

    public String imgName = "screenshot.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化 CompositeSubscription
        mCompositeSubscription = new CompositeSubscription();
        // These shared values must be set before the setup hooks below run, since subclasses may
        // read them in findView or initView.
        userInfoBean = TeacherApplication.getUserInfoBean();
        serviceManage = APIServiceManage.getInstance();
        if (TeacherApplication.isTablet()) {
            isTablet = true;
            marginLeftOrRight = ScreenUtil.dip2px(this, 187.0F);
        }
        // Subclass hooks run in this order: views are looked up, configured, given listeners, then
        // filled with data.
        findView();
        initView();
        registerEvents();
        initViewData();
        ActivityManager.getInstance().addActivity(this);

        // Each activity registers its own callback under this key, so every live screen shows the
        // toast when the event is posted.
        mRxManager.on("event_offclass_error_message", new Action1<Object>() {
            @Override
            public void call(Object o) {
                ToastUtil.showShort(BaseJWActivity.this, "已进入上课状态，请扫码后投屏！");
                if (isFinish) {
                    finish();
                }
            }
        });
    }

    /**
     * 根据设备类型固定屏幕方向：平板横屏，手机竖屏
     */
    public void changeScreenOrientation() {
        if(TeacherApplication.isTablet()){
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 判断当前方向是否为竖屏
     * @param context
     * @return true 当前方向为竖屏
     * @return false 当前方向为横屏
     */
    public boolean isScreenOriatationPortrait(Context context) {
        // Reads the current configuration of the given context, not the requested orientation set
        // by changeScreenOrientation.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 设置多边距控件平板的左右间距 默认左右边距一样，所以只传一个参数
     *
     * @param mView
     */
    public void setViewMarginLayoutParams(View mView) {
        // Views whose layout params do not support margins are left unchanged; requestLayout is
        // needed for the new margins to take effect.
        if (mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
            p.setMargins(marginLeftOrRight, 0, marginLeftOrRight, 0);
            mView.requestLayout();
        }
    }

    public void setViewMarginLayoutParams(View mView, int marginLeft, int marginRight) {
        if (mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
            p.setMargins(marginLeft, 0, marginRight, 0);
            mView.requestLayout();
        }
    }

    public void setViewMarginLayoutParams(View mView, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
            p.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            mView.requestLayout();
        }
    }

    /**
     * Padding is applied only when the view's layout params are margin params; otherwise the call
     * does nothing, even though padding itself does not need them.
     */
    public void setViewPadding(View mView) {
        if (mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            mView.setPadding(marginLeftOrRight, 0, marginLeftOrRight, 0);
        }
    }

    public void setViewPadding(View mView, int paddingLeft, int paddingRight) {
        if (mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            mView.setPadding(paddingLeft, 0, paddingRight, 0);
        }
    }

    public void setViewPadding(View mView, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            mView.setPadding(marginLeft, marginTop, marginRight, marginBottom);
        }
    }

    /**
     * Starts from the framework's config_showNavigationBar boolean resource, then lets the
     * qemu.hw.mainkeys system property override it: "1" means hardware keys, so no bar, and "0"
     * forces a bar.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is not public API, so it is reached by reflection; any failure is
            // ignored and the resource value is returned.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    /**
     * 当Activity销毁时 取消订阅一切订阅事件
     */
    @Override
    protected void onDestroy() {
        if (mRxManager != null) {
            // Clears the bus callbacks registered in onCreate and onResume before the framework
            // teardown runs.
            mRxManager.clear();
        }

        super.onDestroy();

        mCompositeSubscription.unsubscribe();
        ActivityManager.getInstance().removeActivity(this);
        if (lastActivity == this) {
            lastActivity = null;
        }
    }

    private void removeShakeService() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ShakeService.class);
        stopService(intent);
    }

    // 获取订阅返回数据
    public <T> Subscriber newSubscriber(final Action1<? super T> onNext) {
        // The returned subscriber hides the loading dialog on completion and on error; results
        // pass to onNext only while mCompositeSubscription is still subscribed.
        return new Subscriber<T>() {
            @Override
            public void onCompleted() {
                hideLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof APIServiceManage.APIException) {
                    APIServiceManage.APIException exception = (APIServiceManage.APIException) e;
                    // A 409 means the token has expired: subclasses are told of the error first,
                    // then the user is sent to the login screen.
                    if ("409".equals(exception.code)) {//token失效
                        requestError("1");
                        TeacherApplication.gotoLogin(BaseJWActivity.this);
                    } else if ("400".equals(exception.code) && TeacherApplication.isForeground(BaseJWActivity.this, "net.torromex.smartclass.classroom.IntoClassScanningActivity")) {
                        ToastUtil.showLong(BaseJWActivity.this, "你不在授课班级");
                    } else {
                        ToastUtil.showLong(BaseJWActivity.this, exception.message);
                        requestError("1");
                    }
                } else if (e instanceof SocketTimeoutException) {
                    ToastUtil.showLong(BaseJWActivity.this, "网络连接超时");
                    requestError("1");
                } else if (e instanceof ConnectException) {
                    // A refused connection while the device reports no network gets a fixed
                    // message; with a network present, the exception's own text is shown.
                    if (!NetUtil.isConnected(BaseJWActivity.this)) {
                        ToastUtil.showLong(BaseJWActivity.this, "网络连接异常");
                    } else {
                        ToastUtil.showLong(BaseJWActivity.this, e.getMessage());
                    }
                    requestError("1");
                } else if (e instanceof HttpException) {
                    HttpException e1 = (HttpException) e;
                    ToastUtil.showLong(BaseJWActivity.this, "服务器繁忙，请稍后再试！");
                    requestError("1");
                } else if (e instanceof JsonParseException || e instanceof JSONException
                        || e instanceof ParseException) {
                    ToastUtil.showLong(BaseJWActivity.this, "数据解析异常");
                    requestError("1");
                } else if (e instanceof SocketException) {
                    ToastUtil.showLong(BaseJWActivity.this, "请求连接异常！");
                    requestError("1");
                } else if (e instanceof UnknownHostException) {
                    ToastUtil.showLong(BaseJWActivity.this, "请检查网络连接");
                    requestError("1");
                } else if (e instanceof RetrofitUtil.APIException) {
                    if ("403".equals(((RetrofitUtil.APIException) e).code)) {
                        errorCount++;
                    }
                    if (errorCount >= 3) {
                        ToastUtil.showLong(BaseJWActivity.this, "帐号或密码错误！右下角连续点击3次重设密码");
                    } else {
                        ToastUtil.showLong(BaseJWActivity.this, e.getMessage());
                    }
                } else {
                    ToastUtil.showLong(BaseJWActivity.this, e.getMessage());
                    requestError("1");
                    e.printStackTrace();
                }
                // Runs after every branch, so listeners on these two keys hear about any failure,
                // including those that made no requestError call.
                hideLoadingDialog();
                mRxManager.post("request_errro", false);
                mRxManager.post("onError", "onError");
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
     * Hook for subclasses, empty here; error branches in newSubscriber call it with "1".
     */
    public void requestError(String error) {
    }


    @Override
    protected void onStart() {
        super.onStart();
        getWindow()
                .getDecorView()
                .post(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isResume and lastActivity together gate the competitive dialog, so a paused screen below
        // the current one does not show it.
        isResume = true;
        lastActivity = BaseJWActivity.this;
        UmAppDataResume();
        // Publishes the current configuration in a static field of LanServer each time a screen
        // comes to the front.
        LanServer.configuration = getResources().getConfiguration();

        // The flag stops a new callback from being added on every resume; one registration per
        // activity instance lasts until mRxManager is cleared in onDestroy.
        if (!isCompetitiveRegistered) {
        isCompetitiveRegistered = true;
        mRxManager.on("event_competitive_start", new Action1<Object>() {
            @Override
            public void call(Object result) {
                // Only the resumed screen that was resumed last shows the dialog, so one event
                // opens one dialog even with several activities registered.
                if (isResume && lastActivity == BaseJWActivity.this) {
                    // The event payload is cast to CompetitiveInfo, so anything else posted under
                    // this key would fail the cast here.
                    Utils.showCompetitiveDialog(getSupportFragmentManager(), "competitiveDialog", (CompetitiveInfo) result);
                }
            }
        });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        UmAppDataPause();
    }

    private boolean isResume = false;

    private boolean isCompetitiveRegistered = false;

    /**
     * 设置全屏
     */
    public void setWindowFullScrenn() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 隐藏导航栏
     */
    public void hideNavigationBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final View decorView = getWindow().getDecorView();
        // IMMERSIVE_STICKY keeps the bars hidden after a swipe only briefly, so the listener below
        // reapplies the flags.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Fires when the system clears the fullscreen bit, for example after the user
                // reveals the bars; the same flag set is restored.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
    }

    /**
     * 隐藏虚拟按键
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 隐藏虚拟按键。并且全屏
     */
    protected void hideBottomUIMenuAndFullScreen() {
        // The same API split as hideBottomUIMenu, with the status bar also hidden through
        // SYSTEM_UI_FLAG_FULLSCREEN.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            // Hide both the navigation bar and the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /***
     * 开启可编辑框的键盘及弹出框
     *
     * @param activity
     * @param view
     */
    public static void showSoftInputFromWindow(Activity activity,
                                               EditText view) {
        // The field must be focusable in touch mode and hold focus before the window's soft input
        // mode can bring up the keyboard for it.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Static and holding the activity only through a WeakReference, so queued messages do not keep
     * a destroyed activity in memory.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<BaseJWActivity> mActivity;

        public MyHandler(BaseJWActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseJWActivity activity = mActivity.get();
        }
    }

    public RxManager getmRxManager() {
        return mRxManager;
    }

    /**
     * Builds one VideoResourceEntity per encoded path and numbers them downward from the list
     * size: for three paths the levels are 3, 2 and 1, in list order.
     */
    private void gotoPlayVideo(AttachmentInfo attachmentInfo, int type) {
        StudyResourceEntity studyResourceEntity = new StudyResourceEntity();
        studyResourceEntity.status = attachmentInfo.status;
        studyResourceEntity.list = new ArrayList<>();
        int ratioLevel = attachmentInfo.encodePathList.size();
        for (String encodePath : attachmentInfo.encodePathList) {
            VideoResourceEntity videoResourceEntity = new VideoResourceEntity();
            videoResourceEntity.path = encodePath;
            videoResourceEntity.encodePath = encodePath;
            // Each entity keeps the raw encoded path in both path and encodePath; videoPath holds
            // a "/"-based piece of it produced by Utils.getStringFromString.
            videoResourceEntity.videoPath = Utils.getStringFromString(encodePath, false, "/");
            videoResourceEntity.ratioLevel = ratioLevel;
            studyResourceEntity.list.add(videoResourceEntity);
            ratioLevel--;
        }
        studyResourceEntity.sourceType = type;
        Intent intent = new Intent(BaseJWActivity.this, PlayVideoActivity.class);
        intent.putExtra("isShowBtn", false);
        intent.putExtra("name", attachmentInfo.name);
        intent.putExtra("resourceEntity", studyResourceEntity);
        startActivity(intent);
    }

    /**
     * Decides in three stages whether the attachment can be previewed: by type and format, then,
     * except for type 4, by transcoding status, then opens a screen chosen by type.
     */
    public void gotoAttachmentActivity(final AttachmentInfo attachmentInfo) {
        if (attachmentInfo == null) {
            ToastUtil.showShort(this, "附件数据异常！");
        } else {
            // 只支持预览这些格式的文档
            String supportFormat = "docx、doc、pptx、ppt、pdf";
            String format = attachmentInfo.fileFormat;
            if (TextUtils.isEmpty(format) && !TextUtils.isEmpty(attachmentInfo.name)) {
                // Takes the text after the last dot, so "notes.pdf" gives "pdf"; a name with no
                // dot gives lastIndexOf -1, plus 1 is 0, and the whole name becomes the format.
                format = attachmentInfo.name.substring(attachmentInfo.name.lastIndexOf(".") + 1, attachmentInfo.name.length());
            }
            // Type 5 is never previewed, and type 3 only when its format is found in
            // supportFormat; "xlsx", for example, is not found there and goes to the unsupported
            // toast.
            if (attachmentInfo.type != 5 && !(attachmentInfo.type == 3 && (format == null || !supportFormat.contains(format)))) {
                if (attachmentInfo.type != 4) {
                    // Statuses -1, 0, 1 and 3 each stop with their own toast; any other status
                    // goes on only if at least one encoded path exists.
                    if (attachmentInfo.status == -1) {
                        ToastUtil.showShort(BaseJWActivity.this, "转码失败");
                        return;
                    } else if (attachmentInfo.status == 0) {
                        ToastUtil.showShort(BaseJWActivity.this, "上传中...");
                        return;
                    } else if (attachmentInfo.status == 1) {
                        ToastUtil.showShort(BaseJWActivity.this, "转码中...");
                        return;
                    } else if (attachmentInfo.status == 3) {
                        ToastUtil.showShort(BaseJWActivity.this, "未转码...");
                        return;
                    } else if (attachmentInfo.encodePathList == null || attachmentInfo.encodePathList.size() <= 0) {
                        ToastUtil.showShort(BaseJWActivity.this, "数据异常,无法打开！");
                        return;
                    }
                }
                // Types 1 and 2 differ only in the sourceType passed to the player; a type not
                // listed here passes every check and opens nothing.
                switch (attachmentInfo.type) {
                    case 1:
                        gotoPlayVideo(attachmentInfo, 1);
                        break;
                    case 2:
                        gotoPlayVideo(attachmentInfo, 2);
                        break;
                    case 3:
                        Intent intent;
                        // The format is matched against the text "pptx、ppt", so "ppt" and "pptx"
                        // open the slide viewer, while "doc", "docx" and "pdf" open the document
                        // viewer.
                        if ("pptx、ppt".contains(format)) {
                            intent = new Intent(BaseJWActivity.this, DocumentPPTActivity.class);
                        } else {
                            intent = new Intent(BaseJWActivity.this, DocumentDocActivity.class);
                        }
                        intent.putExtra("isShowBtn", false);
                        intent.putExtra("name", attachmentInfo.name);
                        intent.putExtra("attachmentInfo", attachmentInfo);
                        startActivity(intent);
                        break;
                    case 4:
                        // Type 4 skips the status checks above and is opened only when it has a
                        // non-empty path; otherwise the tap does nothing, with no toast.
                        if (!TextUtils.isEmpty(attachmentInfo.path)) {
                            List<String> list = new ArrayList<>();
                            list.add(attachmentInfo.path);
                            intent = new Intent(BaseJWActivity.this, DocumentPPTActivity.class);
                            intent.putExtra("isShowBtn", false);
                            intent.putExtra("name", attachmentInfo.name);
                            intent.putExtra("attachmentInfo", attachmentInfo);
                            startActivity(intent);
                        }
                        break;
                }
            } else {
                ToastUtil.showShort(BaseJWActivity.this, "该附件不支持预览！");
            }
        }
    }

    /**
     * Called first in onCreate, before initView, registerEvents and initViewData.
     */
    public abstract void findView();

    public abstract void initView();

    public abstract void registerEvents();

    public abstract void initViewData();

    /**
     * Called from onResume after the resume flag and lastActivity are updated; its counterpart
     * runs in onPause after the flag is cleared.
     */
    public abstract void UmAppDataResume();

    public abstract void UmAppDataPause();
}
