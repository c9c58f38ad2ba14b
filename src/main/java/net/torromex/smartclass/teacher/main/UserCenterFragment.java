/*
 * Drives the teacher app's user-center screen: it shows the avatar, name, app version and cache
 * size, opens the account activities, checks for updates, and stores a screenshot switch setting
 * while starting or stopping ShakeService. initView and registerEvents use the view fields that
 * findView fills, so findView must run before them. One lazily built EditDialog confirms either
 * cache clearing or logout, and the isClearCache flag, set just before the dialog is shown, tells
 * its confirm listener which one was asked for. Cache clearing runs three background stages in a
 * row (Fresco, then Glide, then stored app data), each handing off on the main thread, and then
 * refreshes the size label. Logout wipes static state and stored data on an io thread, then
 * returns to LoginActivity.
 */
package net.torromex.smartclass.teacher.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welsania.libraryutils.ZZAndroidInfoUil;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.ActivityManager;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.common.dialog.EditDialog;
import net.torromex.smartclass.teacher.login.LoginActivity;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.VersionBean;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.screenshot.ShakeService;
import net.torromex.smartclass.teacher.usercenter.AboutInfoActivity;
import net.torromex.smartclass.teacher.usercenter.ChangePasswordActivity;
import net.torromex.smartclass.teacher.usercenter.FeedbackActivity;
import net.torromex.smartclass.teacher.usercenter.HeadPortraitActivity;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.DataCleanManager;
import net.torromex.smartclass.teacher.utils.FrescoHelper;
import net.torromex.smartclass.teacher.utils.IFragmentViewClick;
import net.torromex.smartclass.teacher.utils.ImageUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.utils.VersionUpdateUtill;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 用户中心
 */

public class UserCenterFragment extends BaseFragment implements View.OnClickListener, IFragmentViewClick {


    private TextView tvName;
    private View view;
    private Context mContext;

    private ImageView simpleDraweeViewTx;

    private TextView tvCacheSize;
    private RelativeLayout rlCacheClear;
    private RelativeLayout btnFeedback;
    private RelativeLayout btnHeadPortrait;
    private RelativeLayout btnPW;
    private RelativeLayout btnVersion;
    private RelativeLayout rlAbout;
    private TextView tvVersionInfo;
    private TextView tvExit;
    private EditDialog editDialog;

    private APIServiceManage serviceManage;
    private Switch viewSwitch;

