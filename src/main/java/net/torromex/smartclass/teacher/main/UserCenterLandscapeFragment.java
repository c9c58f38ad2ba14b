/*
 * Shows a landscape user-center page: the teacher's avatar and name, an "about" pane and a
 * "settings" pane that replace each other, and rows that lead to the update check, feedback, cache
 * cleaning, the password and avatar screens, and logout. onCreateView inflates the layout and
 * keeps the context and the host MainActivity. findView then looks up every widget in that
 * inflated view, so it has to run after onCreateView and before registerEvents, initView and
 * initViewData, which all use those widgets. Events posted through mRxManager refresh the avatar,
 * the unread-message badge and the screenshot switch. Cache cleaning runs three background jobs in
 * sequence and ends by hiding the loading dialog and refreshing the size label.
 */
package net.torromex.smartclass.teacher.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welsania.libraryutils.ZZAndroidInfoUil;
import com.welsania.libraryutils.ZZTimeUil;

import java.text.ParseException;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.common.dialog.JWEditDialog;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.VersionBean;
import net.torromex.smartclass.teacher.screenshot.ShakeService;
import net.torromex.smartclass.teacher.usercenter.ChangePasswordActivity;
import net.torromex.smartclass.teacher.usercenter.FeedbackActivity;
import net.torromex.smartclass.teacher.usercenter.HeadPortraitActivity;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.DataCleanManager;
import net.torromex.smartclass.teacher.utils.FrescoHelper;
import net.torromex.smartclass.teacher.utils.ImageUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.utils.VersionUpdateUtill;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserCenterLandscapeFragment extends BaseFragment implements View.OnClickListener {

    // 我的
    private ImageView simpleDraweeViewTx;
    private TextView tvName;
    private RelativeLayout btnRlAbout;  // 关于
    private RelativeLayout btnSetting;// 设置
    private RelativeLayout btnClean; //清除缓存
    private TextView tvCache; //缓存
    private RelativeLayout rlLogout;
    private TextView tvTitle;
    private RelativeLayout rlAbout;
    private TextView tvVersion;
    private TextView checkVersion;
    private LinearLayout llSetting;
    private RelativeLayout rlBtnMessage;  // 消息
    private RelativeLayout rlBadge;
    private TextView tvMessageNum;
    private RelativeLayout rlChangePW;// 修改密码
    private RelativeLayout rlChangeHP;// 修改头像
    private RelativeLayout layoutFeedback;
    private APIServiceManage serviceManage;
    private View view;
    private Context mContext;
    private Switch viewSwitch;
    private RelativeLayout layoutFloatview;
    private View setting_update;
    private TextView version_tv;
    /**
     * Set by casting getActivity() in onCreateView, so a host that is not a MainActivity throws
     * ClassCastException there; the logout and cache dialogs use it for its fragment manager.
     */
    private MainActivity activity;
    /**
     * Both confirmation dialogs store themselves here, and each button listener dismisses whatever
     * dialog this field holds at the time of the click.
     */
    private JWEditDialog dialog;
    private LinearLayoutManager mLayoutManager;
    private boolean isHasMore = true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Only delegates to the base class; all setup happens in onCreateView and the overridden
        // lifecycle hooks below.
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means the layout's root layout_ attributes are not resolved
        // against container, and the fragment machinery attaches the view itself.
        view = inflater.inflate(R.layout.fragment_user_center_landscape, null, false);
        mContext = getContext();
        activity = (MainActivity) getActivity();
        return view;
    }

    @Override
    public void findView() {
        // Every lookup goes through the view field, so this throws if onCreateView has not stored
        // the inflated layout yet.
        simpleDraweeViewTx = (ImageView) view.findViewById(R.id.main_usercenter_touxiang);
        tvName = (TextView) view.findViewById(R.id.main_usercenter_name);

        btnRlAbout = (RelativeLayout) view.findViewById(R.id.fragment_usercenter_about);
        btnSetting = (RelativeLayout) view.findViewById(R.id.fragment_usercenter_setting);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        rlAbout = (RelativeLayout) view.findViewById(R.id.rl_about);
        tvVersion = (TextView) view.findViewById(R.id.tv_version_info);
        checkVersion = (TextView) view.findViewById(R.id.tv_check_version);
        llSetting = (LinearLayout) view.findViewById(R.id.ll_setting);
        rlBtnMessage = (RelativeLayout) view.findViewById(R.id.rl_btn_message);
        rlBadge = (RelativeLayout) view.findViewById(R.id.rl_badge); //红点
        tvMessageNum = (TextView) view.findViewById(R.id.tv_message_num);
        rlLogout = (RelativeLayout) view.findViewById(R.id.rl_logout);
        rlChangePW = (RelativeLayout) view.findViewById(R.id.setting_change_password);
        rlChangeHP = (RelativeLayout) view.findViewById(R.id.setting_change_head_portent);
        layoutFeedback = (RelativeLayout) view.findViewById(R.id.setting_feedback);
        viewSwitch = (Switch) view.findViewById(R.id.view_switch);
        layoutFloatview = (RelativeLayout) view.findViewById(R.id.setting_floatview_switch);
        btnClean = (RelativeLayout) view.findViewById(R.id.setting_clean);
        tvCache = (TextView) view.findViewById(R.id.tv_cache);
        setting_update = view.findViewById(R.id.setting_update);
        version_tv = (TextView) view.findViewById(R.id.version_tv);
    }

    @Override
    public void initView() {
        // setChecked only calls the change listener if registerEvents has already attached it and
        // the state actually changes, so whether this starts or stops ShakeService depends on the
        // call order.
        viewSwitch.setChecked(TeacherApplication.isFeedbackSwitch());
    }

    @Override
    public void registerEvents() {
        // Every clickable row and label uses this fragment as its listener, and onClick dispatches
        // on the view id.
        btnRlAbout.setOnClickListener(this);
        simpleDraweeViewTx.setOnClickListener(this);
        rlBtnMessage.setOnClickListener(this);
        rlLogout.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        btnClean.setOnClickListener(this);
        rlChangePW.setOnClickListener(this);
        rlChangeHP.setOnClickListener(this);
        setting_update.setOnClickListener(this);
        layoutFeedback.setOnClickListener(this);
        layoutFloatview.setOnClickListener(this);
        checkVersion.setOnClickListener(this);


        // Reloads the avatar from userInfoBean when another screen reports a changed head image;
        // unlike initViewData, there is no null check on userInfoBean here.
        mRxManager.on("event_updata_headimage", new Action1<Object>() {
            @Override
            public void call(Object o) {
                ImageUtil.loadHeadImg(simpleDraweeViewTx, userInfoBean.getHeadImageUrl());
            }
        });

        mRxManager.on("event_new_message_read_change", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The payload is unboxed as an Integer, so a post with another type throws
                // ClassCastException and a null payload throws NullPointerException.
                int count = (Integer) o;
                setMessageCount(count);
            }
        });

        mRxManager.on("lannet_event_endclass", new Action1<Object>() {
            @Override
            public void call(Object o) {
            }
        });
        // Unchecking the switch here runs the listener below when the state changes, so the stored
        // flag becomes "0" and ShakeService is stopped as well.
        mRxManager.on("event_close_screenshot", new Action1<Object>() {
            @Override
            public void call(Object o) {
                viewSwitch.setChecked(false);
            }
        });

        mRxManager.on("request_errro", new Action1<Object>() {
            @Override
            public void call(Object pw) {
                // A "request_errro" event is forwarded as "password_check_result" with -1, so any
                // listener for that result is notified of the failure.
                mRxManager.post("password_check_result", -1);
            }
        });
        viewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch state is stored as "1" or "0" under this key, and the shake service
                // is started or stopped to match it.
                String tempKey = TeacherApplication.constant_screenshot_switch;
                if (isChecked) {
                    CacheUtils.getInstance().getACache().put(tempKey,"1");
                    addShakeService();
                } else {
                    CacheUtils.getInstance().getACache().put(tempKey,"0");
                    removeShakeService();
                }
            }
        });
    }

    @Override
    public void initViewData() {

        // The avatar and name are filled only when user info exists, while the version labels and
        // the cache size are always set.
        if (userInfoBean != null) {
            ImageUtil.loadHeadImg(simpleDraweeViewTx, userInfoBean.getHeadImageUrl());
            tvName.setText(userInfoBean.getName());
        }

        getServerData();
        tvVersion.setText(ZZAndroidInfoUil.getVersionName(getContext()));
        // The version name is inserted into the label; for version name 2.3.1 the text reads 检查更新
        // （当前版本：2.3.1）.
        version_tv.setText(String.format("检查更新 （当前版本：%s）", ZZAndroidInfoUil.getVersionName(mContext)));
        setTvCacheSize();
    }

    @Override
    public void UmAppDataResume() {

    }

    @Override
    public void UmAppDataPause() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The version label and the update row fall through to the same update check.
            case R.id.tv_check_version: // 版本检查
            case R.id.setting_update:
                checkUpdate();
                break;
            case R.id.setting_feedback:
                // Feedback needs a non-empty token; without one the user only sees a toast telling
                // them to connect from the PC client first.
                if (TextUtils.isEmpty(TeacherApplication.getToken())) {
                    ToastUtil.showShort(getContext(), "请先打开课堂授课PC版进入课堂，扫码进行连接");
                } else {
                    Intent intent = new Intent(getContext(), FeedbackActivity.class);
                    intent.putExtra("empty", true);
                    startActivity(intent);
                }
                break;
            case R.id.setting_clean:
                showCleanDialog();
                break;
            case R.id.fragment_usercenter_setting: // 设置
                // Settings and about share one title and two panes; the chosen tab gets the
                // 0xFFFBF9F8 background and the other goes back to white.
                tvTitle.setText("设置");
                rlAbout.setVisibility(View.GONE);
                llSetting.setVisibility(View.VISIBLE);
                btnRlAbout.setBackgroundColor(0xffffffff);
                btnSetting.setBackgroundColor(0xFFFBF9F8);
                break;
            case R.id.fragment_usercenter_about: // 关于
                tvTitle.setText("关于");
                rlAbout.setVisibility(View.VISIBLE);
                llSetting.setVisibility(View.GONE);
                btnRlAbout.setBackgroundColor(0xFFFBF9F8);
                btnSetting.setBackgroundColor(0xffffffff);
                break;
            case R.id.setting_change_password: // 修改密码
                Intent intent1 = new Intent(getContext(), ChangePasswordActivity.class);
                startActivity(intent1);
                break;
            case R.id.setting_change_head_portent: // 修改头像
                Intent intent3 = new Intent(getContext(), HeadPortraitActivity.class);
                startActivity(intent3);
                break;
            case R.id.rl_logout:
                logout();
                break;
            default:
                break;
        }
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" timestamp into milliseconds and appends the elapsed-time
     * text; when parsing fails the result is "上次学习:0".
     */
    private String setRecentlyStudy(String time) {

        StringBuilder sb = new StringBuilder();
        sb.append("上次学习:");
        try {
            Long aLongTime = ZZTimeUil.parseLong(time, "yyyy-MM-dd HH:mm:ss");
            sb.append(ZZTimeUil.getTimeElapse(aLongTime));
        } catch (ParseException e) {
            sb.append("0");
            e.printStackTrace();
        }

        return sb.toString();
    }

    private void getServerData() {
    }

    private void setMessageCount(int count) {
        // Also hides the loading dialog, so a badge update ends any loading state that is showing.
        hideLoadingDialog();
        // Zero hides the badge and clears the text; any other count shows it, with counts above 99
        // capped, so 150 shows "99", 42 shows "42" and -1 shows "-1".
        if (count == 0) {
            rlBadge.setVisibility(View.GONE);
            tvMessageNum.setText("");
        } else {
            rlBadge.setVisibility(View.VISIBLE);
            if (count > 99) {
                tvMessageNum.setText("99");
            } else {
                tvMessageNum.setText(String.valueOf(count));
            }
        }
    }

    private void logout() {
        dialog = new JWEditDialog();
        dialog.setTipContent("确定退出当前帐号？");
        dialog.setGravity(17);
        dialog.setCancleText("取消");
        dialog.setConfirmText("确定");
        dialog.setListenerTwo(new JWEditDialog.DialogListenerTow() {
                    @Override
                    public void click(int btn) {
                        // Button 1 is the confirm button and quits through MainActivity before
                        // dismissing; button 2 only dismisses.
                        switch (btn) {
                            case 1:
                                activity.quitApp();
                                dialog.dismiss();
                                break;
                            case 2:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
        dialog.show(activity.getSupportFragmentManager(), "editDialog");
    }

    private void addShakeService() {

        // Start and stop build the same explicit component intent, so stopService targets the
        // service started here.
        Intent intent = new Intent();
        intent.setClass(getContext().getApplicationContext(), ShakeService.class);
        getContext().startService(intent);
    }

    private void removeShakeService() {
        Intent intent = new Intent();
        intent.setClass(getContext().getApplicationContext(), ShakeService.class);
        getContext().stopService(intent);
    }

    private void checkUpdate() {
        APIServiceManage serviceManage = APIServiceManage.getInstance();
        // Sends the login token and the installed version code; the local serviceManage shadows
        // the field of the same name.
        serviceManage.updateVersion(TeacherApplication.getLoginToken(), ZZAndroidInfoUil.getVersionCode(mContext))
                .subscribe(newSubscriber(new Action1<VersionBean>() {
                    @Override
                    public void call(VersionBean versionBean) {
                        // An update starts only when the server's versionCode is strictly greater
                        // than the installed one, so server 12 against installed 12 shows the
                        // up-to-date toast, as does a null response.
                        if (versionBean != null && versionBean.versionCode > ZZAndroidInfoUil.getVersionCode(mContext)) {
                            //更新软件
                            VersionUpdateUtill versionUpdateUtill = new VersionUpdateUtill(mContext);
                            versionUpdateUtill.updateApp(versionBean);
                        } else {
                            ToastUtil.showShort(mContext,"您的智课堂已是最新版本");
                        }
                    }
                }));
    }

    // 清除缓存
    private void showCleanDialog() {
        dialog = new JWEditDialog();
        dialog.setTipContent("确定清除缓存？");
        dialog.setGravity(17);
        dialog.setCancleText("取消");
        dialog.setConfirmText("确定");
        dialog.setListenerTwo(new JWEditDialog.DialogListenerTow() {
                    @Override
                    public void click(int btn) {
                        switch (btn) {
                            case 1:
                                // The loading dialog shown here is hidden only at the end of
                                // clearOtherData, after all three cleaning steps have finished.
                                showLoadingDialog();
                                clearFrescoDiskCache();
                                dialog.dismiss();
                                break;
                            case 2:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
        dialog.show(activity.getSupportFragmentManager(), "editDialog");
    }

    /**
     * 更新缓存大小
     */
    public void setTvCacheSize() {
        try {
            // Any error while measuring the cache is printed and the label keeps its previous
            // text.
            tvCache.setText(DataCleanManager.getTotalCacheSize(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearFrescoDiskCache() {
        // Each step clears on the io scheduler and starts the next step from its main-thread
        // callback, so the order is always Fresco disk cache, then Glide disk cache, then the
        // app's other data.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                FrescoHelper.clearDiskCache();
                // The empty string carries no data; it only signals that this step finished.
                subscriber.onNext("");
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                clearGlideDiskCache();
            }
        });
    }

    private void clearGlideDiskCache() {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Glide's disk-cache clearing must not run on the main thread, which is why this
                // step also runs on the io scheduler.
                Glide.get(TeacherApplication.getTeacherApplication()).clearDiskCache();
                subscriber.onNext("");
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                clearOtherData();
            }
        });
    }

    private void clearOtherData() {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Clears several storage areas, including shared preferences and files, using the
                // application context so the work does not depend on this fragment's context.
                DataCleanManager.clearAllCache(TeacherApplication.getTeacherApplication());
                DataCleanManager.cleanInternalCache(TeacherApplication.getTeacherApplication());
                DataCleanManager.cleanSharedPreference(TeacherApplication.getTeacherApplication());
                DataCleanManager.cleanFiles(TeacherApplication.getTeacherApplication());
                DataCleanManager.cleanExternalCache(TeacherApplication.getTeacherApplication());
                subscriber.onNext("");
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                // Runs on the main thread after the last step, ending the loading state and
                // showing the cache size recomputed after cleaning.
                hideLoadingDialog();
                try {
                    setTvCacheSize();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; this fragment starts no activity for a result itself.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
