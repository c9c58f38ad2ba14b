/*
 * Landscape settings screen with three tabs on the left, feedback, clear and about, each revealing
 * one right-hand panel while hiding the other two. onCreate inflates the layout, finds the views
 * by id, restores the screenshot-feedback switch, attaches listeners and fills the version and
 * cache labels, in that order, since each step after findView uses the looked-up fields. Clicks go
 * through onClick by view id. Feedback, cache clearing and version checks follow the same flows as
 * SettingActivity, except that the cache size is shown inside the clear button's text and
 * switching feedback on also shows a connection hint.
 */
package net.torromex.smartclass.teacher.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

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

/**
 * 横向的设置界面
 */

public class SettingLandscapeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Latest cache-clear confirmation; onDestroy dismisses it if it is still showing.
     */
    private DialogUtil dialog;
    private RelativeLayout layoutBack;
    /**
     * layoutSetFeedback is the clickable row that opens feedback; layoutFeedback is the panel the
     * feedback tab shows, and is a LinearLayout unlike the other two panels.
     */
    private RelativeLayout layoutSetFeedback;
    private LinearLayout layoutFeedback;
    private RelativeLayout layoutClear;
    private RelativeLayout layoutAbout;
    /**
     * Tab labels; onClick marks the selected one by its background color.
     */
    private TextView tvTabFeekback;
    private TextView tvTabClear;
    private TextView tvTabAbout;
    private Switch viewSwitch;

    /**
     * tvAppVersion and btnClear are filled in initViewData, and btnClear is relabelled after each
     * cache clear.
     */
    private TextView tvAppVersion;
    private Button btnClear;
    private Button btnUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_landscape);

        // Must run before initView and registerEvents, which dereference these fields; an id
        // missing from the layout leaves its field null.
        findView();
        initView();

        registerEvents();
        initViewData();

    }

    /**
     * Each cast must match the view type declared in activity_settings_landscape, or the
     * assignment throws ClassCastException.
     */
    private void findView() {
        this.layoutBack = (RelativeLayout) findViewById(R.id.view_head2_ll_return);
        this.layoutFeedback = (LinearLayout) findViewById(R.id.layout_feedback);
        this.layoutClear = (RelativeLayout) findViewById(R.id.layout_clear);
        this.layoutAbout = (RelativeLayout) findViewById(R.id.layout_about);
        this.layoutSetFeedback = (RelativeLayout) findViewById(R.id.setting_feedback);

        this.tvTabFeekback = (TextView) findViewById(R.id.tv_tab_feedback);
        this.tvTabClear = (TextView) findViewById(R.id.tv_tab_clear);
        this.tvTabAbout = (TextView) findViewById(R.id.tv_tab_about);
        this.viewSwitch = (Switch) findViewById(R.id.view_switch);

        this.tvAppVersion = (TextView) findViewById(R.id.tv_app_version);
        this.btnClear = (Button) findViewById(R.id.btn_clear);
        this.btnUpdate = (Button) findViewById(R.id.btn_update);
    }


    //初始化界面显示
    public void initView() {
        //初始化开关状态
        viewSwitch.setOnCheckedChangeListener(null);
        // The listener is removed on the line above so restoring the saved state does not run the
        // cache-writing listener, which registerEvents attaches afterwards.
        viewSwitch.setChecked(TeacherApplication.isFeedbackSwitch());
    }

    private void registerEvents() {
        // Unchecking here fires the change listener below, which stores "0" without any toast.
        mRxManager.on("event_close_screenshot", new Action1<Object>() {
            @Override
            public void call(Object o) {
                viewSwitch.setChecked(false);
            }
        });


        //返回
        layoutBack.setOnClickListener(this);
        //反馈
        layoutSetFeedback.setOnClickListener(this);

        //左边的反馈
        tvTabFeekback.setOnClickListener(this);
        //左边的清理
        tvTabClear.setOnClickListener(this);
        //左边的关于
        tvTabAbout.setOnClickListener(this);

        //右边的清理缓存按钮
        btnClear.setOnClickListener(this);
        //右边的检查更新按钮
        btnUpdate.setOnClickListener(this);

        //开启反馈开关
        viewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Switching on stores "1" and shows the hint to connect through the PC client;
                // switching off stores "0" silently.
                if (b) {
                    CacheUtils.getInstance().getACache().put(TeacherApplication.constant_screenshot_switch, "1");
                    ToastUtil.showShort(SettingLandscapeActivity.this, "请先打开课堂授课PC版进入课堂，扫码进行连接后使用");
                } else {
                    CacheUtils.getInstance().getACache().put(TeacherApplication.constant_screenshot_switch, "0");
                }
            }
        });
    }

    private void initViewData() {
        // A version name of 1.4.0 is shown as v1.4.0.
        tvAppVersion.setText("v" + ZZAndroidInfoUil.getVersionName(this));

        try {
            // The size string is appended to the button text with no separator; if measuring
            // throws, the button keeps its layout text.
            btnClear.setText("清除缓存" + DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateVersion() {
        // Same request as in SettingActivity: the login token and AppUtil's version code are sent,
        // the subscription is bound to the activity lifecycle, and failures go to
        // NetUtil.throwableError.
        APIServiceManage.getInstance().updateVersion(TeacherApplication.getLoginToken(), AppUtil.getVersionCode(this)).compose(bindToLifecycle()).subscribe(new Action1<VersionBean>() {
            @Override
            public void call(VersionBean versionBean) {
                if (versionBean == null) {
                    ToastUtil.showShort(SettingLandscapeActivity.this, "当前已是最新版本");
                } else {
                    Logger.d("版本信息=" + versionBean.toString());
                    // A reply with an empty apkUrl and a nonzero versionCode is treated as
                    // current. Otherwise an update is offered only when the server's versionCode
                    // is above the installed one, so 15 against installed 14 calls updateApp while
                    // 14 against 14 shows the toast.
                    if (TextUtils.isEmpty(versionBean.apkUrl) && versionBean.versionCode != 0) {
                        ToastUtil.showShort(SettingLandscapeActivity.this, "当前已是最新版本");
                    } else {
                        if (versionBean.versionCode > ZZAndroidInfoUil.getVersionCode(SettingLandscapeActivity.this)) {
                            updateApp(versionBean);
                        } else {
                            ToastUtil.showShort(SettingLandscapeActivity.this, "当前已是最新版本");
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                NetUtil.throwableError(throwable, SettingLandscapeActivity.this);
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
    protected void onDestroy() {
        super.onDestroy();
        // Closes a confirmation still open when the activity is destroyed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // One handler for all clicks; ids not listed fall to default and do nothing.
        switch (view.getId()) {
            //标题返回
            case R.id.view_head2_ll_return:
                finish();
                break;
            //一键更新
            case R.id.btn_update:
                updateVersion();
                break;
            //反馈
            case R.id.setting_feedback:
                // As on the phone's settings: without a token feedback is refused with a hint.
                if (TextUtils.isEmpty(TeacherApplication.getToken())) {
                    ToastUtil.showShort(SettingLandscapeActivity.this, "请先打开课堂授课PC版进入课堂，扫码进行连接");
                } else {
                    Intent intentFeedback = new Intent(this, FeedbackActivity.class);
                    intentFeedback.putExtra("empty", true);
                    startActivity(intentFeedback);
                }
                break;
            //中间的点击事件
            case R.id.tv_tab_feedback:
                // Each tab case sets all three backgrounds and all three panel visibilities, so
                // the result does not depend on which tab was selected before: the chosen tab gets
                // 0xffe5e5e5 and the others 0xffffffff.
                tvTabFeekback.setBackgroundColor(0xffe5e5e5);
                tvTabAbout.setBackgroundColor(0xffffffff);
                tvTabClear.setBackgroundColor(0xffffffff);
                layoutAbout.setVisibility(View.GONE);
                layoutClear.setVisibility(View.GONE);
                layoutFeedback.setVisibility(View.VISIBLE);
                break;
            // Same pattern: only layoutClear stays visible.
            case R.id.tv_tab_clear:
                tvTabFeekback.setBackgroundColor(0xffffffff);
                tvTabClear.setBackgroundColor(0xffe5e5e5);
                tvTabAbout.setBackgroundColor(0xffffffff);
                layoutFeedback.setVisibility(View.GONE);
                layoutAbout.setVisibility(View.GONE);
                layoutClear.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_tab_about:
                tvTabFeekback.setBackgroundColor(0xffffffff);
                tvTabClear.setBackgroundColor(0xffffffff);
                tvTabAbout.setBackgroundColor(0xffe5e5e5);
                layoutFeedback.setVisibility(View.GONE);
                layoutClear.setVisibility(View.GONE);
                layoutAbout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_clear:
                // A fresh dialog is built for each click and replaces the field; cancel just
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
                        // Clears the cache and relabels btnClear before the dialog closes.
                        clearCache();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }


    /**
     * After clearing, the cache is measured again and the button text is rebuilt as 清除缓存 plus the
     * new size; a failure there leaves the old size on the button.
     */
    private void clearCache() {
        DataCleanManager.clearAllCache(this);
        try {
            btnClear.setText("清除缓存" + DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
