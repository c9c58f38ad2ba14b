/*
 * Shows a confirmation screen for signing in on a PC with a scanned QR code. The code arrives as
 * the "QRCode" intent extra, read in registerEvents; the login button sends it with the current
 * login token to the server, while back and cancel just close the screen. A successful reply
 * closes the screen, and a failed one swaps the login layout for the error layout.
 */
package net.torromex.smartclass.teacher.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quamenix.info.libraryapi.net.bean.BaseBean;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.functions.Action1;

/**
 * pc登录  扫码登录
 */
public class PCLoginByQRCodeActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.btn_back)
    View back;
    @InjectView(R.id.btn_pc_login)
    Button btn_pc_login;
    @InjectView(R.id.btn_pc_login_cancel)
    TextView btn_pc_login_cancel;
    @InjectView(R.id.ll_login)
    LinearLayout ll_login;
    @InjectView(R.id.ll_error)
    LinearLayout ll_error;

    /**
     * Null when the intent lacked the extra; loginByQRCode checks this before any request.
     */
    private String QRCode;// 二维码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pc_login_by_qrcode);
        // Injection must follow setContentView, because the views it looks up exist only once the
        // layout is inflated, and precede registerEvents, which attaches listeners to those
        // fields.
        ButterKnife.inject(this);
        super.onCreate(savedInstanceState);
        initView();
        registerEvents();
    }

    private void initView() {
    }

    private void registerEvents() {
        QRCode = getIntent().getStringExtra("QRCode");
        back.setOnClickListener(this);
        btn_pc_login.setOnClickListener(this);
        btn_pc_login_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_pc_login:
                loginByQRCode();
                break;
            case R.id.btn_pc_login_cancel:
                finish();
                break;
        }
    }

    /**
     * 扫码登录
     */
    private void loginByQRCode() {
        // TextUtils.isEmpty covers both a null extra and an empty string; either case shows a
        // toast and sends nothing.
        if (TextUtils.isEmpty(QRCode)) {
            ToastUtil.showShort(this, "授权码不能为空");
            return;
        }
        showWaittingDialog();
        // bindToLifecycle ties the subscription to this activity's lifecycle; both callbacks hide
        // the waiting dialog first, so it is dismissed on success, failure and error alike.
        APIServiceManage.getInstance().loginByQRCode(TeacherApplication.getLoginToken(), QRCode)
                .compose(this.<BaseBean>bindToLifecycle()).subscribe(new Action1<BaseBean>() {
            @Override
            public void call(BaseBean result) {
                hideWaitingDialog();
                if (result.success) {
                    ToastUtil.showShort(PCLoginByQRCodeActivity.this, "授权码登录成功");
                    finish();
                } else {
                    // The server's message is shown as given, and the screen stays open with the
                    // error layout in place of the login layout.
                    ToastUtil.showShort(PCLoginByQRCodeActivity.this,  result.message);
                    ll_error.setVisibility(View.VISIBLE);
                    ll_login.setVisibility(View.GONE);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                hideWaitingDialog();
                NetUtil.throwableError(throwable,PCLoginByQRCodeActivity.this);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

}
