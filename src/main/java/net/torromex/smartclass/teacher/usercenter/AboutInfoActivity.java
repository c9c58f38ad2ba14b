/*
 * Shows the app version and a check-for-update action on a screen built on the BaseJWActivity hook
 * methods rather than view injection. findView looks up the views, initView writes the version
 * name and registerEvents wires the check button, while back and check clicks both land in
 * onClick. A check sends the current version code to the server. The returned VersionBean is then
 * either handed to VersionUpdateUtill or answered with a toast saying the app is already current.
 */
package net.torromex.smartclass.teacher.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welsania.libraryutils.ZZAndroidInfoUil;
import com.welsania.libraryutils.logger.Logger;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.VersionBean;
import net.torromex.smartclass.teacher.utils.AppUtil;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.utils.VersionUpdateUtill;

import rx.functions.Action1;

public class AboutInfoActivity extends BaseJWActivity implements View.OnClickListener {
    private TextView tvVersion;
    private TextView tvCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the ids that findView looks up already exist
        // in the content view whenever the base class runs its setup.
        setContentView(R.layout.activity_about_app);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findView() {
        // The back control is wired here directly and never stored, while the check button gets
        // its listener in registerEvents.
        findViewById(R.id.back).setOnClickListener(this);
        tvVersion = (TextView) findViewById(R.id.tv_version_info);
        tvCheck = (TextView) findViewById(R.id.tv_check_version);
    }

    @Override
    public void initView() {
        // Unlike the other About screen, the raw version name is shown without a v prefix.
        tvVersion.setText(ZZAndroidInfoUil.getVersionName(this));
    }

    @Override
    public void registerEvents() {
        tvCheck.setOnClickListener(this);
    }

    @Override
    public void initViewData() {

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
            case R.id.back:
                finish();
                break;
            case R.id.tv_check_version:
                updateVersion();
                break;
        }
    }

    private void updateVersion() {
        APIServiceManage.getInstance().updateVersion(TeacherApplication.getLoginToken(), AppUtil.getVersionCode(AboutInfoActivity.this))
                .compose(this.<VersionBean>bindToLifecycle())
                .subscribe(new Action1<VersionBean>() {
                    @Override
                    public void call(VersionBean versionBean) {
                        if (null == versionBean) {
                            ToastUtil.showShort(AboutInfoActivity.this, "当前已是最新版本");
                            return;
                        }
                        Logger.d("版本信息=" + versionBean);
                        // A nonzero server code with no download URL counts as up to date; a code
                        // of 0 skips this exit and is decided by the comparison below.
                        if (TextUtils.isEmpty(versionBean.apkUrl) && versionBean.versionCode != 0) {
                            ToastUtil.showShort(AboutInfoActivity.this, "当前已是最新版本");
                            return;
                        }
                        // The local code comes from the app's own utils class, not the library
                        // class imported at the top, which here supplies only the version name.
                        if (versionBean.versionCode > net.torromex.smartclass.teacher.utils.ZZAndroidInfoUil.getVersionCode(AboutInfoActivity.this)) {
                            updateApp(versionBean);
                        } else
                            ToastUtil.showShort(AboutInfoActivity.this, "当前已是最新版本");

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        NetUtil.throwableError(throwable, AboutInfoActivity.this);
                    }
                });
    }

    private void updateApp(VersionBean versionBean) {
        VersionUpdateUtill versionUpdateUtill = new VersionUpdateUtill(this);
        versionUpdateUtill.updateApp(versionBean);
        // Both branches install a CancelClick, so the dialog always has a cancel callback whether
        // or not the update is forced.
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
}
