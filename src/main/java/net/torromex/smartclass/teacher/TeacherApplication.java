/*
 * Application entry point for the teacher app: onCreate sets the API host, request header fields,
 * crash handler, image and video libraries, logging, session statistics and the OkGo HTTP client,
 * in that order. It also holds process-wide static state (context, login flag, token, school id
 * and name, cached user info) that the static helpers read and that cleanStatic and gotoLogin
 * reset on logout. The other helpers read values from the CacheUtils ACache store, start or stop
 * services through the singleton's context, and query ActivityManager for the foreground task or
 * running services. The static helpers that use the singleton or the static context need onCreate
 * to have run first.
 */
package net.torromex.smartclass.teacher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.lzy.okgo.db.UploadManager;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okserver.OkUpload;
import com.previewlibrary.ZoomMediaLoader;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.quamenix.info.libraryapi.net.bean.BoxInfoBean;
import com.quamenix.info.libraryapi.net.bean.CommonApiUrlBean;
import com.quamenix.info.libraryapi.net.bean.UserInfoBean;
import com.welsania.libraryutils.ZZTextUtil;
import com.welsania.libraryutils.logger.AndroidLogTool;
import com.welsania.libraryutils.logger.LogLevel;
import com.welsania.libraryutils.logger.Logger;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.torromex.smartclass.teacher.common.ImageLoader;
import net.torromex.smartclass.teacher.common.TeacherAppDeploy;
import net.torromex.smartclass.teacher.exception.AppExceptionHandler;
import net.torromex.smartclass.teacher.login.LoginActivity;
import net.torromex.smartclass.teacher.mirror.NetWorkService;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.ScreenInfo;
import net.torromex.smartclass.teacher.screenshot.ShakeService;
import net.torromex.smartclass.teacher.utils.AppUtil;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.ImageUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.utils.UmUtil;
import net.torromex.smartclass.teacher.utils.Utils;
import net.torromex.smartclass.teacher.vicescreen.SelectScreenHelper;
import net.ixvaza.streaming.rtsp.RtspServerV2;

import okhttp3.OkHttpClient;

/**
 * The static fields and helpers share one copy per process, so any component can read login and
 * school state without holding a reference to this object.
 */
public class TeacherApplication extends Application {
    /**
     * Assigned in onCreate, so it is null until the system has created the application.
     */
    private static TeacherApplication singleton;
    /**
     * 通知栏的高度
     */
    private static int notificationBarHeight = 0;
    /**
     * Set to the application context in onCreate, before the crash handler, logger and lifecycle
     * callbacks use it.
     */
    private static Context context;
    /**
     * In-memory token; while it is empty, getToken falls back to the token kept in
     * TeacherAppDeploy and the cache.
     */
    private static String token = "";
    private static String schoolId = "";
    private static String schoolName = "";
    private static boolean isAppForegroundRunning = true;
    private static boolean isLogin = false;
    private static UserInfoBean mUserInfoBean;
    /**
     * 是否是需要截屏
     */
    public static String constant_screenshot_switch = "constant_teacher_screenshot_switch_awrdgsh";
    public static String constant_yunclass_media_status = "constant_yunclass_media_status";
    /**
     * Instance flag kept by the lifecycle callbacks: set true on any activity start, set false
     * only when a stop leaves another package's activity on top.
     */
    private boolean isAppRunning = true;

    /**
     * Returns the instance saved in onCreate; the service helpers below call getContext on it.
     */
    public static synchronized TeacherApplication getInstance() {
        return singleton;
    }

    public static void setLoginState(boolean isLogin) {
        TeacherApplication.isLogin = isLogin;
    }

    public static boolean isIsLogin() {
        return isLogin;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super.attachBaseContext so the secondary dex files can be loaded before
        // onCreate and the libraries it starts run.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        APIServiceManage.API_HOST = "http://app.study.example/classpcapi/";
        GSYVideoType.setRenderType(0);
        GSYVideoType.setShowType(1);
        // The static context is set here because the crash handler, the screen width lookup,
        // initLog and the stop callback all read it later in this method.
        context = getApplicationContext();
        singleton = this;
        // Fills the shared request header fields before any API call can be made; it uses this
        // instance, not the static context.
        initRequestHeader();
        // Cached once at startup; getNotificationBarHeight returns 0 if it is read before this
        // line runs.
        notificationBarHeight = Utils.getStatusBarHeight(this);
        AppExceptionHandler crashHandler = AppExceptionHandler.getInstance();
        crashHandler.init(context);
        Fresco.initialize(this);
        ZoomMediaLoader.getInstance().init(new ImageLoader());
        registerActivityListen();
        ImageUtil.imageWidth = ScreenUtil.getScreenWidth(context);
        initLog();
        initUMData(context);
        // OkGo is set up last, so requests should not be sent from code that runs earlier in
        // onCreate.
        initOkGo();
    }

