/*
 * Supplies shared behaviour for the app's activities. Each instance is added to ActivityManager in
 * onCreate and removed in onDestroy, and it owns an RxManager event bus and a
 * CompositeSubscription that are cleared and unsubscribed on destroy. Network results are meant to
 * arrive through newSubscriber: its onError goes through onRequestError, which picks a toast by
 * exception type, calls the overridable requestError hook and posts error events, and the waiting
 * dialog is hidden on completion or error. A static lastActivity, set on resume, decides which
 * resumed instance shows the competitive dialog.
 */
package net.torromex.smartclass.teacher.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.JsonParseException;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;
import com.quamenix.info.libraryapi.RxEvent.RxManager;
import com.welsania.libraryutils.logger.Logger;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.common.dialog.WaittingDialog;
import net.torromex.smartclass.teacher.entity.CompetitiveInfo;
import net.torromex.smartclass.teacher.login.LoginScanActivity;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.StringUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.utils.Utils;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity extends RxAppCompatActivity {
    public APIServiceManage serviceManage;

    public boolean isFeedbackShow = true;

    /**
     * When a subclass sets this to true, the off-class error event finishes the activity after
     * showing its toast.
     */
    protected boolean isFinish = false;

    /**
     * Shared by all BaseActivity subclasses. It is cleared in onDestroy only if it still points at
     * this instance, so a newer activity's entry is kept.
     */
    private static BaseActivity lastActivity;

    /**
     * Handlers registered with on are dropped by clear in onDestroy.
     */
    protected RxManager mRxManager = new RxManager();

    /**
     * newSubscriber checks this before forwarding results. Once onDestroy unsubscribes it, late
     * network values are dropped instead of touching a dead activity.
     */
    public CompositeSubscription mCompositeSubscription;
    /**
     * Created on the first showWaittingDialog call and reused after that.
     */
    private WaittingDialog mWaittingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must exist before any subscriber from newSubscriber receives a value, because
        // onNext reads it.
        mCompositeSubscription = new CompositeSubscription();
        ActivityManager.getInstance().addActivity(this);

        mRxManager.on("event_offclass_error_message", new Action1<Object>() {
            @Override
            public void call(Object result) {
                ToastUtil.showShort(BaseActivity.this, "已进入上课状态，请扫码后投屏！");
                if(isFinish){
                    finish();
                }
            }
        });


        //沉浸状态栏适配
        View notificationBarLayout = findViewById(R.id.notification_bar_layout);
        // Layouts without the placeholder view skip this step. Otherwise the view's height is set
        // to the stored notification bar height.
        if (notificationBarLayout != null) {
            ViewGroup.LayoutParams layoutParams = notificationBarLayout.getLayoutParams();
            layoutParams.height = TeacherApplication.getNotificationBarHeight();
            notificationBarLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Opens the target and keeps this activity. The Close variants also call super.finish(), so
     * any finish override in a subclass is bypassed.
     */
    protected void doGoTOActivity(Class ac) {
        Intent     intent;
        intent = new Intent(this, ac);
        startActivity(intent);
    }

    protected void doGoCloseTOActivity(Class ac) {
        Intent     intent;
        intent = new Intent(this, ac);
        startActivity(intent);
        super.finish();
    }

    protected void doGoTOActivity(Intent intent) {
        startActivity(intent);
    }

    protected void doGoCloseTOActivity(Intent intent) {
        startActivity(intent);
        super.finish();
    }

    /**
     * Returning "" drops the whole inserted chunk, not just the emoji. For example, pasting "ab"
     * plus an emoji inserts nothing.
     */
    protected InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            if (StringUtil.containsEmoji(source.toString())) {
                ToastUtil.showShort(BaseActivity.this, "不支持表情");
                return "";
            }
            return source;
        }
    };


    public void showWaittingDialog() {
        if (null == mWaittingDialog) {
            mWaittingDialog = new WaittingDialog(this);
        }
        mWaittingDialog.show();
    }

    public void hideWaitingDialog() {
        if (mWaittingDialog != null) {
            mWaittingDialog.dismiss();
        }
    }

    /**
     * Every branch shows a toast and calls requestError("1"). ConnectException must be tested
     * before SocketException because it is a subclass; in the other order it would fall into the
     * generic server-problem message.
     */
    public void onRequestError(Throwable e) {
        if (e instanceof APIServiceManage.APIException) {
            APIServiceManage.APIException exception = (APIServiceManage.APIException) e;
            // The API error code is compared as a string. A 401 sends the user to
            // LoginScanActivity, with CLEAR_TOP removing activities above it in the task.
            if("401".equals(exception.code)) {
                ToastUtil.showLong(this, "已经失效，请重新登录");
                requestError("1");
                Intent intent = new Intent(BaseActivity.this, LoginScanActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }else {
                ToastUtil.showLong(this, exception.message);
                requestError("1");
            }
        } else if (e instanceof SocketTimeoutException) {
            ToastUtil.showLong(this, "网络连接超时");
            requestError("1");
        } else if (e instanceof ConnectException) {
            // When the device reports a connection, the raw exception message is shown instead.
            if(!NetUtil.isConnected(this)){
                ToastUtil.showLong(this, "糟糕,没网络了");
            }else {
                ToastUtil.showLong(this, e.getMessage());
            }
            requestError("1");
        } else if (e instanceof HttpException) {
            HttpException e1 = (HttpException) e;
            ToastUtil.showLong(this, "服务器大大正在忙，稍后再试哦 ！");
            requestError("1");
        } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
            ToastUtil.showLong(this, "返回json格式错误");
            requestError("1");
        } else if (e instanceof SocketException) {
            ToastUtil.showLong(this, "服务端出问题，返回=" + e.getMessage());
            requestError("1");
        } else if (e instanceof UnknownHostException) {
            ToastUtil.showLong(this, "请检查网络连接");
            requestError("1");
        } else {
            Logger.d("通讯错误" + e.toString());
            ToastUtil.showLong(this, "请求错误");
            requestError("1");
            e.printStackTrace();
        }
        // These events are posted after every branch, so listeners learn of any failure whatever
        // its type.
        mRxManager.post("request_errro",false);
        mRxManager.post("onError","onError");
    }

    /**
     * Empty hook for subclasses to reset their UI on failure. Every error path in onRequestError
     * passes "1".
     */
    public void requestError(String message) {
    }

    /**
     * Returns a raw Subscriber that bridges Rx callbacks to this activity. Errors are reported
     * before the dialog is hidden, and values reach onNext only before onDestroy.
     */
    public <T> Subscriber newSubscriber(final Action1<? super T> onNext) {
        return new Subscriber<T>() {
            @Override
            public void onCompleted() {
                hideWaitingDialog();
            }

            @Override
            public void onError(Throwable e) {
                onRequestError(e);
                hideWaitingDialog();
            }

            @Override
            public void onNext(T t) {
                if(!mCompositeSubscription.isUnsubscribed()){
                    onNext.call(t);
                }
            }
        };
    }
