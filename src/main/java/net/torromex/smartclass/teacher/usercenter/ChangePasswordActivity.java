/*
 * Lets a teacher change their password. onClick checks the three fields in a fixed order and stops
 * at the first failure with a toast; only then does changePassword send the old and new password
 * with the login token. A loading dialog covers the request and is hidden either by the response
 * callback or by a "request_errro" event from mRxManager. The request's Subscription is kept in
 * mCompositeSubscription.
 */
package net.torromex.smartclass.teacher.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quamenix.info.libraryapi.net.bean.BaseBean;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.Subscription;
import rx.functions.Action1;

public class ChangePasswordActivity extends BaseJWActivity implements View.OnClickListener {
    private TextView tvSave;
    private EditText etLastPw;
    private EditText etNewPw;
    private EditText etCheckNewPw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        changeScreenOrientation();
        setContentView(R.layout.activity_change_password);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findView() {
        findViewById(R.id.back).setOnClickListener(this);
        etLastPw = (EditText) findViewById(R.id.et_last_pw);
        etNewPw = (EditText) findViewById(R.id.et_new_pw);
        etCheckNewPw = (EditText) findViewById(R.id.et_new_pw_check);
        tvSave = (TextView) findViewById(R.id.tv_pw_save);
    }

    @Override
    public void initView() {

    }

    @Override
    public void registerEvents() {
        tvSave.setOnClickListener(this);
        // Hides the loading dialog when the error event arrives on the bus; the event name must
        // match the publisher's spelling exactly.
        mRxManager.on("request_errro", new Action1<Object>() {
            @Override
            public void call(Object o) {
                hideLoadingDialog();
            }
        });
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
            case R.id.tv_pw_save:
                // The old password is checked here only for emptiness, with no length rule.
                String lastPW = etLastPw.getText().toString();
                if (TextUtils.isEmpty(lastPW)) {
                    ToastUtil.showShort(ChangePasswordActivity.this, "请输入原密码!");
                    return;
                }
                String newPW = etNewPw.getText().toString();
                if (TextUtils.isEmpty(newPW)) {
                    ToastUtil.showShort(ChangePasswordActivity.this, "请输入6-20位新密码!!");
                    return;
                }
                // Length counts every character, spaces included, so 5 characters are refused
                // while 6 or 20 pass.
                if (newPW.length() < 6 || newPW.length() > 20) {
                    ToastUtil.showShort(ChangePasswordActivity.this, "请输入6-20位新密码!");
                    return;
                }
                String checkNewPW = etCheckNewPw.getText().toString();
                if (TextUtils.isEmpty(checkNewPW)) {
                    ToastUtil.showShort(ChangePasswordActivity.this, "请再次输入新密码!");
                    return;
                }
                // Compared exactly with equals, so a trailing space in one field makes the two
                // differ.
                if (!checkNewPW.equals(newPW)) {
                    ToastUtil.showShort(ChangePasswordActivity.this, "两次输入密码不一致!");
                    return;
                }
                changePassword(lastPW, newPW);
                break;
        }
    }

    private void changePassword(String oldPW, String newPW) {
        showLoadingDialog();
        Subscription subscription = serviceManage.updatePassword(TeacherApplication.getLoginToken(), oldPW, newPW)
                .subscribe(newSubscriber(new Action1<BaseBean>() {
                    @Override
                    public void call(BaseBean baseBean) {
                        hideLoadingDialog();
                        // The dialog is hidden before the null check, so an empty reply clears it
                        // without any message.
                        if (baseBean == null) return;
                        if (baseBean.success) {
                            ToastUtil.showShort(ChangePasswordActivity.this, "密码修改成功!");
                            finish();
                        } else ToastUtil.showShort(ChangePasswordActivity.this, baseBean.message);
                    }
                }));
        // Keeping the subscription in the composite lets it be unsubscribed together with the
        // activity's other subscriptions.
        mCompositeSubscription.add(subscription);
    }
}
