/*
 * Splash and entry screen for the teacher app, which routes the user on to activation, login or
 * the main screen. Setup writes shared state to the cache: a JSON request-header map and API base
 * URLs, built from the saved school address or a fixed default host. It also clears the group and
 * token. Launched with the isActivationIn extra, it only shows the activation and login entries.
 * Otherwise autoLogin asks for storage permission, updateVersion optionally checks the server for
 * a newer build, and loginSystem and doActivity hold the splash for at least waitTime before
 * opening the main or login screen. The fields schoolAddress, firstStart, isLogin and userInfoBean
 * carry decisions between these steps.
 */
package net.torromex.smartclass.teacher;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quamenix.info.libraryapi.net.bean.CommonApiUrlBean;
import com.welsania.libraryutils.logger.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.torromex.smartclass.teacher.acp.Acp;
import net.torromex.smartclass.teacher.acp.AcpListener;
import net.torromex.smartclass.teacher.acp.AcpOptions;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.login.ActivationActivityCapture;
import net.torromex.smartclass.teacher.login.ActivationCaptureLandscapeActivity;
import net.torromex.smartclass.teacher.login.LoginActivity;
import net.torromex.smartclass.teacher.login.LoginScanActivity;
import net.torromex.smartclass.teacher.main.MainActivity;
import net.torromex.smartclass.teacher.main.MainFragmentActivity;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.VersionBean;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.utils.AppUtil;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.CommonUtil;
import net.torromex.smartclass.teacher.utils.DataCleanManager;
import net.torromex.smartclass.teacher.utils.DialogUtil;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.utils.VersionUpdateUtill;
import net.torromex.smartclass.teacher.utils.ZZAndroidInfoUil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.functions.Action1;

/**
 * 启动页
 */

