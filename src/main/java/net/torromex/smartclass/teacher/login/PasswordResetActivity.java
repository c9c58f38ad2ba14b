/*
 * Runs a two-step password reset. The first panel collects user name, real name, staff number and
 * ID card number; a successful server check stores the returned data in rsaUserId and swaps that
 * panel for the new-password panel. The second panel validates the new password locally and sends
 * it with rsaUserId, closing the screen on success. Each request's subscription goes into
 * mCompositeSubscription, which onDestroy unsubscribes.
 */
package net.torromex.smartclass.teacher.login;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamenix.info.libraryapi.net.bean.BaseBean;
import com.quamenix.info.libraryapi.net.bean.ResetPasswordBean;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.utils.StringUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 重置密码
 */

public class PasswordResetActivity extends BaseJWActivity implements View.OnClickListener {

    /**
     * Created after super.onCreate; unsubscribing it in onDestroy stops pending replies from
     * reaching a destroyed screen.
     */
    public CompositeSubscription mCompositeSubscription;

    private TextView tvCheckUser;
    private TextView tvSaveLogin;
    private LinearLayout llCheckUserInfo;
    private LinearLayout llChangePassword;
    private EditText etUserId;
    private EditText etUserName;
    private EditText etStudentId;
    private EditText etCardNumber;
    private EditText etNewPW;
    private EditText etCheckPW;
    /**
     * Set only from the data of a successful check and sent with the new password; it stays null
     * until a check succeeds.
     */
    private String rsaUserId;
    private String loginType;

