/*
 * Shows the About screen with the installed version name and lets the user go back or ask the
 * server whether a newer build exists. onCreate binds the views, sets the title, routes both
 * clicks to onClick and fills in the version text. The update button starts a request whose result
 * either opens the update dialog through updateApp or shows the already-latest toast. The view
 * fields are bound by the injector and released in onDestroy.
 */
package net.torromex.smartclass.teacher.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.welsania.libraryutils.logger.Logger;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.VersionBean;
import net.torromex.smartclass.teacher.utils.AppUtil;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.utils.VersionUpdateUtill;
import net.torromex.smartclass.teacher.utils.ZZAndroidInfoUil;

import rx.functions.Action1;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.view_head2_ll_return)
    View back;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.about_appversion)
    TextView tvAppVersion;
    @InjectView(R.id.btn_update)
    Button btn_update;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and injection come before super.onCreate, so the annotated fields are already set
        // by the time the base class runs its own creation logic.
        setContentView(R.layout.activity_about);
        ButterKnife.inject(this);
        super.onCreate(savedInstanceState);
        initView();
        registerEvents();
        initViewData();
    }

    private void initView() {
        tvTitle.setText("关于");
    }

    private void registerEvents() {
        back.setOnClickListener(this);
        btn_update.setOnClickListener(this);
    }

    private void initViewData() {
        // Prefixes the installed version name with "v", so a version name of 2.1 shows as v2.1.
        tvAppVersion.setText("v" + ZZAndroidInfoUil.getVersionName(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_head2_ll_return:
                finish();
                break;
            case R.id.btn_update:
                updateVersion();
                break;

        }
    }

    private void updateVersion() {
        // Sends the login token and the local version code; bindToLifecycle ties the subscription
        // to this activity's lifecycle, so a reply that arrives after teardown is not delivered.
        APIServiceManage.getInstance().updateVersion(TeacherApplication.getLoginToken(), AppUtil.getVersionCode(AboutActivity.this))
                .compose(this.<VersionBean>bindToLifecycle())
                .subscribe(new Action1<VersionBean>() {
                    @Override
                    public void call(VersionBean versionBean) {
                        if (null == versionBean) {
                            ToastUtil.showShort(AboutActivity.this, "当前已是最新版本");
                            return;
                        }
                        Logger.d("版本信息=" + versionBean);
                        // An empty download URL means no update only when a nonzero version code
                        // came back; with versionCode 0 this exit is skipped and the comparison
                        // below decides.
                        if (TextUtils.isEmpty(versionBean.apkUrl) && versionBean.versionCode != 0) {
                            ToastUtil.showShort(AboutActivity.this, "当前已是最新版本");
                            return;
                        }
                        // Updates only for a strictly higher server code: with 11 installed, 12
                        // opens the updater and 11 shows the latest-version toast.
                        if (versionBean.versionCode > ZZAndroidInfoUil.getVersionCode(AboutActivity.this)) {
                            updateApp(versionBean);
                        } else
                            ToastUtil.showShort(AboutActivity.this, "当前已是最新版本");

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Request failures go to the shared network error handler instead of a
                        // toast here.
                        NetUtil.throwableError(throwable, AboutActivity.this);
                    }
                });
    }

    private void updateApp(VersionBean versionBean) {
        VersionUpdateUtill versionUpdateUtill = new VersionUpdateUtill(this);
        versionUpdateUtill.updateApp(versionBean);
        if (versionBean.forceUpdate) {
            versionUpdateUtill.setCancelClick(new VersionUpdateUtill.CancelClick() {

                @Override
                public void clickBack() {
                }
            });

        } else {
            versionUpdateUtill.setCancelClick(new VersionUpdateUtill.CancelClick() {

                @Override
                public void clickBack() {
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }
}