    private boolean isClearCache = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root layout_* attributes are not
        // applied against the container; the context captured here is what initView and
        // checkUpdate later read as mContext.
        view = inflater.inflate(R.layout.fragment_user_center, null, false);
        mContext = getContext();
        return view;
    }


    @Override
    public void findView() {
        simpleDraweeViewTx = (ImageView) view.findViewById(R.id.main_usercenter_touxiang);
        tvName = (TextView) view.findViewById(R.id.main_usercenter_name);
        tvVersionInfo = (TextView) view.findViewById(R.id.tv_version_info);
        tvCacheSize = (TextView) view.findViewById(R.id.fragment_cache_size);
        btnPW = (RelativeLayout) view.findViewById(R.id.fragment_password);
        btnHeadPortrait = (RelativeLayout) view.findViewById(R.id.fragment_head_portrait);
        btnFeedback = (RelativeLayout) view.findViewById(R.id.fragment_feedback);
        btnVersion = (RelativeLayout) view.findViewById(R.id.fragment_version_check);
        rlCacheClear = (RelativeLayout) view.findViewById(R.id.fragment_cache_clear);
        rlAbout = (RelativeLayout) view.findViewById(R.id.fragment_about);
        tvExit = (TextView) view.findViewById(R.id.fragment_exit);
        viewSwitch = (Switch) view.findViewById(R.id.view_switch);
    }

    @Override
    public void initView() {
        // userInfoBean is inherited state; when it is null the avatar and name keep whatever the
        // layout shows.
        if (userInfoBean != null) {
            ImageUtil.loadHeadImg(simpleDraweeViewTx, userInfoBean.getHeadImageUrl());
            tvName.setText(userInfoBean.getName());
        }

        // Fills the current version name into the "check update (current version: %s)" label.
        tvVersionInfo.setText(String.format("检查更新 （当前版本：%s）", ZZAndroidInfoUil.getVersionName(mContext)));

        // If measuring the cache size throws, the label keeps its layout default text and the
        // screen still opens.
        try {
            tvCacheSize.setText(DataCleanManager.getTotalCacheSize(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clearing the listener first means restoring the saved state here does not run the
        // listener, so it neither rewrites the cache flag nor starts or stops ShakeService.
        viewSwitch.setOnCheckedChangeListener(null);
        viewSwitch.setChecked(TeacherApplication.isFeedbackSwitch());

    }

    @Override
    public void registerEvents() {
        // Every listed view goes to onClick below, which picks the action by view id.
        simpleDraweeViewTx.setOnClickListener(this);
        btnPW.setOnClickListener(this);
        btnHeadPortrait.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);
        rlCacheClear.setOnClickListener(this);
        btnVersion.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        tvExit.setOnClickListener(this);

        // When another screen posts this event, the avatar reloads from userInfoBean's current
        // URL.
        mRxManager.on("event_updata_headimage", new Action1<Object>() {
            @Override
            public void call(Object o) {
                ImageUtil.loadHeadImg(simpleDraweeViewTx, userInfoBean.getHeadImageUrl());
            }
        });

        // Once the listener below is attached, unchecking here also runs it, so the stored flag
        // becomes "0" and ShakeService is stopped.
        mRxManager.on("event_close_screenshot", new Action1<Object>() {
            @Override
            public void call(Object o) {
                viewSwitch.setChecked(false);
            }
        });

        // Each user toggle persists the switch as "1" or "0" under constant_screenshot_switch and
        // keeps ShakeService running only while it is on.
        viewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    CacheUtils.getInstance().getACache().put(TeacherApplication.constant_screenshot_switch, "1");
                    addShakeService();
                } else {
                    CacheUtils.getInstance().getACache().put(TeacherApplication.constant_screenshot_switch, "0");
                    removeShakeService();
                }
            }
        });
    }

    /**
     * The explicit class intent is built on the application context; starting a service that is
     * already running delivers the new start to that instance rather than creating a second one.
     */
    private void addShakeService() {
        Intent intent = new Intent();
        intent.setClass(getContext().getApplicationContext(), ShakeService.class);
        getContext().startService(intent);
    }

    /**
     * Stops ShakeService through the same explicit intent used to start it.
     */
    private void removeShakeService() {
        Intent intent = new Intent();
        intent.setClass(getContext().getApplicationContext(), ShakeService.class);
        getContext().stopService(intent);
    }


    /**
     * Here this only makes sure the APIServiceManage singleton is held in serviceManage.
     */
    @Override
    public void initViewData() {
        getServerData();
    }

    @Override
    public void UmAppDataResume() {
    }

    @Override
    public void UmAppDataPause() {
    }

    @Override
    public void onViewClick(View view) {

    }

    /**
     * Maps each clickable row to its action: an activity launch, the update check, or one of the
     * two confirmation dialogs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_password:
                Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
                startActivity(intent);
                break;

            case R.id.fragment_head_portrait:
                Intent intent3 = new Intent(getContext(), HeadPortraitActivity.class);
                startActivity(intent3);
                break;

            case R.id.fragment_feedback:
                Intent intent1 = new Intent(getContext(), FeedbackActivity.class);
                // The feedback screen receives an "empty" extra set to true.
                intent1.putExtra("empty", true);
                startActivity(intent1);
                break;

            case R.id.fragment_version_check:
                checkUpdate();
                break;

            case R.id.fragment_cache_clear:
                showCleanDialog();
                break;

            case R.id.fragment_about:
                Intent intent2 = new Intent(getContext(), AboutInfoActivity.class);
                startActivity(intent2);
                break;

            case R.id.fragment_exit://显示弹窗
                showExitDialog();
                break;
        }
    }

    private void getServerData() {
        // Fetches the singleton once; later calls keep the stored reference.
        if (serviceManage == null) {
            serviceManage = APIServiceManage.getInstance();
        }
    }

    private void checkUpdate() {//最新版本
        APIServiceManage serviceManage = APIServiceManage.getInstance();
        // Sends the login token and the installed version code to the server.
        serviceManage.updateVersion(TeacherApplication.getLoginToken(), ZZAndroidInfoUil.getVersionCode(mContext))
                .subscribe(newSubscriber(new Action1<VersionBean>() {
                    @Override
                    public void call(VersionBean versionBean) {
                        // An update starts only when the server reports a strictly higher code,
                        // e.g. server 12 against installed 11 calls updateApp; an equal code or a
                        // null reply shows the already-latest toast.
                        if (versionBean != null && versionBean.versionCode > ZZAndroidInfoUil.getVersionCode(mContext)) {
                            VersionUpdateUtill versionUpdateUtill = new VersionUpdateUtill(mContext);
                            versionUpdateUtill.updateApp(versionBean);
                        } else {
                            ToastUtil.showShort(mContext, "您的授课助手已是最新版本");
                        }
                    }
                }));
    }


    /**
     * The flag must be false before the dialog opens, because dialogListener reads it on confirm
     * to pick the logout path.
     */
    private void showExitDialog() {
        isClearCache = false;
        // The dialog and its listener are created only once; later calls reuse the same instance
        // and just replace its arguments.
        if (editDialog == null) {
            editDialog = new EditDialog();
            editDialog.setListener(dialogListener);
        }
        // Argument keys read by EditDialog: the confirm button label and the prompt text, here the
        // logout wording.
        Bundle args = new Bundle();
        args.putString("btnName", "退出");
        args.putString("tipContent", "确定退出当前帐号？");
        editDialog.setArguments(args);
        editDialog.show(getFragmentManager(), "editDialog");
    }

    private void showCleanDialog() {//清除
        // Setting true routes the shared dialog's confirm to the cache-clearing chain rather than
        // logout.
        isClearCache = true;
        if (editDialog == null) {
            editDialog = new EditDialog();
            editDialog.setListener(dialogListener);
        }
        Bundle args = new Bundle();
        args.putString("btnName", "清除");
        args.putString("tipContent", "确定清除缓存？");
        editDialog.setArguments(args);
        // Same dialog instance as showExitDialog, shown under the "clearCache" tag with the
        // clearing wording.
        editDialog.show(getFragmentManager(), "clearCache");
    }

    /**
     * The one confirm handler both dialogs share; isClearCache picks its branch.
     */
    private EditDialog.DialogListener dialogListener = new EditDialog.DialogListener() {

        @Override
        public void click() {
            // Acts only while the dialog exists and is not hidden, and dismisses it before any
            // work starts.
            if (editDialog != null && !editDialog.isHidden()) {
                if (editDialog != null) editDialog.dismiss();
                if (isClearCache) {
                    // The loading dialog opened here is hidden at the end of clearOtherData, after
                    // all three clearing stages finish.
                    showLoadingDialog();
                    clearFrescoDiskCache();
                } else {
                    // 退出登录
                    showLoadingDialog();
                    // The wipe runs on an io thread, so file deletion stays off the UI thread;
                    // navigation waits for it on the main thread.
                    Observable.create(new Observable.OnSubscribe<String>() {
                        @Override
                        public void call(Subscriber<? super String> subscriber) {
                            TeacherApplication.cleanStatic();
                            // Removes the stored "getDoFistPage" entry along with the static
                            // state, before the data directories are cleared.
                            CacheUtils.getInstance().getACache().remove("getDoFistPage");
                            DataCleanManager.clearAllCache(getContext());
                            DataCleanManager.cleanInternalCache(getContext());
                            DataCleanManager.cleanSharedPreference(getContext());
                            DataCleanManager.cleanFiles(getContext());
                            DataCleanManager.cleanExternalCache(getContext());
                            subscriber.onNext("");
                            subscriber.onCompleted();
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<String>() {
                                @Override
                                public void call(String s) {
                                    hideLoadingDialog();
                                    // Login is started first, then ActivityManager closes every
                                    // activity except LoginActivity, and finally LanServer.clean
                                    // runs.
                                    Intent intent = new Intent(getContext(), LoginActivity.class);
                                    startActivity(intent);
                                    ActivityManager.getInstance().removeAllActivityExceptOne(LoginActivity.class);
                                    LanServer.clean();
                                }
                            });
                }
            }
        }
    };

    /**
     * First clearing stage; each stage starts the next only from its main-thread callback, so the
     * three run strictly one after another.
     */
    private void clearFrescoDiskCache() {//清除Fresco本地缓存
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                FrescoHelper.clearDiskCache();
                subscriber.onNext("");
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Hands off to the Glide stage after the Fresco disk cache has been
                        // cleared.
                        clearGlideDiskCache();
                    }
                });
    }

    /**
     * Glide's clearDiskCache must be called off the main thread, hence the io scheduler; it is
     * given the application instance.
     */
    private void clearGlideDiskCache() {//清除Glide本地缓存
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                Glide.get(TeacherApplication.getTeacherApplication()).clearDiskCache();
                subscriber.onNext("");
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Hands off to the last stage, which clears stored app data.
                        clearOtherData();
                    }
                });

    }

    /**
     * The application context is used rather than getContext(), so this stage does not depend on
     * the fragment still being attached.
     */
    private void clearOtherData() {//删除其他数据
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                DataCleanManager.clearAllCache(TeacherApplication.getTeacherApplication());
                DataCleanManager.cleanInternalCache(TeacherApplication.getTeacherApplication());
                DataCleanManager.cleanSharedPreference(TeacherApplication.getTeacherApplication());
                DataCleanManager.cleanFiles(TeacherApplication.getTeacherApplication());
                DataCleanManager.cleanExternalCache(TeacherApplication.getTeacherApplication());
                subscriber.onNext("");
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Ends the chain: hides the loading dialog opened by the confirm handler,
                        // then shows the cache size measured after clearing.
                        hideLoadingDialog();
                        try {
                            setTvCacheSize();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Public so the size label can be refreshed from outside this class; a failed measurement
     * leaves the previous text in place.
     */
    public void setTvCacheSize() {
        try {
            tvCacheSize.setText(DataCleanManager.getTotalCacheSize(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Subscription subscribe;
    private Subscription subscribe1;

    /**
     * The handler is built with the hosting BaseJWActivity; message 1 looks at subscribe, message
     * 2 looks at subscribe1, and any other code is ignored.
     */
    BaseJWActivity.MyHandler myHandler = new BaseJWActivity.MyHandler((BaseJWActivity) getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (subscribe != null) {
                        subscribe.isUnsubscribed();
                    }

                    break;

                case 2: {
                    if (subscribe1 != null) {
                        subscribe1.isUnsubscribed();
                    }

                    break;
                }
                default:
                    break;
            }
        }
    };

}