    /**
     * Rejects any edit whose inserted text contains an emoji: returning an empty string discards
     * the whole inserted chunk, so pasting "ab" plus an emoji inserts nothing, while returning
     * source keeps the input unchanged.
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (StringUtil.containsEmoji(source.toString())) {
                ToastUtil.showShort(PasswordResetActivity.this, "不支持表情");
                return "";
            } else {
                return source;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        changeScreenOrientation();
        setContentView(R.layout.activity_reset_password);
        super.onCreate(savedInstanceState);
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void findView() {
        findViewById(R.id.back).setOnClickListener(this);
        llCheckUserInfo = (LinearLayout) findViewById(R.id.ll_check_user_info);
        etUserId = (EditText) findViewById(R.id.et_user_id);
        etUserName = (EditText) findViewById(R.id.et_user_name);
        etStudentId = (EditText) findViewById(R.id.et_user_student_id);
        etCardNumber = (EditText) findViewById(R.id.et_user_card_number);
        tvCheckUser = (TextView) findViewById(R.id.tv_check_user);
        llChangePassword = (LinearLayout) findViewById(R.id.ll_change_password);
        etNewPW = (EditText) findViewById(R.id.et_new_pw);
        etCheckPW = (EditText) findViewById(R.id.et_new_pw_check);
        tvSaveLogin = (TextView) findViewById(R.id.tv_pw_save_and_login);

        // setFilters replaces the field's filter array, so each of the six fields ends up with
        // only this emoji filter.
        etUserId.setFilters(new InputFilter[]{filter});

        etUserName.setFilters(new InputFilter[]{filter});

        etStudentId.setFilters(new InputFilter[]{filter});

        etCardNumber.setFilters(new InputFilter[]{filter});

        etNewPW.setFilters(new InputFilter[]{filter});

        etCheckPW.setFilters(new InputFilter[]{filter});
    }

    @Override
    public void initView() {
        if (isTablet) {
            setViewPadding(llCheckUserInfo);
            setViewPadding(llChangePassword);
        }
        tvCheckUser.setOnClickListener(this);
        tvSaveLogin.setOnClickListener(this);
    }

    @Override
    public void registerEvents() {
        loginType = getIntent().getStringExtra("loginType");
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
            case R.id.tv_check_user:
                // Fields are checked in form order and the first empty one shows its own prompt
                // and returns, so at most one toast appears per tap; whitespace-only input counts
                // as filled because TextUtils.isEmpty does not trim.
                String userId = etUserId.getText().toString();
                if (TextUtils.isEmpty(userId)) {
                    ToastUtil.showShort(PasswordResetActivity.this, "请输入用户名");
                    return;
                }
                String userName = etUserName.getText().toString();
                if (TextUtils.isEmpty(userName)) {
                    ToastUtil.showShort(PasswordResetActivity.this, "请输入姓名");
                    return;
                }
                String studentId = etStudentId.getText().toString();
                if (TextUtils.isEmpty(studentId)) {
                    ToastUtil.showShort(PasswordResetActivity.this, "请输入工号");
                    return;
                }
                String cardNumber = etCardNumber.getText().toString();
                if (TextUtils.isEmpty(cardNumber)) {
                    ToastUtil.showShort(PasswordResetActivity.this, "请输入身份证号");
                    return;
                }
                // Passed positionally: userId becomes userName, userName becomes name, studentId
                // becomes code and cardNumber becomes idNumber.
                resetPasswordCheck(userId, userName, studentId, cardNumber);
                break;
            case R.id.tv_pw_save_and_login:
                String password = etNewPW.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showShort(PasswordResetActivity.this, "请输入新密码");
                    return;
                }
                // Length is counted in UTF-16 chars and must be 6 to 20 inclusive: a 5-character
                // entry such as "abc12" is rejected, while 6 or 20 characters pass.
                if (password.length() < 6 || password.length() > 20) {
                    ToastUtil.showShort(PasswordResetActivity.this, "请输入6-20位新密码");
                    return;
                }
                String checkPW = etCheckPW.getText().toString();
                if (TextUtils.isEmpty(checkPW)) {
                    ToastUtil.showShort(PasswordResetActivity.this, "请再次输入新密码");
                    return;
                }
                // The exact, case-sensitive comparison runs after the length check, so a mismatch
                // message never hides a length problem in the first entry.
                if (!password.equals(checkPW)) {
                    ToastUtil.showShort(PasswordResetActivity.this, "两次提交的密码不同");
                    return;
                }

                resetPassword(password);
                break;

        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }

    }

    /**
     * 重置密码验证
     */
    private void resetPasswordCheck(String userName, String name, String code, String idNumber) {
        Subscription subscription = serviceManage.resetPasswordCheck(userName, name, code, idNumber).subscribe(
                newSubscriber(new Action1<ResetPasswordBean>() {
                    @Override
                    public void call(ResetPasswordBean resetPasswordBean) {

                        // Only a success flag moves the flow on: rsaUserId takes the returned
                        // data, the check panel is hidden and the password panel shown.
                        if (resetPasswordBean.success) {
                            rsaUserId = resetPasswordBean.data;
                            llCheckUserInfo.setVisibility(View.GONE);
                            llChangePassword.setVisibility(View.VISIBLE);
                        } else {
                            // A rejected check keeps the filled-in form for correction.
                            ToastUtil.showShort(PasswordResetActivity.this, "提交的信息不正确，无法验证");
                        }
                    }
                }));
        // Adding to the composite lets onDestroy cancel this request if the screen closes before
        // the reply.
        mCompositeSubscription.add(subscription);
    }

    /**
     * 重置密码操作
     */
    private void resetPassword(String password) {
        // Sends the id returned by the check step, not the user name typed into the first panel.
        Subscription subscription = serviceManage.resetPassword(rsaUserId, password).subscribe(
                newSubscriber(new Action1<BaseBean>() {
                    @Override
                    public void call(BaseBean baseBean) {
                        if (baseBean.success) {
                            ToastUtil.showShort(PasswordResetActivity.this, "已完成密码重设，请使用新密码登录");
                            finish();
                        } else {
                            // A failure without a server message falls back to a generic
                            // reset-failed text; otherwise the message is shown verbatim and the
                            // screen stays open for another try.
                            ToastUtil.showShort(PasswordResetActivity.this, TextUtils.isEmpty(baseBean.message) ? "密码重设失败" : baseBean.message);
                        }
                    }
                }));
        mCompositeSubscription.add(subscription);
    }
}