private boolean isResume = false;
    /**
     * Without this guard, each resume would register another handler, and one event would open
     * several dialogs.
     */
    private boolean isCompetitiveRegistered = false;
    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        lastActivity = this;
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(BaseActivity.this);
        // Copies this activity's configuration into a static field on every resume, so the last
        // resumed activity's values win.
        LanServer.configuration = getResources().getConfiguration();
        if (!isCompetitiveRegistered) {
        isCompetitiveRegistered = true;
        mRxManager.on("event_competitive_start", new Action1<Object>() {
            @Override
            public void call(Object result) {
                // The handler is registered once, on the first resume, so this check lets only the
                // currently resumed, most recently resumed activity show the dialog; lastActivity
                // is static and shared by all subclasses.
                if(isResume && lastActivity == BaseActivity.this){
                    Utils.showCompetitiveDialog(getSupportFragmentManager(), "competitiveDialog", (CompetitiveInfo) result);
                }

            }
        });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(BaseActivity.this);
    }

    @Override
    protected void onDestroy() {
        // The bus handlers are cleared before super.onDestroy, so no event callback runs on the
        // destroyed activity.
        if(mRxManager!=null){
            mRxManager.clear();
        }
        super.onDestroy();
        mCompositeSubscription.unsubscribe();
        ActivityManager.getInstance().removeActivity(this);
        if (lastActivity == this) {
            lastActivity = null;
        }
    }

    /**
     * 切换横竖屏
     */
    public void changeScreenOrientation() {
        // Tablets are locked to landscape and every other device to portrait.
        if (TeacherApplication.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 设置沉浸样式
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setImmerseLayout(View view) {
        // On KitKat and later, the translucent status bar lets content draw under it. The view is
        // then given top padding equal to the bar height, and its other padding is set to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight(getBaseContext());
            view.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension. If the id is not found, the method
        // returns 0 and no padding is added.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * 整体view 设置padding
     */
    public void setViewPadding(View mView,int paddingLeft,int paddingRight){
        // Padding is applied only when the view's layout params are MarginLayoutParams. Its top
        // and bottom padding are reset to 0.
        if(mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
            mView.setPadding(paddingLeft, 0, paddingRight, 0);
        }
    }
}
