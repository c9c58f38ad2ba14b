/*
 * Runs the teacher login screen. It binds views, pre-fills the account field from the cache, and
 * uses cached school data to choose between the local and cloud login variants. It checks the
 * input before calling the login service. On success it stores credentials, token and user info in
 * the cache and in static fields, starts a box-info fetch when a school address is set, and opens
 * the tablet or phone main screen. updateActivation writes loginType, and both login and the
 * reset-password screen read it. The login click sets email and mobile, and login() reads them.
 */
package net.torromex.smartclass.teacher.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.quamenix.info.libraryapi.net.bean.BoxInfoBean;
import com.quamenix.info.libraryapi.net.bean.UserInfoBean;
import com.welsania.libraryutils.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.StartUpActivity;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.base.BasePojo;
import net.torromex.smartclass.teacher.common.TeacherAppDeploy;
import net.torromex.smartclass.teacher.main.MainActivity;
import net.torromex.smartclass.teacher.main.MainFragmentActivity;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.ImageUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;
import net.torromex.smartclass.teacher.utils.StringUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.utils.ZZAndroidInfoUil;

import rx.Subscription;
import rx.functions.Action1;

public class LoginActivity extends BaseJWActivity implements View.OnClickListener, ILoginView {

    @InjectView(R.id.root)
    View root;//获取跟布局

    @InjectView(R.id.layout_del_user)
    RelativeLayout layoutDelUser;

    @InjectView(R.id.layout_del_pwd)
    RelativeLayout layoutDelPwd;

    @InjectView(R.id.login_layout)
    RelativeLayout layoutLogin;

    @InjectView(R.id.iv_logo)
    ImageView ivIcon;

    @InjectView(R.id.login_ed_accout)
    EditText edName;

    @InjectView(R.id.login_user_line)
    View userBottomLine;

    @InjectView(R.id.login_ed_pwd)
    EditText edPwd;

    @InjectView(R.id.login_pwd_line)
    View pwdBottomLine;

    @InjectView(R.id.tv_activation)
    TextView tvActivation;

    @InjectView(R.id.tv_login)
    TextView tvLogin;

    @InjectView(R.id.tv_reset_password)
    TextView tvReset;
    /**
     * Request code that onActivityResult uses to recognise the result from PasswordResetActivity.
     */
    private final int RESET_PASSWORD = 983;

    private String mobile = "";
    private String email = "";
    /**
     * Reset to "teacher_local" on every updateActivation call and switched to "teacher_cloud" when
     * no school address is cached. On a successful login it is saved under
     * "common_teacher_login_type", and it is also passed to the reset screen.
     */
    private String loginType = "teacher_local";

    /**
     * Assigned only on tablets, where initView uses half of it as the login panel's top margin.
     */
    private int marginLeftOrRight;//适配平板的时候需要

    /**
     * count and endTime together track rapid taps on the reset link; see
     * gotoResetPasswordActivity.
     */
    private int count = 0;
    private long endTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isFeedbackShow = false;
        if (TeacherApplication.isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The layout is set and the views injected before super.onCreate, so the bound fields are
        // already in place when the superclass's onCreate runs.
        setContentView(R.layout.activity_login);
        ButterKnife.inject(this);
        super.onCreate(savedInstanceState);
        // Stays true while this screen exists; onDestroy sets it back to false.
        TeacherApplication.setLoginState(true);
    }



    @Override
    public void UmAppDataResume() {

    }

    @Override
    public void UmAppDataPause() {

    }

    @Override
    public void findView() {
        ScreenUtil.controlKeyboardLayout(root, layoutLogin, ScreenUtil.dip2px(this,20));
    }

