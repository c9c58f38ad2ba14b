/*
 * Provides a common base for the teacher app's fragments: it sets up shared state, runs a fixed
 * start-up sequence and turns request errors into user feedback. When the activity is created, it
 * loads the user info and the tablet margin. It then calls the subclass hooks findView, initView,
 * registerEvents and initViewData in that order, and sizes an optional status bar view.
 * Subscribers built by newSubscriber share the loading dialog and the RxManager event bus:
 * completion and errors dismiss the dialog, while errors also show a toast, call requestError and
 * post error events. onDestroy clears the event bus, dismisses the dialog and unsubscribes the
 * composite so that later results are dropped.
 */
package net.torromex.smartclass.teacher.main;

import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonParseException;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.quamenix.info.libraryapi.RxEvent.RxManager;
import com.quamenix.info.libraryapi.net.bean.UserInfoBean;
import com.welsania.libraryutils.NetUtil;
import com.welsania.libraryutils.ScreenUtil;
import com.welsania.libraryutils.logger.Logger;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.net.RetrofitUtil;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.utils.DialogLoading;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseFragment extends RxFragment {

    /**
     * Event bus that onError posts to, so other listeners learn about failed requests; cleared in
     * onDestroy.
     */
    protected RxManager mRxManager = new RxManager();
    /**
     * Created in onActivityCreated; once it is unsubscribed in onDestroy, subscribers from
     * newSubscriber stop forwarding values to their onNext action.
     */
    protected CompositeSubscription mCompositeSubscription;
    public UserInfoBean userInfoBean;
    private DialogLoading loading;
    /**
     * These stay false and 0 on phones, so setViewPadding and setViewMarginLayoutParams apply zero
     * on both sides there.
     */
    public boolean isTablet;
    public int marginLeftOrRight;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        mCompositeSubscription = new CompositeSubscription();
        userInfoBean = TeacherApplication.getUserInfoBean();
        if (TeacherApplication.isTablet()) {
            isTablet = true;
            // 187 dp converted to pixels through ScreenUtil, used as the left and right inset for
            // tablet layouts.
            marginLeftOrRight = ScreenUtil.dip2px(getContext(), 187.0F);
        }
        // The subclass hooks run in this order, so views found in findView are ready for initView
        // and the later steps.
        findView();
        initView();
        registerEvents();
        initViewData();
        // Layouts without this id are skipped; when the view exists, its height is set to the
        // notification bar height held by the application.
        View statusBarLayout = getView().findViewById(R.id.notification_bar_layout);
        if(null != statusBarLayout){
            ViewGroup.LayoutParams layoutParams = statusBarLayout.getLayoutParams();
            layoutParams.height = TeacherApplication.getNotificationBarHeight();
            statusBarLayout.setLayoutParams(layoutParams);
        }
        // The superclass call comes last, after the subclass hooks and the status bar sizing.
        super.onActivityCreated(savedInstanceState);
    }

    public void doGoTOActivity(Class ac) {
        Intent intent = new Intent(getContext(), ac);

        doIntentGoActivity(intent, false);
    }

    public void doGoCloseTOActivity(Class ac) {
        Intent intent = new Intent(getContext(), ac);
        doIntentGoActivity(intent, true);
    }

    /**
     * Does nothing here; subclasses can override it to react to failed requests, because onError
     * calls it with "1" on every branch.
     */
    public void requestError(String tag){

    }

    public void doIntentGoActivity(Intent intent, boolean isCloseActivity) {
        startActivity(intent);
        if (isCloseActivity) {
            // Finishing the host activity after startActivity closes the screen that holds this
            // fragment.
            getActivity().finish();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        UmAppDataResume();
        // Stores the current resource configuration in LanServer each time the fragment resumes.
        LanServer.configuration = getResources().getConfiguration();

    }

    @Override
    public void onPause() {
        super.onPause();
        UmAppDataPause();
    }

    public abstract void findView();

    public abstract void initView();

    public abstract void registerEvents();

    public abstract void initViewData();

    public abstract void UmAppDataResume();

    public abstract void UmAppDataPause();


    @Override
    public void onDestroy() {
        if(mRxManager!=null){
            mRxManager.clear();
        }
        hideLoadingDialog();
        super.onDestroy();
        // Unsubscribing after the superclass call still makes any pending onNext from
        // newSubscriber a no-op.
        mCompositeSubscription.unsubscribe();
    }


    /**
     * 创建观察者
     * @param onNext
     * @param <T>
     * @return
     */
    public <T> Subscriber newSubscriber(final Action1<? super T> onNext) {
        // Returns a raw Subscriber, so callers pass only the success action, while completion and
        // errors get the shared handling below.
        return new Subscriber<T>() {

            @Override
            public void onCompleted() {
                hideLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof RetrofitUtil.APIException) {
                    RetrofitUtil.APIException exception = (RetrofitUtil.APIException) e;
                    // Code "409" sends the user to the login screen and posts an event, instead of
                    // showing the server message as other API codes do.
                    if("409".equals(exception.code)){
                        TeacherApplication.gotoLogin(getActivity());
                        requestError("1");
                        mRxManager.post("HttpRequest error", "token已失效，重新登录!");
                    }else{
                        ToastUtil.showLong(getActivity(),exception.message);
                        requestError("1");
                    }

                } else if (e instanceof SocketTimeoutException) {
                    Logger.e("网络连接超时: "+e.getMessage());
                    ToastUtil.showLong(getActivity(),"网络连接超时");
                    requestError("1");
                }else if (e instanceof ConnectException) {
                    // Shows a generic message when NetUtil reports no connection, otherwise shows
                    // the exception's own message.
                    if (!NetUtil.isConnected(getActivity())){
                        ToastUtil.showLong(getActivity(),"网络连接异常");
                    }else{
                        ToastUtil.showLong(getActivity(),e.getMessage());
                    }
                    requestError("1");
                } else if (e instanceof HttpException) {
                    ToastUtil.showLong(getActivity(),"网络连接异常");
                    requestError("1");
                } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
                    ToastUtil.showLong(getActivity(),"网络连接异常");
                    requestError("1");
                } else if (e instanceof SocketException){
                    ToastUtil.showLong(getActivity(),"网络连接异常");
                    requestError("1");
                }else if (e instanceof UnknownHostException){
                    ToastUtil.showLong(getActivity(),"请检查网络连接");
                    requestError("1");
                } else {
                    Logger.d("通讯错误" + e.toString());
                    ToastUtil.showLong(getActivity(),"网络连接异常");
                    requestError("1");
                    e.printStackTrace();
                }
                // Runs after every branch, so for any failure the dialog is dismissed and both
                // error events are posted.
                hideLoadingDialog();
                mRxManager.post("request_errro",false);
                mRxManager.post("onError","onError");
            }

            @Override
            public void onNext(T t) {
                // Values that arrive after onDestroy are dropped, so the action never touches a
                // destroyed fragment's views.
                if (!mCompositeSubscription.isUnsubscribed()) {
                    onNext.call(t);
                }
            }
        };
    }

    public void showLoadingDialog(){
        // The dialog is created lazily and then reused; the isShowing check stops repeated calls
        // from showing it again.
        if(loading==null){
            loading=new DialogLoading(getActivity());
        }
        if(!loading.isShowing()){
            loading.show();
        }
    }
    public void hideLoadingDialog() {
        // Safe to call before any dialog exists, which onError, onCompleted and onDestroy rely on.
        if (loading != null){
            loading.dismiss();
        }
    }
    /**
     * 设置左右内边距（平板时为 marginLeftOrRight）
     * @param mView
     */
    public void setViewPadding(View mView){
        // Only views whose layout params are MarginLayoutParams get the padding; other views are
        // left unchanged.
        if(mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
            mView.setPadding(marginLeftOrRight,0,marginLeftOrRight,0);
        }
    }
    /**
     * 设置左右外边距（平板时为 marginLeftOrRight）
     * @param mView
     */
    public void setViewMarginLayoutParams(View mView){
        if(mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)mView.getLayoutParams();
            p.setMargins(marginLeftOrRight, 0, marginLeftOrRight, 0);
            // requestLayout makes the changed margins take effect on the next layout pass.
            mView.requestLayout();
        }
    }
}