    public static int getNotificationBarHeight() {
        return notificationBarHeight;
    }


    /**
     * Builds one shared OkHttpClient and registers it globally with OkGo, so every OkGo request
     * gets these timeouts, cookies and retry count.
     */
    public void initOkGo() {
        HttpHeaders headers = new HttpHeaders();
        HttpParams params = new HttpParams();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The logging interceptor is added only when the manifest marks the app debuggable; in a
        // release build no request bodies are logged.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");        //添加OkGo默认debug日志
            loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);//log打印级别，决定了log显示的详细程度
            loggingInterceptor.setColorLevel(java.util.logging.Level.INFO);                                  //log颜色级别，决定了log在控制台显示的颜色
            builder.addInterceptor(loggingInterceptor);
        }
        // All three timeouts are 60000 ms, which is 60 seconds each.
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);                                         //统一设置OkHttpClient的cookieJar
        // Cookies are kept in a database store, so sessions survive a process restart.
        builder.cookieJar(new CookieJarImpl(new DBCookieStore(this)));
        // The common headers and params added here are empty objects; the app identity fields are
        // held in APIServiceManage.headerParams instead.
        OkGo.getInstance().init(this)                       //必须调用初始化
                .setOkHttpClient(builder.build())
                .setCacheMode(CacheMode.NO_CACHE)               //全局统一缓存模式，不使用缓存
                .setCacheTime(-1)                               //全局统一缓存时间，永不过期
                .setRetryCount(3)                               //全局统一超时重连次数
                .addCommonHeaders(headers)                      //全局公共头
                .addCommonParams(params);                       //全局公共参数
    }


    private void initUMData(Context context) {
        // 1000 * 60 * 3 = 180000 ms, a three-minute session continuation interval, set before
        // initUM runs.
        UmUtil.getDefault().setSessionContinueMillis(1000 * 60 * 3);
        UmUtil.getDefault().initUM(context);
    }

    private void registerActivityListen() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                isAppRunning = true;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            // The top task is checked because a stop can also mean a switch between this app's own
            // activities; the flag is cleared only when another package's activity is on top.
            @Override
            public void onActivityStopped(Activity activity) {
                try {
                    ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> list = mActivityManager.getRunningTasks(1);
                    if (!list.isEmpty()) {
                        ComponentName cn = list.get(0).topActivity;
                        if (!cn.getPackageName().equals(context.getPackageName())) {
                            isAppRunning = false;
                        }
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }


    public Context getContext() {
        return context;
    }


    public boolean isRunning() {
        return isAppRunning;
    }

    /**
     * Check if the given activity is in foreground
     * 检查指定界面是否处于前台
     *
     * @param context 应用上下文(application context)
     * @param className 界面类名
     */
    public static boolean isForeground(Context context, String className) {
        // Returns false at once for a null context or an empty class name, so no system service is
        // queried.
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            // Compares the full class name of the top activity in the most recent task; a match on
            // the simple name alone returns false.
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void initLog() {
        Logger
                .init(context.getPackageName())
                .methodCount(2)
                .hideThreadInfo()
                .logLevel(LogLevel.FULL)
                .methodOffset(0).logTool(new AndroidLogTool());
    }

    public static String getToken() {
        // The token set through setToken wins; when it is empty, the stored login token is used.
        return TextUtils.isEmpty(token) ? TeacherApplication.getLoginToken() : token;
    }


    /**
     * Loads lazily: the cache is read only while TeacherAppDeploy.appToken is empty, and the value
     * read is stored there for later calls.
     */
    public static String getLoginToken() {
        if (ZZTextUtil.isEmpty(TeacherAppDeploy.appToken)) {
            String localToken = CacheUtils.getInstance().getStringNOEncrypt("constant_teacher_token_abcdefgbsf");
            TeacherAppDeploy.appToken = localToken;
        }
        return TeacherAppDeploy.appToken;
    }

    public static void setToken(String tokenStr) {
        token = tokenStr;
    }

    public static Context getTeacherApplication() {
        return context;
    }

    public static String getSchoolId() {
        return schoolId;
    }

    public static void setSchoolId(String schoolId) {
        TeacherApplication.schoolId = schoolId;
    }

    public static String getSchoolName() {
        return schoolName;
    }

    public static void setSchoolName(String schoolName) {
        TeacherApplication.schoolName = schoolName;
    }

    /**
     * A missing value counts as on and is written back as "1"; only "0" turns the switch off, and
     * any other non-empty value, such as "2", returns true.
     */
    public static boolean isFeedbackSwitch() {
        String tempKey = constant_screenshot_switch;
        boolean isFeedbackSwitch = true;
        String screenshot_switch = CacheUtils.getInstance().getACache().getAsString(tempKey);
        if (!TextUtils.isEmpty(screenshot_switch)) {
            if ("0".equals(screenshot_switch)) {
                isFeedbackSwitch = false;
            } else {
                isFeedbackSwitch = true;
            }
        } else {
            CacheUtils.getInstance().getACache().put(tempKey, "1");
        }
        return isFeedbackSwitch;
    }

    /**
     * Masks the size bits of screenLayout and returns true for the large and extra-large buckets;
     * a normal-size phone (2) is below large (3) and gives false.
     */
    public static boolean isTablet() {
        return (getTeacherApplication().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 判断服务是否开启
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 200 running services and matches the exact class name given,
        // returning at the first match.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(200);
        if (!(runningServiceInfos.size() > 0)) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
            if (serviceInfo.service.getClassName().equals(serviceName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * These fields are static on APIServiceManage, so every later request reads the same device
     * and version values set here.
     */
    private void initRequestHeader() {
        APIServiceManage.headerParams.appid = "1003";
        APIServiceManage.headerParams.devid = AppUtil.getImei(this);
        APIServiceManage.headerParams.dm = AppUtil.getDeviceName();
        APIServiceManage.headerParams.mt = AppUtil.getMt(this);
        APIServiceManage.headerParams.osv = AppUtil.getOSVersionName();
        APIServiceManage.headerParams.sv = AppUtil.getVersionName(this);
        APIServiceManage.headerParams.vc = String.valueOf(AppUtil.getVersionCode(this));
        APIServiceManage.headerParams.rslt = AppUtil.getRslt(this);
    }

    /**
     * Memoized: after the first non-null read the cached object is returned without touching
     * storage; a failed or empty read leaves the field null, so the next call reads again.
     */
    public static UserInfoBean getUserInfoBean() {
        if (mUserInfoBean == null) {
            try {
                mUserInfoBean = (UserInfoBean) CacheUtils.getInstance().getACache().getAsObject("constant_teacher_useinfo_abcdefaaea");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mUserInfoBean;
    }


    public static void startShakeService() {
        Intent intent = new Intent();
        intent.setClass(TeacherApplication.getInstance().getContext(), ShakeService.class);
        TeacherApplication.getInstance().getContext().startService(intent);
    }

    public static void stopShakeService() {
        Intent intent = new Intent();
        intent.setClass(TeacherApplication.getInstance().getContext(), ShakeService.class);
        TeacherApplication.getInstance().getContext().stopService(intent);
    }

    public static void startNetService() {
        Intent intent = new Intent();
        intent.setClass(TeacherApplication.getInstance().getContext(), NetWorkService.class);
        TeacherApplication.getInstance().getContext().startService(intent);
    }

    public static void stopNetService() {
        Intent intent = new Intent();
        intent.setClass(TeacherApplication.getInstance().getContext(), NetWorkService.class);
        TeacherApplication.getInstance().getContext().stopService(intent);
    }

    /**
     * 销毁静态变量
     */
    public static void cleanStatic() {
        // The mirror server is stopped only while the RTSP server reports that it is running.
        if (RtspServerV2.isRunning) {
            SelectScreenHelper.stopMirrorServer();
        }
        // Clearing the memoized user info makes getUserInfoBean read storage again, and the entry
        // it reads is removed a few lines below.
        mUserInfoBean = null;
        token = "";
        TeacherAppDeploy.appToken = "";
        schoolId = "";
        schoolName = "";
        TeacherApplication.setToken("");
        // The stored token is overwritten with an empty string instead of being deleted.
        CacheUtils.getInstance().putEncrypt("constant_teacher_token_abcdefgbsf", "");
        CacheUtils.getInstance().getACache().remove("constant_teacher_useinfo_abcdefaaea");
        CacheUtils.getInstance().getACache().remove("constant_teacher_select_screen_abcdefaaea");
        try {
            // If the API services cannot be cleaned normally, the whole manager is reset instead,
            // so logout can go on.
            APIServiceManage.getInstance().cleanAPIServices();
        } catch (Exception e) {
            APIServiceManage.resetApiServiceManager();
        }
        // Pending uploads and all in-flight OkGo requests are cancelled so that no response from
        // the old session arrives after logout.
        OkUpload.getInstance().removeAll();
        OkGo.getInstance().cancelAll();
        UploadManager.getInstance().clear();
    }


    /**
     * Acts only when the login flag is false; when it is true this method does nothing.
     */
    public static void gotoLogin(Context context) {
        if (!isLogin) {
            stopShakeService();
            //到登录界面
            ToastUtil.showLong(context, "登录已失效，请重新登录");
            // State is cleared before LoginActivity starts, so the login screen never sees the
            // previous user's token or school.
            TeacherApplication.cleanStatic();
            LanServer.clean();
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Runs after startActivity, so LoginActivity is the only activity the app's own
            // manager keeps.
            net.torromex.smartclass.teacher.base.ActivityManager.getInstance().removeAllActivityExceptOne(LoginActivity.class);
        }
    }

    public static String getSchoolAddress() {
        String address = "";
        try {
            address = CacheUtils.getInstance().getACache().getAsString("teacher_school_address");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The empty default is kept only when reading the cache throws.
        return address;
    }

    /**
     * Not memoized, unlike the user info: each call reads and deserializes the cached selection
     * again.
     */
    public static ScreenInfo getScreenInfoBean() {
        ScreenInfo mScreenInfo = null;
        try {
            mScreenInfo = (ScreenInfo) CacheUtils.getInstance().getACache().getAsObject("constant_teacher_select_screen_abcdefaaea");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mScreenInfo;
    }

    public static String getCommonHeader() {
        String commonHeader = "";
        try {
            commonHeader = CacheUtils.getInstance().getACache().getAsString("common_teacher_header");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commonHeader;
    }

    /**
     * Falls back to a new bean holding the default server and class PC URLs, both when nothing is
     * cached and when reading the cache throws.
     */
    public static CommonApiUrlBean getCommonApiUrlBean() {
        CommonApiUrlBean mCommonApiUrlBean = null;
        try {
            mCommonApiUrlBean = (CommonApiUrlBean) CacheUtils.getInstance().getACache().getAsObject("common_teacher_api_url");
            if (mCommonApiUrlBean == null) {
                mCommonApiUrlBean = new CommonApiUrlBean();
                mCommonApiUrlBean.serverUrl = "http://app.study.example/classpcapi/";
                mCommonApiUrlBean.classPcServerUrl = "http://app.study.example/classpc/";
            }
        } catch (Exception e) {
            mCommonApiUrlBean = new CommonApiUrlBean();
            mCommonApiUrlBean.serverUrl = "http://app.study.example/classpcapi/";
            mCommonApiUrlBean.classPcServerUrl = "http://app.study.example/classpc/";
        }
        return mCommonApiUrlBean;
    }


    /**
     * Runs RtspServerV2 as a service; cleanStatic reads its isRunning flag to decide whether to
     * stop mirroring.
     */
    public static void startRtspServer() {
        Intent intent = new Intent();
        intent.setClass(TeacherApplication.getInstance().getContext(), RtspServerV2.class);
        TeacherApplication.getInstance().getContext().startService(intent);
    }

    public static void stopRtspServer() {
        Intent intent = new Intent();
        intent.setClass(TeacherApplication.getInstance().getContext(), RtspServerV2.class);
        TeacherApplication.getInstance().getContext().stopService(intent);
    }

    /**
     * Only a read that throws produces a new empty bean; a read that simply finds nothing returns
     * whatever the cache gives back.
     */
    public static BoxInfoBean getBoxInfoBean() {
        BoxInfoBean mBoxInfoBean = null;
        try {
            mBoxInfoBean = (BoxInfoBean) CacheUtils.getInstance().getACache().getAsObject("box_info");
        } catch (Exception e) {
            mBoxInfoBean = new BoxInfoBean();
            e.printStackTrace();
        }
        return mBoxInfoBean;
    }
}
