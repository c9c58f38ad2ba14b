/*
 * Network helpers for request handling: isConnected passes on to a library check, and
 * throwableError turns a failed request's exception into a long toast. The instanceof checks run
 * in order and the first match decides the message.
 */
package net.torromex.smartclass.teacher.utils;

import android.content.Context;
import android.net.ParseException;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.net.RetrofitUtil;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

public class NetUtil {

    public static boolean isConnected(Context context) {
        return com.welsania.libraryutils.NetUtil.isConnected(context);
    }

    /**
     * Tells the user why a request failed, as the base screens do; an expired token ("409") sends
     * the user back to login.
     */
    public static void throwableError(Throwable e, Context context) {
        // An APIException carries the server's code and message; only code "409" leads to login,
        // and any other code shows the server's message.
        if (e instanceof RetrofitUtil.APIException) {
            RetrofitUtil.APIException exception = (RetrofitUtil.APIException) e;
            if ("409".equals(exception.code)) {
                TeacherApplication.gotoLogin(context);
            } else {
                ToastUtil.showLong(context, exception.message);
            }
        } else if (e instanceof SocketTimeoutException) {
            ToastUtil.showLong(context, "网络连接超时");
        } else if (e instanceof ConnectException) {
            // When the device is online the exception's own message is shown, otherwise a fixed
            // text.
            ToastUtil.showLong(context, isConnected(context) ? e.getMessage() : "网络连接异常");
        } else if (e instanceof HttpException) {
            ToastUtil.showLong(context, "服务器繁忙，请稍后再试！");
        } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
            ToastUtil.showLong(context, "数据解析异常");
        } else if (e instanceof SocketException) {
            ToastUtil.showLong(context, "请求连接异常！");
        } else if (e instanceof UnknownHostException) {
            ToastUtil.showLong(context, "请检查网络连接");
        } else {
            // Only exceptions no branch matched have their stack trace logged.
            ToastUtil.showLong(context, "请求错误");
            e.printStackTrace();
        }
    }
}
