/*
 * Shows toasts with the app's custom layouts. showShort and showLong resolve their text and call
 * showToast, which, like showWarnToast, reuses one shared Toast. Each call swaps in a freshly
 * inflated view and a new duration, so one Toast object carries every message. showDurationToast
 * uses a separate Toast plus a Handler so it can stay up for a chosen number of milliseconds.
 */
package net.torromex.smartclass.teacher.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;

/**
 * 吐丝显示
 */

public class ToastUtil {
    private static Toast toast;
    private static Toast myToast;
    /**
     * Pixel offset for tablet toasts; -1 marks it unset, so the first toast computes 90 dp in
     * pixels once and later calls reuse it.
     */
    private static int toastHeight = -1;

    private ToastUtil() {
    }

    public static void showShort(Context context, CharSequence message) {
        if (context != null) {
            showToast(context, message.toString(), Toast.LENGTH_SHORT);
        }
    }

    public static void showShort(Context context, int message) {
        if (context != null) {
            showToast(context, context.getString(message), Toast.LENGTH_SHORT);
        }
    }

    public static void showLong(Context context, CharSequence message) {
        if (context != null) {
            showToast(context, message.toString(), Toast.LENGTH_LONG);
        }
    }

    /**
     * This overload has no null check, so context must be non-null because getString is called on
     * it.
     */
    public static void showLong(Context context, int message) {
        showToast(context, context.getString(message), Toast.LENGTH_LONG);
    }

    /**
     * show Toast
     *
     * @param context
     * @param strMessage
     * @param length
     */
    public static void showToast(Context context, String strMessage, int length) {
        // A null context or empty message shows nothing. The shared toast is created with the
        // first caller's context and kept for later calls.
        if (context != null && !TextUtils.isEmpty(strMessage)) {
            View toastRoot = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
            TextView message = (TextView) toastRoot.findViewById(R.id.toast_message);
            message.setText(strMessage);
            if (toast == null) {
                toast = new Toast(context);
            }
            if (toastHeight < 0) {
                toastHeight = ScreenUtil.dip2px(context, 90);
            }
            // Only tablets set gravity, and it stays on the shared toast, so the bottom placement
            // with the toastHeight offset persists.
            if(TeacherApplication.isTablet()){
                toast.setGravity(Gravity.BOTTOM,0,toastHeight);
            }
            toast.setDuration(length);
            toast.setView(toastRoot);
            toast.show();
        }
    }

    public static void showWarnToast(Context context, String strMessage) {
        if (context != null && !TextUtils.isEmpty(strMessage)) {
            View toastRoot = LayoutInflater.from(context).inflate(R.layout.warn_toast, null);
            TextView message = (TextView) toastRoot.findViewById(R.id.toast_message);
            message.setText(strMessage);
            if (toast == null) {
                toast = new Toast(context);
            }
            if (toastHeight < 0) {
                toastHeight = ScreenUtil.dip2px(context, 90);
            }
            if(TeacherApplication.isTablet()){
                toast.setGravity(Gravity.BOTTOM,0,toastHeight);
            }
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastRoot);
            toast.show();
        }
    }
    /**
     * Created when the class loads, so it posts to the looper of that thread.
     */
    private static Handler mHandler = new Handler();
    private static Runnable cancelMyToast = new Runnable() {
        @Override
        public void run() {
            myToast.cancel();
            myToast=null;
        }
    };
    public static void showDurationToast(Context context, CharSequence message,int duration) {
        View toastRoot = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_toast, null);
        TextView tv = (TextView) toastRoot.findViewById(R.id.toast_message);
        tv.setText(message);
        // Any pending cancel is removed and the previous myToast cancelled first, so at most one
        // duration toast is visible and a stale cancel cannot close the new one.
        if (mHandler != null) {
            mHandler.removeCallbacks(cancelMyToast);
            if (myToast != null) {
                myToast.cancel();
                myToast=null;
            }
            myToast = new Toast(context);
            // duration is either a Toast length code, used as is, or a time in milliseconds: 2000,
            // for example, is shown as LENGTH_LONG and cancelled by cancelMyToast after 2000 ms.
            boolean isLengthCode = duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG;
            myToast.setDuration(isLengthCode ? duration : Toast.LENGTH_LONG);
            if(TeacherApplication.isTablet()){
                myToast.setGravity(Gravity.CENTER, 0, 0);
            }else{
                // Phones place it 280 px above the bottom; tablets center it.
                myToast.setGravity(Gravity.BOTTOM,0,280);
            }
            myToast.setView(toastRoot);

            /*显示的时间长度,使用延时发送消息的方式实现*/
            if (!isLengthCode) {
                mHandler.postDelayed(cancelMyToast, duration);
            }
            myToast.show();
        }
    }
}
