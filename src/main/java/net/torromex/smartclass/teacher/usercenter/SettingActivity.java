/*
 * Portrait settings screen: it shows the cache size and version, keeps the screenshot-feedback
 * switch, and handles back, feedback, cache clearing, version checks and the about page. onCreate
 * inflates the layout, injects the views, restores the switch, attaches listeners and fills the
 * labels, in that order, because every later step uses injected fields. All clicks go through
 * onClick, which picks an action by view id. The switch state is stored as "1" or "0" under
 * TeacherApplication.constant_screenshot_switch, and an "event_close_screenshot" event received
 * through mRxManager turns it off.
 */
package net.torromex.smartclass.teacher.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quamenix.info.libraryapi.RxEvent.RxManager;
import com.welsania.libraryutils.logger.Logger;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.VersionBean;
import net.torromex.smartclass.teacher.utils.AppUtil;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.DataCleanManager;
import net.torromex.smartclass.teacher.utils.DialogUtil;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.utils.VersionUpdateUtill;
import net.torromex.smartclass.teacher.utils.ZZAndroidInfoUil;

import rx.functions.Action1;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.view_head2_ll_return)
    RelativeLayout layoutBack;

    @InjectView(R.id.setting_feedback)
    RelativeLayout layoutFeedback;

    @InjectView(R.id.view_switch)
    Switch viewSwitch;

    @InjectView(R.id.setting_about)
    RelativeLayout btnAbout;

    @InjectView(R.id.setting_clean)
    RelativeLayout btnClean;

    @InjectView(R.id.tv_cache)
    TextView tvCache;

    @InjectView(R.id.setting_update)
    View setting_update;

    @InjectView(R.id.version_tv)
    TextView version_tv;

    /**
     * Holds the event subscription made in registerEvents; onDestroy clears it.
     */
    public RxManager mRxManager = new RxManager();
    /**
     * The most recent cache-clear confirmation, kept as a field so onDestroy can close it if it is
     * still showing.
     */
    private DialogUtil dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        // Must follow setContentView, since the views are looked up in the inflated layout; until
        // it runs every @InjectView field is null.
        ButterKnife.inject(this);

        findView();
        initView();

        registerEvents();
        initViewData();

    }

    /**
     * Empty here because the views are bound by injection instead.
     */
    private void findView() {

    }


    /**
     * The change listener is removed before setChecked so restoring the saved state does not run
     * the cache-writing listener; registerEvents attaches that listener afterwards.
     */
    public void initView() {
        //初始化开关状态
        viewSwitch.setOnCheckedChangeListener(null);
        viewSwitch.setChecked(TeacherApplication.isFeedbackSwitch());
    }

    private void registerEvents() {
        // Unchecking the switch here fires the change listener registered below, which stores "0".
        mRxManager.on("event_close_screenshot", new Action1<Object>() {
            @Override
            public void call(Object o) {
                viewSwitch.setChecked(false);
            }
        });

        //返回
        layoutBack.setOnClickListener(this);

        //关于课题的设置按钮
        btnAbout.setOnClickListener(this);
        //一键清除和一键更新两个底部按钮
        btnClean.setOnClickListener(this);
        setting_update.setOnClickListener(this);

        //反馈按钮
        layoutFeedback.setOnClickListener(this);
        //开启反馈开关
        viewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // b is the new checked state; the cache holds it as the string "1" or "0", not a
                // boolean.
                if (b) {
                    CacheUtils.getInstance().getACache().put(TeacherApplication.constant_screenshot_switch, "1");
                } else {
                    CacheUtils.getInstance().getACache().put(TeacherApplication.constant_screenshot_switch, "0");
                }
            }
        });
    }

    private void initViewData() {
        setTvCacheSize();
        // The version name fills %s, so a name of 1.4.0 shows as 检查更新 （当前版本：1.4.0）.
        version_tv.setText(String.format("检查更新 （当前版本：%s）", ZZAndroidInfoUil.getVersionName(this)));
    }

    /**
     * Any exception while measuring the cache is printed and the label keeps its previous text.
     */
    public void setTvCacheSize() {
        try {

            tvCache.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_head2_ll_return://标题返回
                finish();
                break;
            case R.id.setting_feedback://反馈

                // With a null or empty token only the connection hint is shown; FeedbackActivity
                // opens only when a token exists.
                if (TextUtils.isEmpty(TeacherApplication.getToken())) {
                    ToastUtil.showShort(SettingActivity.this, "请先打开课堂授课PC版进入课堂，扫码进行连接");
                } else {
                    Intent intentFeedback = new Intent(this, FeedbackActivity.class);
                    intentFeedback.putExtra("empty", true);
                    startActivity(intentFeedback);
                }

                break;
            case R.id.setting_clean://清除缓存

                // A new dialog is built on every click and replaces the field; cancel only
                // dismisses it.
                dialog = new DialogUtil(this);
                dialog.setTitleEnable(true);
                dialog.setTitle("确定清除缓存？");
                dialog.setCancelButtonListner(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.setMessageEnable(false);

                dialog.setSureTextTextColor(ContextCompat.getColor(this, R.color.common_button_default));
                dialog.setSureText("确定");
                dialog.setCancelText("取消");
                dialog.setSureButtonListner(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cache is cleared and the size label refreshed before the dialog
                        // closes.
                        clearCache();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.setting_update://一键更新
                updateVersion();
                break;
            case R.id.setting_about:
                doGoTOActivity(AboutActivity.class);
                break;
        }
    }

    /**
     * Clears everything DataCleanManager manages, then measures again so the label shows the new
     * total; if measuring throws, the label keeps the pre-clear size.
     */
    private void clearCache() {
        DataCleanManager.clearAllCache(this);
        try {

            tvCache.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateVersion() {
        // Sends the login token and the version code from AppUtil, binds the request to the
        // activity lifecycle, and decides from the reply whether to offer an update; errors go to
        // NetUtil.throwableError.
        APIServiceManage.getInstance().updateVersion(TeacherApplication.getLoginToken(), AppUtil.getVersionCode(this)).compose(bindToLifecycle()).subscribe(new Action1<VersionBean>() {
            @Override
            public void call(VersionBean versionBean) {
                if (versionBean == null) {
                    ToastUtil.showShort(SettingActivity.this, "当前已是最新版本");
                } else {
                    Logger.d("版本信息=" + versionBean.toString());
                    // An empty apkUrl with a nonzero versionCode counts as up to date. Otherwise
                    // the server's versionCode must exceed the installed one from
                    // ZZAndroidInfoUil: server 12 against installed 10 offers the update, 10
                    // against 10 shows the up-to-date toast. An empty apkUrl with versionCode 0
                    // reaches the comparison and, for any positive installed code, also ends in
                    // that toast.
                    if (TextUtils.isEmpty(versionBean.apkUrl) && versionBean.versionCode != 0) {
                        ToastUtil.showShort(SettingActivity.this, "当前已是最新版本");
                    } else {
                        if (versionBean.versionCode > ZZAndroidInfoUil.getVersionCode(SettingActivity.this)) {
                            updateApp(versionBean);
                        } else {
                            ToastUtil.showShort(SettingActivity.this, "当前已是最新版本");
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                NetUtil.throwableError(throwable, SettingActivity.this);
            }
        });
    }

    private void updateApp(VersionBean response) {
        // The server's VersionBean is handed to a new VersionUpdateUtill bound to this activity.
        VersionUpdateUtill appUtill = new VersionUpdateUtill(this);
        appUtill.updateApp(response);
        if (response.forceUpdate) {
            appUtill.setCancelClick(new VersionUpdateUtill.CancelClick() {
                @Override
                public void clickBack() {

                }
            });
        } else {
            appUtill.setCancelClick(new VersionUpdateUtill.CancelClick() {
                @Override
                public void clickBack() {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a confirmation dialog still open when the activity is destroyed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Ends the subscription made in registerEvents before the views are released.
        mRxManager.clear();

        // Runs after the event subscription is cleared, so the handler that touches viewSwitch can
        // no longer fire once the fields are null.
        ButterKnife.reset(this);
    }
}