    @Override
    public void initView() {
        // login() uses serviceManage, so this assignment must happen before the login button can
        // be clicked.
        serviceManage = APIServiceManage.getInstance();
        if (TeacherApplication.isTablet()) {
            // On tablets the login panel is 400dp wide, and its top margin is half of the 180dp
            // pixel value, about 90dp. The other margins are set to zero.
            marginLeftOrRight = ScreenUtil.dip2px(this, 180);
            RelativeLayout.LayoutParams mLayoutParams= (RelativeLayout.LayoutParams) layoutLogin.getLayoutParams();
            mLayoutParams.width= ScreenUtil.dip2px(this,400);
            layoutLogin.setLayoutParams(mLayoutParams);
            if (layoutLogin.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) layoutLogin.getLayoutParams();
                p.setMargins(0, marginLeftOrRight / 2, 0, 0);
                layoutLogin.requestLayout();
            }
        }
    }

    @Override
    public void registerEvents() {
        // All four views share this activity's onClick, which switches on the view id.
        layoutDelUser.setOnClickListener(this);
        layoutDelPwd.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvReset.setOnClickListener(this);

        edName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button shows only while its field has focus, and the underline turns
                // to the primary text colour. The password field below follows the same pattern.
                if (hasFocus) {
                    layoutDelUser.setVisibility(View.VISIBLE);
                    userBottomLine.setBackgroundColor(getResources().getColor(R.color.text_primary));
                } else {
                    layoutDelUser.setVisibility(View.INVISIBLE);
                    userBottomLine.setBackgroundColor(getResources().getColor(R.color.common_line_gray_color));
                }

            }
        });

        edPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    layoutDelPwd.setVisibility(View.VISIBLE);
                    pwdBottomLine.setBackgroundColor(getResources().getColor(R.color.text_primary));
                } else {
                    layoutDelPwd.setVisibility(View.INVISIBLE);
                    pwdBottomLine.setBackgroundColor(getResources().getColor(R.color.common_line_gray_color));
                }

            }
        });

        tvActivation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Blanks both cached school entries, then restarts StartUpActivity with
                // isActivationIn set and closes the login screen.
                CacheUtils.getInstance().getACache().put("teacher_school_address", "");
                CacheUtils.getInstance().getACache().put("teacher_school_is_loading", "");
                Intent intent = new Intent(LoginActivity.this, StartUpActivity.class);
                intent.putExtra("isActivationIn", true);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void initViewData() {

        String mEmail = CacheUtils.getInstance().getStringNOEncrypt("constant_teacher_email_abcdefgcfx");
        String mMobile = CacheUtils.getInstance().getStringNOEncrypt("constant_teacher_mobile_abcdefg");
        if (!TextUtils.isEmpty(mEmail)){
            edName.setText(mEmail);
            getFocusable(edPwd);
        }
        // The mobile number is checked second, so it wins when both an email and a mobile are
        // cached. Either way, focus moves to the password field.
        if (!TextUtils.isEmpty(mMobile)) {
            edName.setText(mMobile);
            getFocusable(edPwd);
        }

        initCommonHeader();
        updateActivation();
        // When an "activation_success" event arrives, the label and loginType are recomputed from
        // the freshly cached school data.
        mRxManager.on("activation_success", new Action1<Object>() {
            @Override
            public void call(Object o) {
                updateActivation();
            }
        });
    }

    private void updateActivation() {
        // Clears the cached login type and starts again from the local variant. The school name
        // has no effect whenever the address is empty: an empty address always selects the icon,
        // shows the switch prompt and sets loginType to "teacher_cloud". With an address set, an
        // empty school name shows the app_activation_tips string, and a non-empty one shows the
        // reactivation text. In every case the label is underlined along its full length.
        loginType = "teacher_local";
        CacheUtils.getInstance().getACache().put("common_teacher_login_type", "");
        String mSchoolIsName = CacheUtils.getInstance().getACache().getAsString("teacher_school_is_loading");
        String mSchoolAddress = CacheUtils.getInstance().getACache().getAsString("teacher_school_address");
        SpannableString msp;
        String dt;
        if (TextUtils.isEmpty(mSchoolIsName)) {
            if (TextUtils.isEmpty(mSchoolAddress)) {
                ivIcon.setSelected(true);
                dt = "切换到学校专属版登录";
                msp = new SpannableString(dt);
                msp.setSpan(new UnderlineSpan(), 0, dt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                loginType = "teacher_cloud";
            } else {
                ivIcon.setSelected(false);
                dt = getString(R.string.app_activation_tips);
                msp = new SpannableString(dt);
                msp.setSpan(new UnderlineSpan(), 0, dt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            if (TextUtils.isEmpty(mSchoolAddress)) {
                ivIcon.setSelected(true);
                dt = "切换到学校专属版登录";
                msp = new SpannableString(dt);
                msp.setSpan(new UnderlineSpan(), 0, dt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                loginType = "teacher_cloud";
            } else {
                ivIcon.setSelected(false);
                dt = "重新激活";
                msp = new SpannableString(dt);
                msp.setSpan(new UnderlineSpan(), 0, dt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tvActivation.setText(msp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reset that returns RESULT_OK also closes the login screen. Other results leave it
        // open.
        if (requestCode == RESET_PASSWORD && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_del_user: {
                // Clearing the account also clears the password, so a password is never left
                // behind for a different account.
                edName.setText("");
                edPwd.setText("");
                break;
            }
            case R.id.layout_del_pwd: {
                edPwd.setText("");
                break;
            }
            case R.id.tv_login: {
                // Both values are trimmed, so input made only of spaces counts as empty and shows
                // the matching toast.
                if (TextUtils.isEmpty(getUserName())) {
                    ToastUtil.showShort(this, "请输入帐号");
                } else if (TextUtils.isEmpty(getPassword())) {
                    ToastUtil.showShort(this, "请输入密码");
                } else {

                    // Exactly one of email and mobile ends up non-empty. A string that passes
                    // checkEmail caches login type "2", and anything else is treated as a mobile
                    // number with type "1".
                    if (StringUtil.checkEmail(getUserName().toString())) {
                        email = getUserName().toString();
                        mobile = "";
                        CacheUtils.getInstance().getACache().put("constant_teacher_login_type_abcdef1234g", "2");
                    } else {
                        mobile = getUserName().toString();
                        email = "";
                        CacheUtils.getInstance().getACache().put("constant_teacher_login_type_abcdef1234g", "1");
                    }
                    login();
                }
                break;
            }
            case R.id.tv_reset_password:
                gotoResetPasswordActivity();
                break;
        }
    }

    // Opens password reset only after three taps in quick succession
    private void gotoResetPasswordActivity() {
        // A tap more than 600 ms after the previous one restarts the count at 1. For example, taps
        // at 0, 400 and 800 ms count 1, 2, 3 and open the reset screen on the third, after which
        // the count returns to 0. endTime is updated on every tap, so each gap is measured from
        // the tap just before it.
        if ((System.currentTimeMillis() - endTime) > 600){
            count = 1;
        }else{
            count++;
            if (count >= 3){
                Intent mIntent = new Intent(LoginActivity.this,PasswordResetActivity.class);
                mIntent.putExtra("loginType", loginType);
                startActivityForResult(mIntent,RESET_PASSWORD);
                count = 0;
            }
        }
        endTime = System.currentTimeMillis();
    }

    @Override
    public String getUserName() {
        // The EditText content is trimmed here, and the login checks and the stored values use
        // this trimmed form.
        return edName.getText().toString().trim();
    }
    @Override
    public String getPassword() {
        return edPwd.getText().toString().trim();
    }

    @Override
    public void clearPassword() {
        edPwd.setText("");
    }

    private void login() {
        showLoadingDialog();
        String isName;
        // Sends whichever of email or mobile the click handler filled in, together with an empty
        // string as the third argument.
        if (TextUtils.isEmpty(email)) {
            isName = mobile;
        } else {
            isName = email;
        }
        Subscription subscription = serviceManage.login(isName, getPassword(), "")
                .subscribe(newSubscriber(new Action1<UserInfoBean>() {
                    @Override
                    public void call(UserInfoBean userInfoBean) {
                            // Static state is cleared before the new school id, supervision flag
                            // and token are written, so nothing from an earlier session remains.
                            // The account and password are stored with putEncrypt under the same
                            // keys that initViewData reads.
                            TeacherApplication.cleanStatic();
                            LanServer.mSchoolId = Long.valueOf(userInfoBean.getSchoolId());
                            LanServer.isSupportSupervisionTeaching = userInfoBean.isHasJXDDRole();
                            CacheUtils.getInstance().getACache().put("teacher_school_is_loading", userInfoBean.getSchoolName());
                            CacheUtils.getInstance().putEncrypt("constant_teacher_mobile_abcdefg", mobile);
                            CacheUtils.getInstance().putEncrypt("constant_teacher_email_abcdefgcfx", email);
                            CacheUtils.getInstance().putEncrypt("constant_teacher_pwd_abcdefghf",getPassword());
                            TeacherAppDeploy.appToken = userInfoBean.getToken();
                            CacheUtils.getInstance().putEncrypt("constant_teacher_token_abcdefgbsf", userInfoBean.getToken());
                            TeacherApplication.setToken(userInfoBean.getToken());
                            Logger.d("用户信息="+ userInfoBean);
                            CacheUtils.getInstance().getACache().put("constant_teacher_useinfo_abcdefaaea", userInfoBean);
                            CacheUtils.getInstance().getACache().put("common_teacher_login_type",loginType);
                            // The box-info request is only started here and finishes
                            // asynchronously, while the main screen opens and this activity
                            // finishes right away.
                            getBoxInfo();
                            Intent intent;
                            if (TeacherApplication.isTablet()) {
                                intent = new Intent(LoginActivity.this, MainActivity.class);
                            } else {
                                intent = new Intent(LoginActivity.this, MainFragmentActivity.class);
                            }
                            CacheUtils.getInstance().putEncrypt("constant_teacher_first_start_fskjnf", "login");
                            startActivity(intent);
                            finish();
                    }
                }));
        // The subscription is tracked in mCompositeSubscription together with the box-info one.
        mCompositeSubscription.add(subscription);
    }

    private void getBoxInfo() {
        // Runs only when the application reports a school address. With no address, nothing is
        // requested.
        if (!TextUtils.isEmpty(TeacherApplication.getSchoolAddress())) {
            final Subscription getSourceSub = APIServiceManage.getInstance().getBoxInfo().subscribe(new Action1<BoxInfoBean>() {
                @Override
                public void call(BoxInfoBean mBoxInfoBean) {
                    // The loading dialog opened in login() is hidden here once box info arrives. A
                    // null bean is neither cached nor used to join the LAN group.
                    hideLoadingDialog();
                    if (mBoxInfoBean != null) {
                        CacheUtils.getInstance().getACache().put("box_info", mBoxInfoBean);
                        LanServer.getInstance().joinGroup(getApplication());
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                }
            });
            mCompositeSubscription.add(getSourceSub);
        }
    }

    @Override
    public void showProcessBar() {

    }

    @Override
    public void hideProcessBar() {

    }

    @Override
    public void showNetError() {

    }

    @Override
    public void startNextActivity(BasePojo bean) {

    }

    public void initCommonHeader(){
        // The screen size is read into dm and written as "width*height", for example "1080*1920".
        // It is stored on its own and inside the header map, which is then saved to the cache as
        // JSON.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //获取公共部分Header的参数
        Map<String,String> headerMaps = new HashMap<>();
        headerMaps.put("mt","4");
        headerMaps.put("appid","1003");
        headerMaps.put("sv",String.valueOf(ZZAndroidInfoUil.getVersionName(this)));
        headerMaps.put("vc",String.valueOf(ZZAndroidInfoUil.getVersionCode(this)));
        headerMaps.put("osv",ZZAndroidInfoUil.getSystemVersion());
        headerMaps.put("dm",ZZAndroidInfoUil.getDeviceName());
        headerMaps.put("rslt",dm.widthPixels+"*"+dm.heightPixels);
        headerMaps.put("devid",ZZAndroidInfoUil.getIMEI(this));
        CacheUtils.getInstance().getACache().put("common_display_metrics",dm.widthPixels+"*"+dm.heightPixels);
        CacheUtils.getInstance().getACache().put("common_teacher_header",new Gson().toJson(headerMaps));
    }
    private void getFocusable(View view) {
        // Makes the view focusable by both key and touch before requesting focus, so the password
        // field can take focus while the account field is pre-filled.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.findFocus();

    }
    @Override
    protected void onResume() {
        super.onResume();
        setWindowFullScrenn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the login flag set in onCreate and releases the background and logo drawables.
        // ButterKnife.reset then nulls every bound field, including root and ivIcon, which were
        // already nulled above.
        TeacherApplication.setLoginState(false);
        ImageUtil.setViewBackgroundNull(root);//释放图片缓存
        ImageUtil.setImageDrawableNull(ivIcon);//释放图片缓存
        root = null;
        ivIcon = null;
        ButterKnife.reset(this);
    }


}
