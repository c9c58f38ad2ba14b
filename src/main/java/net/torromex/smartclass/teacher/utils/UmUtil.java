/*
 * Thin singleton wrapper over the Umeng analytics SDK. Callers pair page starts and ends by name,
 * and pair resume and pause calls for session timing. They can also send custom events with a
 * single string or a map of attributes.
 */
package net.torromex.smartclass.teacher.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class UmUtil {

    private static class Holder {
        /**
         * Created once, on the first getDefault call, through the JVM's class initialization of
         * Holder.
         */
        private static UmUtil bus = new UmUtil();
    }

    private UmUtil() {
    }

    public static UmUtil getDefault() {
        return UmUtil.Holder.bus;
    }

    public void OnActivityResume(Context context, String activityName) {
        MobclickAgent.onPageStart(activityName);  //统计页面
        MobclickAgent.onResume(context);          //统计时长
    }

    public void OnActivityPause(Context context, String activityName) {
        MobclickAgent.onPageEnd(activityName); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(context);
    }

    /**
     * Session timing only, with no page record; pages shown by fragments are recorded through
     * OnFragmentResume and OnFragmentPause, with the same name passed to both.
     */
    public void OnActivityFragmentResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public void OnActivityFragmentPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public void OnFragmentResume(String fragmentName) {
        MobclickAgent.onPageStart(fragmentName);  //统计页面
    }

    public void OnFragmentPause(String fragmentName) {
        MobclickAgent.onPageEnd(fragmentName);
    }

    public void onKillProcess(Context context) {
        MobclickAgent.onKillProcess(context);
    }

    public void setSessionContinueMillis(long interval) {
        MobclickAgent.setSessionContinueMillis(interval);
    }

    public void setDebugMode() {
        MobclickAgent.setDebugMode(true);
    }

    public void openActivityDurationTrack(boolean flag) {
    }

    public void initUM(Context context) {
        // Registers the app with UMConfigure for a phone device type and no push secret, then sets
        // the SDK's AUTO page collection mode.
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    public void postEvent(Context context, String event, Map<String, Object> maps) {
        MobclickAgent.onEventObject(context, event, maps);
    }

    public static String UM_EVENT_SUBMIT_RESULT_RECEIVE = "event_socket_submit_result_receive";

    public void postEvent(Context context, String event, String params) {
        MobclickAgent.onEvent(context, event, params);
    }
}
