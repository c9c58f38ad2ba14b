/*
 * Routes a teacher's classroom function choice to the matching screen and sends screen-mirroring
 * control messages over the LAN server. selectViceFunction branches on whether RtspServerV2 is
 * running. When it is idle, screen sync opens the screen-list chooser and other functions open
 * directly; when it is running, screen sync opens MirrorActivity and any other choice opens the
 * close-mirror tip screen. The mirror messages carry the RTSP address built from mirrorIp and
 * mirrorPort, so those must be set before sending.
 */
package net.torromex.smartclass.teacher.vicescreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

import com.bumptech.glide.Glide;
import com.welsania.libraryutils.ZZAndroidInfoUil;
import com.welsania.libraryutils.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.mirror.MirrorActivity;
import net.torromex.smartclass.teacher.mycamera.CameraActivity;
import net.torromex.smartclass.teacher.mycamera.CameraLandscapeActivity;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.ScreenInfo;
import net.torromex.smartclass.teacher.net.lannet.SocketIoEventHelper;
import net.torromex.smartclass.teacher.utils.GroupHelper;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.ixvaza.streaming.rtsp.RtspServerV2;

public class SelectScreenHelper {
    /**
     * Application context, overwritten by each method here that starts an activity; using the
     * application context means no Activity is held in this static field.
     */
    public static Context mContext;
    public static MediaProjection mMediaProjection;
    /**
     * Read only through getRTSPAddr; with %s formatting, a null value is written as the text
     * "null" in the address.
     */
    public static String mirrorIp;
    public static String mirrorPort;

    public static Map<String, ScreenInfo> screenInfoMap = new HashMap<>();

    /**
     * Set true by stopMirrorServer and reset to false by sendStartMirror, so it reflects whether
     * the last action was a stop.
     */
    public static boolean manualStop = false;

    public static String getRTSPAddr() {
        return String.format("rtsp://%s:%s", mirrorIp, mirrorPort);
    }

    /**
     * Same as the three-argument form with isInClass false.
     */
    public static void selectViceFunction(Activity context, String mParam) {
        selectViceFunction(context,mParam,false);
    }

    public static void selectViceFunction(Activity context, String mParam,boolean isInClass) {
        if (RtspServerV2.isRunning) {
            // A null mParam throws NullPointerException here, since equals is called on it.
            if (mParam.equals("classroom_function_screen_sync")) {
                jumpToFunctionActivity(context, mParam,isInClass);
            } else {
                SelectScreenHelper.closeAirPlay(context);
            }
        } else {
            if (mParam.equals("classroom_function_screen_sync")) {
                SelectScreenHelper.showSelectScreenListDialog(context, mParam);
            } else {
                jumpToFunctionActivity(context, mParam,isInClass);
            }
        }
    }

    public static void jumpToFunctionActivity(Context context, String mParam) {
        jumpToFunctionActivity(context, mParam,false);
    }

    /**
     * Handles three function keys; any other value starts nothing, but it still updates mContext.
     */
    public static void jumpToFunctionActivity(Context context, String mParam,boolean isInClass) {
        mContext = context.getApplicationContext();
        if (mParam.equals("classroom_function_picture_to_screen")) {
            Intent intent = new Intent(mContext, CameraActivity.class);
            // Tablets get the landscape camera activity in place of the default one.
            if (TeacherApplication.isTablet()) {
                intent = new Intent(mContext, CameraLandscapeActivity.class);
            }
            // NEW_TASK is required because startActivity is called on the application context, not
            // on an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isInClass",isInClass);
            mContext.startActivity(intent);
        } else if (mParam.equals("classroom_function_file_upload")) {
            GroupHelper.onFloatingViewAction(mContext);
        } else if (mParam.equals("classroom_function_screen_sync")) {
            // MediaProjection, which screen capture relies on, exists only from Android 5.0, so
            // older systems get a short toast and no activity.
            if (!ZZAndroidInfoUil.isAndroid5()) {
                ToastUtil.showShort(mContext, "系统版本低于5.0，该功能无法使用");
                return;
            }
            Intent intent = new Intent(mContext, MirrorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            // Clears Glide's in-memory image cache after the mirror screen is launched.
            Glide.get(TeacherApplication.getTeacherApplication()).clearMemory();
        }
    }

    public static void showSelectScreenListDialog(Context context, String mParam) {
        mContext = context.getApplicationContext();
        // The chosen function key travels as the "select_type" extra for the list activity to
        // read.
        Intent intent = new Intent(mContext,SelectScreenListActivity.class);
        intent.putExtra("select_type",mParam);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public static void showSelectScreenTipDialog(Context context, String mParam,boolean isHide) {
        mContext = context.getApplicationContext();
    }

    /**
     * Reached only while the RTSP server is running and a function other than screen sync is
     * picked.
     */
    private static void closeAirPlay(Activity ctx) {
        mContext = ctx.getApplicationContext();
        Intent intent = new Intent(mContext,CloseMirrorTipActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Unlike the start and stop messages, this request carries no userId and leaves manualStop
     * unchanged.
     */
    public static void sendRequestMirror() {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("addr", getRTSPAddr());
        dataMap.put("name", TeacherApplication.getUserInfoBean().getName());
        dataMap.put("screenId", TeacherApplication.getScreenInfoBean().screenId);

        LanServer.getInstance().sendToSubScreenMsg(SocketIoEventHelper.EVENT_MIRROR_REQUEST, dataMap);
        Logger.e(dataMap.toString());
    }

    public static void sendStartMirror() {
        // Cleared before the message is sent, so a later stop can be told apart from this start.
        manualStop = false;
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("userId", TeacherApplication.getUserInfoBean().getUserId());
        dataMap.put("addr", getRTSPAddr());
        dataMap.put("name", TeacherApplication.getUserInfoBean().getName());
        dataMap.put("screenId", TeacherApplication.getScreenInfoBean().screenId);

        LanServer.getInstance().sendToSubScreenMsg(SocketIoEventHelper.EVENT_MIRROR_START, dataMap);
        Logger.e("++++++++++++++++++++++++++++++++++++++++++++++++++++++++sendStartMirror: " + dataMap.toString());
    }

    public static void stopMirrorServer() {
        // Set before anything is sent or stopped; the stop message has the same fields as the
        // start message.
        manualStop = true;
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("userId", TeacherApplication.getUserInfoBean().getUserId());
        dataMap.put("addr", getRTSPAddr());
        dataMap.put("name", TeacherApplication.getUserInfoBean().getName());
        dataMap.put("screenId", TeacherApplication.getScreenInfoBean().screenId);

        LanServer.getInstance().sendToSubScreenMsg(SocketIoEventHelper.EVENT_MIRROR_STOP, dataMap);
        Logger.e("--------------------------------------------------------stopMirrorServer: " + dataMap.toString());
        // Runs after the stop event is sent, so sub-screens are sent the stream address before the
        // server shuts down.
        TeacherApplication.stopRtspServer();
    }

    public static void clearMirrorInfoData() {
    }
}