public class StartUpActivity extends BaseJWActivity {
    //初始页面等待过度的时间
    long starTime = 0;
    long endTime = 0;
    /**
     * Minimum splash duration in milliseconds, measured from starTime, which initViewData records;
     * doActivity waits out whatever part of it remains.
     */
    int waitTime = 3000;
    /**
     * Kept so onDestroy can cancel it: unlike the timer in gotoLogin, this one is not bound to the
     * lifecycle.
     */
    private Subscription mWaitSubscription;
    TextView tvActivation;
    TextView tvActivationTip;
    TextView tvLogin;
    private Context mContext;
    /**
     * Set to false by autoLogin when there is neither cached user info nor a school address;
     * gotoActivity then stays on this screen instead of opening LoginActivity, so the activation
     * entries remain usable.
     */
    private boolean isLogin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        changeScreenOrientation();
        //取消显示notification bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start_up);
        super.onCreate(savedInstanceState);
        //开启服务
        TeacherApplication.startNetService();

    }

    @Override
    public void findView() {
        tvActivation = (TextView) findViewById(R.id.tv_activation);
        tvActivationTip = (TextView) findViewById(R.id.tv_activation_tip);
        tvLogin = (TextView) findViewById(R.id.tv_login);
    }

    @Override
    public void initView() {
        String dt = tvLogin.getText().toString();
        SpannableString msp = new SpannableString(dt);
        // The underline covers the whole login label, from index 0 to its length.
        msp.setSpan(new UnderlineSpan(), 0, dt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvLogin.setText(msp);

        //清空屏幕方向
        CacheUtils.getInstance().getACache().remove("constant_teacher_select_screen_abcdefaaea");
        //初始化公共头部
        initCommonHeader();
        //初始化API的http
        initApiUrl();


    }

    @Override
    public void registerEvents() {
        tvActivation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scanning an activation code needs the camera, so CAMERA permission is requested
                // before anything else.
                Acp.getInstance(StartUpActivity.this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.CAMERA)
                        .build(), new AcpListener() {
                    @Override
                    public void onGranted() {
                        // Permission alone is not enough; if the camera still cannot be opened, a
                        // notice dialog is shown instead of the scanner.
                        if (!(CommonUtil.isCameraUseable())) {
                            // The dialog is built only once and reused on later taps; its single
                            // button just dismisses it.
                            if (cameraDialog == null) {
                                cameraDialog = new DialogUtil(StartUpActivity.this);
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
                            //跳转到扫描二维码界面
                            Intent intent = new Intent(StartUpActivity.this, ActivationActivityCapture.class);
                            // Tablets get the landscape variant of the scanner.
                            if (TeacherApplication.isTablet()) {
                                intent = new Intent(StartUpActivity.this, ActivationCaptureLandscapeActivity.class);
                            }
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastUtil.showLong(StartUpActivity.this, permissions.toString() + "权限拒绝，无法使用其功能");
                    }
                });
            }
        });
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login without activation: the cached school state is blanked, the API service is
                // reset, and the default host URLs are stored before LoginActivity opens, so login
                // talks to the default server.
                CacheUtils.getInstance().getACache().put("teacher_school_is_loading", "");
                CacheUtils.getInstance().getACache().put("teacher_school_address", "");
                APIServiceManage.getInstance().cleanAPIServiceManage();
                CommonApiUrlBean mCommonApiUrlBean = new CommonApiUrlBean();
                mCommonApiUrlBean.serverUrl = "http://app.example/classpcapi/";
                mCommonApiUrlBean.classPcServerUrl = "http://app.example/classpc/";
                CacheUtils.getInstance().getACache().put("common_teacher_api_url", mCommonApiUrlBean);
                startActivity(new Intent(StartUpActivity.this, LoginActivity.class));
                finish();

            }
        });
    }

    @Override
    public void initViewData() {
        // Kept for gotoLogin, whose timer callback starts the next activity through this context.
        mContext = this;
        LanServer.mGroup = "";
        // Group and token are blanked on every launch, so no earlier session carries over.
        TeacherApplication.setToken("");
        //获得当前的时间
        starTime = System.currentTimeMillis();
        // Defaults to false, which takes the auto-login path.
        isActivationIn = getIntent().getBooleanExtra("isActivationIn", false);
        userInfoBean = TeacherApplication.getUserInfoBean();
        //清空屏幕方向
        CacheUtils.getInstance().getACache().remove("constant_teacher_select_screen_abcdefaaea");
        /**
         * 清空多媒体的选择
         */
        CacheUtils.getInstance().putEncrypt("constant_teacher_media_status_aagdsg", "");

        //判断用户登陆
        if (!isActivationIn) {
            autoLogin();
        } else {
            inActivation();
        }

    }

    /**
     * 初始化API的http
     */
    public void initApiUrl() {
        CommonApiUrlBean mCommonApiUrlBean = new CommonApiUrlBean();
        schoolAddress = TeacherApplication.getSchoolAddress();
        // The API service is reset before the hosts change, so later requests are built against
        // the new base URLs.
        APIServiceManage.getInstance().cleanAPIServiceManage();
        if (!TextUtils.isEmpty(schoolAddress)) {
            mCommonApiUrlBean.serverUrl = schoolAddress + "classpcapi/";
            mCommonApiUrlBean.classPcServerUrl = schoolAddress + "classpc/";
            APIServiceManage.API_HOST_CLOUD = schoolAddress + "classpc/";
            APIServiceManage.API_HOST = schoolAddress + "classpc/";
        } else {
            mCommonApiUrlBean.serverUrl = "http://app.example/classpcapi/";
            mCommonApiUrlBean.classPcServerUrl = "http://app.example/classpc/";
            APIServiceManage.API_HOST_CLOUD = "http://app.example/classpc/";
            APIServiceManage.API_HOST = "http://app.example/classpc/";
        }
        CacheUtils.getInstance().getACache().put("common_teacher_api_url", mCommonApiUrlBean);
    }

    /**
     * 初始化公共头部
     */
    public void initCommonHeader() {
        // Screen metrics feed the "rslt" header as width*height, for example "1080*1920".
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Map<String, String> headerMaps = new HashMap<String, String>();
        headerMaps.put("mt", "4");
        headerMaps.put("appid", "1003");
        headerMaps.put("sv", String.valueOf(ZZAndroidInfoUil.getVersionName(this)));
        headerMaps.put("vc", String.valueOf(ZZAndroidInfoUil.getVersionCode(this)));
        headerMaps.put("osv", ZZAndroidInfoUil.getSystemVersion());
        headerMaps.put("dm", ZZAndroidInfoUil.getDeviceName());
        headerMaps.put("rslt", dm.widthPixels + "*" + dm.heightPixels);
        headerMaps.put("devid", ZZAndroidInfoUil.getIMEI(this));
        // The map is stored as one JSON string under "common_teacher_header" rather than as a map.
        CacheUtils.getInstance().getACache().put("common_teacher_header", JSON.toJSONString(headerMaps));
    }

    @Override
    public void UmAppDataResume() {
    }

    @Override
    public void UmAppDataPause() {
    }

    private boolean isActivationIn = false;
    private DialogUtil cameraDialog;

    /**
     * 签约授课（无自动登录判断）
     */
    private void inActivation() {
        // Activation mode shows the activation button, its tip and the login link together,
        // without any auto-login check.
        tvActivation.setVisibility(View.VISIBLE);
        tvActivationTip.setVisibility(View.VISIBLE);
        tvLogin.setVisibility(View.VISIBLE);
        // When the "activation_success" event arrives, this screen moves to LoginActivity and
        // closes.
        mRxManager.on("activation_success", new Action1<Object>() {
            @Override
            public void call(Object o) {
                startActivity(new Intent(StartUpActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    /**
     * 自动登陆（第一次可能需要在此激活）
     */
    public void autoLogin() {
        //是否第一次打开该应用（如果是第一次则需要输入激活码）
        firstStart = CacheUtils.getInstance().getACache().getAsString("constant_teacher_first_start_fskjnf");
        userInfoBean = TeacherApplication.getUserInfoBean();
        //显示扫描的View
        if (userInfoBean == null) {
            // With no cached user and no school address there is nothing to log in to, so the
            // activation entries are shown and isLogin is cleared. This keeps gotoActivity from
            // leaving the screen.
            if (TextUtils.isEmpty(schoolAddress)) {
                isLogin = false;
                tvActivation.setVisibility(View.VISIBLE);
                tvActivationTip.setVisibility(View.VISIBLE);
                tvLogin.setVisibility(View.VISIBLE);
                mRxManager.on("activation_success", new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        startActivity(new Intent(StartUpActivity.this, LoginActivity.class));
                        finish();
                    }
                });
            }
        } else {
            // With a cached user, the supervision-teaching flag is copied from the user's role.
            LanServer.isSupportSupervisionTeaching = userInfoBean.isHasJXDDRole();
        }
        //更新版本信息
        Acp.getInstance(this).request(new AcpOptions.Builder()
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .build(), new AcpListener() {
            @Override
            public void onGranted() {
                updateVersion();
            }

            @Override
            public void onDenied(List<String> permissions) {
                ToastUtil.showShort(StartUpActivity.this, "权限拒绝，无法使用其功能");
                //退出系统
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });

            }
        });

    }

    /**
     * 跳转到登录界面
     */
    private void gotoLogin() {
        // Waits 2000 ms and then opens the scan-login screen. bindToLifecycle drops the callback
        // if this activity is destroyed first.
        Observable.timer(2000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).compose(this.bindToLifecycle()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                Intent intent = new Intent(mContext, LoginScanActivity.class);
                mContext.startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 判断是否超过设定的停留时间
     */
    private void doActivity(final boolean login) {
        // Example: if 1200 ms have passed since starTime, the timer waits 3000 − 1200 = 1800 ms;
        // if 3500 ms have passed, navigation happens at once.
        endTime = System.currentTimeMillis();
        long time = endTime - starTime;
        Logger.d("停留时间=" + time);
        if (time < waitTime) {
            mWaitSubscription = Observable.timer(waitTime - time, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    gotoActivity(login);
                }
            });
        } else {
            gotoActivity(login);
        }
    }

    /**
     * 跳转到一个页面
     */
    private void gotoActivity(boolean login) {
        // login=false means a cached user exists. Tablets go to MainActivity and phones go to
        // MainFragmentActivity.
        if (!login) {
            Intent intent = null;
            if (TeacherApplication.isTablet()) {
                intent = new Intent(StartUpActivity.this, MainActivity.class);
            } else {
                intent = new Intent(StartUpActivity.this, MainFragmentActivity.class);
            }
            startActivity(intent);
            finish();
        } else {
            // With isLogin false, nothing happens and the screen stays open for activation.
            if (isLogin){
                startActivity(new Intent(StartUpActivity.this, LoginActivity.class));
                finish();
            }
        }
    }


    /**
     * 登录系统
     */
    private void loginSystem() {
        // The login flag passed to doActivity is simply whether userInfoBean is missing.
        if (userInfoBean == null) {
            doActivity(true);
        } else {
            doActivity(false);
        }
    }

    private String firstStart;
    private String schoolAddress;

    /**
     * 更新版本信息
     */
    private void updateVersion() {
        if (TextUtils.isEmpty(firstStart)) {
            loginSystem();
        } else {
            // The check is skipped on a first start, when firstStart is empty. Otherwise the
            // installed version code is sent with the login token.
            showLoadingDialog();
            try {
                // The service is reset so the request uses the base URLs set by initApiUrl.
                APIServiceManage.getInstance().cleanAPIServiceManage();
                APIServiceManage.getInstance().updateVersion(
                        TeacherApplication.getLoginToken(),
                        AppUtil.getVersionCode(this)
                ).compose(this.<VersionBean>bindToLifecycle()).subscribe(new Action1<VersionBean>() {
                    @Override
                    public void call(VersionBean versionBean) {
                        hideLoadingDialog();
                        if (versionBean == null) {
                            loginSystem();
                        } else {
                            Logger.d("版本信息=" + versionBean);
                            // An empty apkUrl with a non-zero versionCode means there is nothing
                            // to download, so login proceeds. With versionCode 0, the comparison
                            // below decides.
                            if (TextUtils.isEmpty(versionBean.apkUrl) && versionBean.versionCode != 0) {
                                loginSystem();
                            } else {
                                // Example: server code 12 against installed code 10 shows the
                                // update; 10 against 10 proceeds to login.
                                if (versionBean.versionCode > ZZAndroidInfoUil.getVersionCode(StartUpActivity.this)) {
                                    //显示更新
                                    updateApp(versionBean);
                                } else {
                                    loginSystem();
                                }
                                APIServiceManage.getInstance().cleanAPIServiceManage();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On a network error, the error is reported and login proceeds anyway, so
                        // startup never stops on a failed check.
                        NetUtil.throwableError(throwable, StartUpActivity.this);
                        hideLoadingDialog();
                        loginSystem();
                    }
                });
            } catch (IllegalArgumentException ex) {
                CacheUtils.getInstance().putEncrypt("constant_teacher_first_start_fskjnf", "");
                TeacherApplication.cleanStatic();
                CacheUtils.getInstance().getACache().remove("getDoFistPage");
                DataCleanManager.clearAllCache(this);
                DataCleanManager.cleanInternalCache(this);
                DataCleanManager.cleanSharedPreference(this);
                DataCleanManager.cleanFiles(this);
                DataCleanManager.cleanExternalCache(this);
                hideLoadingDialog();
                gotoLogin();
            }
        }
    }

    /**
     * 显示版本更新
     */
    private void updateApp(VersionBean versionBean) {
        VersionUpdateUtill versionUpdateUtill = new VersionUpdateUtill(this);
        versionUpdateUtill.updateApp(versionBean);
        // With a forced update, cancelling closes the app. Otherwise cancelling continues to
        // login.
        if (versionBean.forceUpdate) {
            versionUpdateUtill.setCancelClick(new VersionUpdateUtill.CancelClick() {
                @Override
                public void clickBack() {
                    finish();
                }
            });
        } else {
            versionUpdateUtill.setCancelClick(new VersionUpdateUtill.CancelClick() {
                @Override
                public void clickBack() {
                    //登录
                    loginSystem();
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        // Stops a pending splash timer so gotoActivity cannot run after this activity is
        // destroyed.
        if (mWaitSubscription != null) {
            mWaitSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
