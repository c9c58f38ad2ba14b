/*
 * Keeps one Socket.IO connection from the teacher app to a classroom box and relays classroom
 * events over it in both directions. Every outgoing message is a JSON envelope with ws_event,
 * ws_group, emitType and usually ws_data, emitted under the single event name "socket.io", so the
 * server routes it by group and emit type. getInstance builds the singleton and its constructor
 * connects at once. On each successful connect the class re-registers its listeners and queues
 * group-join messages 200 ms later on mHandler. Incoming listeners parse payloads with Gson,
 * fastjson or org.json, update many public static flags that the rest of the app reads, and post
 * RxManager events for the UI. endClass detaches the recorded listeners and closes the socket.
 */
package net.torromex.smartclass.teacher.net.lannet;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quamenix.info.libraryapi.RxEvent.RxManager;
import com.quamenix.info.libraryapi.net.bean.ClassRoomBean;
import com.quamenix.info.libraryapi.net.bean.UserInfoBean;
import com.welsania.libraryutils.ZZAndroidInfoUil;
import com.welsania.libraryutils.logger.Logger;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.classcontrol.CommentsEditActivity;
import net.torromex.smartclass.teacher.classcontrol.command.CommandEvent;
import net.torromex.smartclass.teacher.common.ApplyMirrorActivity;
import net.torromex.smartclass.teacher.entity.CompetitiveInfo;
import net.torromex.smartclass.teacher.main.MainActivity;
import net.torromex.smartclass.teacher.main.MainFragmentActivity;
import net.torromex.smartclass.teacher.net.SSLSocketClient;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCourseware;
import net.torromex.smartclass.teacher.net.bean.StudentInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ApplyMirrorInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ApplyMirrorReplyInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlApplicationScreen;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlRecord;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlRecordInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.GroupListInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ScreenListInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ViceInfo;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.GroupHelper;
import net.torromex.smartclass.teacher.utils.RecordHelper;
import net.torromex.smartclass.teacher.utils.SPUtil;
import net.torromex.smartclass.teacher.utils.StringUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 局域网通信服务
 */

public class LanServer {
    /**
     * Event-name strings. In this class they serve as ws_event values in outgoing envelopes and as
     * socket event names registered through receiveTeacherMessages.
     */
    public static final String EVENT_CLOSE_ALL_PPWINDOW = "close_all_popup_window";
    public static final String EVENT_SCREEN_LIST = "screen_list";
    public static final String EVENT_JUMP_RESOURCE = "jump_resource";
    public static final String EVENT_SWITCH_SYNCHROMOUS = "switch_synchronous";
    public static final String EVENT_COURSE_WAVE = "courseWave";
    public static final String EVENT_PPT_ANIMATION = "pptAnimation";
    public static final String EVENT_COURSE_PPT_MODE = "coursePPTMode";
    public static final String EVENT_CHANGE_PPT_MODEL = "changePPTModel";
    public static final String EVENT_ENABLE_ATTEND = "class_enable_attend";
    public static final String EVENT_END_TASK = "end_task";
    public static final String EVENT_VIDEO_FULLSCREEN = "ppt_video_fullscreen";
    public static final String EVENT_PPT_MODE = "pptMode";
    public static final String EVENT_SWITCH_AUTO_SCENE = "switch_auto_scene";

    public static final String EVENT_OPEN_LINK = "open_link";

    /**
     * Unlike the final constants above, this and the following names are mutable statics, so any
     * code can reassign them at runtime.
     */
    public static String EVENT_CUSTOM_ACTION = "custom_action";

    public static String EVENT_EXAM_MODULE = "question_bank";
    public static String EVENT_EXAM_PUSH = "push";//推题
    public static String EVENT_EXAM_QUESTION = "question";//推送题目
    public static String EVENT_EXAM_ANSWER = "answer";//提交答题结果
    public static String EVENT_EXAM_COUNT = "count";//答题情况统计
    public static String EVENT_EXAM_DISCUSS = "discuss";//.推送讨论
    public static String EVENT_EXAM_END = "end";//结束讨论
    public static String EVENT_EXAM_CLOSE = "close";//关闭推题
    public static String EVENT_EXAM_BINGO = "bingo";//抢答
    public static String EVENT_EXAM_RESULT = "result";//抢答结果
    public static String EVENT_EXAM_SHOW_SUBJECTIVE_RESULT = "show_subjective_result";//展示主观题结果

    /**
     * EVENT_START_CLASS is one of the few events that the map overload of sendMsgToTeacher lets
     * through while isInClass is still false.
     */
    public static String EVENT_END_CLASS = "end_class";
    public static String EVENT_START_CLASS = "start_class";
    public static String EVENT_EXIT_CLASS = "exit_class";

    /**
     * EVENT_SHOW_QR_CODE and EVENT_SCALE_QR_CODE are the other events that pass the isInClass
     * filter in sendMsgToTeacher, so QR codes can be shown before class starts.
     */
    public static String EVENT_SHOW_QR_CODE = "show_qr_code";


    public static String EVENT_APPLY_SCREEN = "apply_screen";
    public static String EVENT_SHOW_SCREEN = "show_screen";
    public static String EVENT_CLOSE_SCREEN = "close_screen";

    public static String EVENT_ANNOTATE = "annotate";
    public static String EVENT_ENTER_ANNOTATE = "enter_annotate";
    public static String EVENT_EXIT_ANNOTATE = "exit_annotate";

    public static String EVENT_PUSH_TASK = "push_task";
    public static String EVENT_PAGE_TAP = "page_tap";

    public static String EVENT_SHOW_QUESTION = "show_question";
    public static String EVENT_SHOW_ANSWER = "show_answer";
    public static String EVENT_SHOW_RESULT = "show_result";

    public static String EVENT_START_EXTRACT = "start_extract";
    public static String EVENT_RESULT_EXTRACT = "result_extract";
    public static String EVENT_CLOSE_EXTRACT = "close_extract";

    public static String EVENT_COURSE_PLAY = "course_play";
    public static String EVENT_COURSE_SEEK = "course_seek";
    public static String EVENT_COURSE_VOLUME = "course_volume";
    public static String EVENT_COURSE_PLAY_TIME = "course_play_time";

    public static String EVENT_RECORD_CLASS = "record_class";
    /**
     * Reset to true by endClass and set to false whenever a record_class event arrives.
     */
    public static boolean isShowRecordTips = true;
    public static String EVENT_RECORD_CLASS_LIST = "record_class_list";
    public static String EVENT_UNDERSTAND_SIGN = "understand_sign";
    public static String EVENT_SUBMIT_RESULT = "submit_result";

    public static String EVENT_APPLICATION_SCREEN = "application_screen";
    public static String EVENT_SCALE_QR_CODE = "scale_qr_code";
    public static String EVENT_SWITCH_SECONDARY_SCREEN = "switch_secondary_screen";
    //副屏

    public static String VICE_INFO = "vice_info";
    public static String VICE_MAIN_SCREEN_MODE_SWITCH = "vice_main_screen_mode_switch";
    public static String VICE_MAIN_SCREEN_SWITCH = "vice_main_screen_switch";
    public static String VICE_SCREENS_SWITCH = "vice_screens_switch";
    public static String VICE_MAIN_BROADCAST_SWITCH = "vice_main_broadcast_switch";


    //弹幕
    public static String EVENT_SWITCH_BARRAGE = "switch_barrage";
    public static String EVENT_COMPARE_SCREEN = "compare_screen";
    public static String EVENT_BARRAGE_MESSAGE = "barrage_message";
    public static String EVENT_ADD_HISTORY_SCREENLIST = "add_history_screenlist";

    public static String EVENT_ANNOTATE_PERMISSION_CHANGE = "annotate_permission_change";
    public static String EVENT_ANNOTATE_INFO = "annotate_info";


    public static String EVENT_APPLY_SHOOT_SCREEN = "apply_shoot_screen";  //申请手机投屏
    public static String EVENT_AGREE_SHOOT_SCREEN = "agree_shoot_screen";  //同意手机投屏
    public static String EVENT_CLOSE_SHOOT_SCREEN = "close_shoot_screen";  //关闭手机投屏（单个成员）

    public static String EVENT_SUBJECTIVE_ANSWER = "subjective_answer"; //主观题提交
    public static String EVENT_SUBJECTIVE_ANSWER_SHOW = "subjective_answer_show"; //主观题提交展示

    public static String EVENT_MESSAGE_ERROR = "message_error";
    public static String EVENT_JOIN_GROP_DONE = "join_group_done";
    public static String EVENT_JOIN_BOX_GROUP_DONE = "join_box_group_done";
    public static String EVENT_SUBJECTIVE_RANDOW = "subjective_answer_random";//主观题的随机选人
    public static String EVENT_COPY_VICE = "copy_vice";
    public static String EVENT_ASSIGN_GROUP = "assign_group";//向音箱推送分组信息

    public static String EVENT_OFFCLASS_ERROR_MESSAGE = "offclass_error_message";
    /**
     * Prefix for box groups. sendMsgToBoxGroup and sendMsgJoinBoxGroup build the group as this
     * prefix plus RainBoxId, so RainBoxId "12" gives "vice_12". The sendTo*Msg methods write the
     * same literal "vice_" but use the boxId from the box info.
     */
    public static final String viceGroupId = "vice_";//副屏分组的前缀
    /**
     * The singleton. getInstance replaces it whenever isReCreate is true.
     */
    private static LanServer lanServer;

    /**
     * While true, the next getInstance call closes the current connection and builds a new
     * instance. It only becomes false after a build made with a non-empty SOCKET_URL, so the app
     * keeps rebuilding until an address is known.
     */
    public static boolean isReCreate = true;

    public static boolean isShowBackstageToast = true;

    public static boolean isOpenPptMarkMode = false;    //PPT 是否开启标注模式

    public static boolean isJoinInit = true;
    public static boolean isCourseInit = true;
    /**
     * analysisGropInfo sets this to true when the synced store carries a pptMode key and to false
     * when it does not.
     */
    public static boolean isSupportEventReply = true; //是否支持所有事件回复
    public static boolean isFirstStartApp = false;

    public static boolean isDebug = false;
    /**
     * Box address, filled from the box info when empty and normalized by connectSocket and
     * joinGroup to end with "/socket". LAST_SOCKET_URL holds the address used by the most recent
     * connectSocket, and joinGroup compares the two to decide whether to reconnect.
     */
    public static String SOCKET_URL = "";
    public static String LAST_SOCKET_URL = "";

    /**
     * mSchoolId and mSnapshotId together name the class rooms. School 7 and snapshot 42 give
     * "7_teacherRoom_42" in sendRspMsg and sendToTeacherMsg, or "7_studentRoom_42" in the string
     * overload of sendToTeacherMsg.
     */
    public static long mSchoolId = -1;
    public static String viceId = "";
    public static String viceName = "";
    public static String RainBoxId = "";

    /**
     * -1 means no current class. getClientId returns null unless this is positive, and endClass
     * sets it back to -1 after posting the old value.
     */
    public static long mSnapshotId = -1;

    public static ClassRoomBean mClassRoomBean;
    public static String mQrcodeStr;
    public static List<StudentInfo> mStudentInfoList;

    /**
     * Group used by sendMsgToTeacher, sendMsgToTeacherDirect and the join message.
     * sendMsgJoinGroup emits nothing while it is empty. sendRspMsg and the map overload of
     * sendToTeacherMsg overwrite it.
     */
    public static String mGroup = "";

    public static String mQRresult = "";
    public static String mCode = "";
    /**
     * Gates the map overload of sendMsgToTeacher and checkStartClass. analysisGropInfo sets it
     * from store status == "class", and endClass clears it.
     */
    public static boolean isInClass = false;
    public static String imageURL = "";
    public static boolean isCourseSynch = true;
    public static boolean barrageMessageOpen = true; // 弹幕开关
    public static boolean haveSecondaryScreen = false;                           //小屏是否可以展示
    public static boolean isOpenSecondaryScreen = true;
    public static boolean isOpenMainScreen = true;
    public static boolean isMainScreenBroadcast = false;
    public static boolean haveAutoSceneMessageOpen = false;                      // 自动任务开关
    /**
     * Overwritten from vice_screen_mode whenever a vice_info event or a successful vice join
     * result carries vice info.
     */
    public static int viceScreenMode = 2;

    // 自动任务
    public static long sceneId = -1;
    public static boolean sceneExe = false;
    public static boolean autoSceneMessageOpen = true; // 自动任务开关

    // 听课记录
    public static boolean hasRecord = false;
    // 副组信息
    public static List<ScreenInfo> mScreenInfoList = new ArrayList<>();
    public static List<ScreenInfo> mScreenInfoList2 = new ArrayList<>();
    public static boolean isOpenMainScreenMirror = true;
    public static boolean isOpenViceScreenMirror = true;

    public static Configuration configuration;

    /**
     * Reset to PPT_MODE on every joinGroup call. analysisGropInfo then takes the store's pptMode,
     * or falls back to IMAGE_MODE when the key is absent.
     */
    public static String pcPptMode = JWTeacherCourseware.PPT_MODE;
    public static boolean isSupportSupervisionTeaching = true; //是否自动记录听课

    private Context mContext;
    private Socket socket;

    public static String mainScreenId = "main_screen";

    /**
     * Default 16/9, about 1.778, overwritten by a non-empty mainScreenRatio in the synced store.
     */
    public static float mainScreenRatio = 16f / 9f;
    /**
     * Raw "store" string of the most recent join_group_done payload, kept even when it turns out
     * empty.
     */
    public String synchroInfo;
    /**
     * Set back to "ready" by clean. analysisGropInfo overwrites it from the store's status.
     */
    public static String classInitStatus = "ready";
    public static boolean isShowCode = false;
    /**
     * Local clock minus the server "time" in milliseconds. A local 1000500 against a server
     * 1000000 gives 500.
     */
    public static double time_difference = 0;

    public static String teacherName; //教师的名字

    /**
     * Instance field initializers run before this body, including the listeners and mHandler
     * declared further down, so connectSocket can already register them. new Handler() binds to
     * the calling thread's Looper, so the instance must be built on a thread that has one.
     */
    public LanServer() {
        connectSocket();
    }

    /**
     * 获取实例
     */
    public synchronized static LanServer getInstance() {

        if (TextUtils.isEmpty(SOCKET_URL) && TeacherApplication.getBoxInfoBean() != null) {
            SOCKET_URL = TeacherApplication.getBoxInfoBean().socketIOAddress;
        }
        if (isReCreate || lanServer == null) {
            // Closes the previous instance's socket before a new one opens its own connection.
            clean();
            if (TextUtils.isEmpty(SOCKET_URL)) {
                isReCreate = true;
            } else {
                isReCreate = false;
            }
            lanServer = new LanServer();
        }
        return lanServer;
    }

    /**
     * 关闭连接
     */
    public static void clean() {
        // Disconnects and closes the current instance's socket and drops the singleton.
        // classInitStatus is reset even when no instance exists.
        if (lanServer != null) {
            Socket lSocket = lanServer.getSocket();
            if (lSocket != null) {
                lSocket.disconnect();
                lSocket.close();
            }
            lanServer = null;
        }

        classInitStatus = "ready";
    }

    public Socket getSocket() {
        return socket;
    }

    /***
     * 连接
     */
    private void connectSocket() {
        try {
            // When connectSocket runs again on the same instance, the old socket is shut down
            // first so that two connections are not left open.
            if (socket != null) {
                socket.disconnect();
                socket.close();
            }
            IO.Options options = new IO.Options();
            // The server serves Socket.IO under this path instead of the library's default path.
            options.path = "/socket/socket.io";

            if (TextUtils.isEmpty(SOCKET_URL) && TeacherApplication.getBoxInfoBean() != null) {
                SOCKET_URL = TeacherApplication.getBoxInfoBean().socketIOAddress;
            }
            if (!TextUtils.isEmpty(SOCKET_URL) && !SOCKET_URL.endsWith("/socket")) {
                SOCKET_URL = SOCKET_URL + "/socket";
            }
            LAST_SOCKET_URL = SOCKET_URL;
            // TLS is chosen by a substring test. Any address containing "https" or "wss" gets an
            // OkHttp client built from SSLSocketClient's hostname verifier, socket factory and
            // trust manager.
            if (SOCKET_URL.contains("https") || SOCKET_URL.contains("wss")) {
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                        .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.myX509TrustManager)
                        .build();
                // These IO setters change process-wide defaults, so the client also applies to
                // sockets created later. It is additionally set on these options for this socket.
                IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
                IO.setDefaultOkHttpCallFactory(okHttpClient);
                // set as an option
                options.secure = true;
                options.callFactory = okHttpClient;
                options.webSocketFactory = okHttpClient;
            }

            socket = IO.socket(SOCKET_URL, options);

            // A fresh socket has joined no group, so both flags are cleared and the delayed join
            // senders will emit again.
            joinGroup = false;
            joinBoxGroup = false;

            // Timeout and error share one handler. "connect" is what triggers the group joins and
            // listener registration.
            socket.on("connect_timeout", onConnectError)
                    .on("connect_error", onConnectError)
                    .on("disconnect", onDisConnect)
                    .on("reconnect", onReConnect)
                    .on("connect", onConnectSuccess);
            // Connection is asynchronous. Success arrives later through onConnectSuccess.
            socket.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * socket连接状态
     */
    public boolean isSocketConnect() {
        // Reports false when no socket has been created yet.
        return socket != null ? socket.connected() : false;
    }

    /**
     * 客户端id
     */
    public static String getClientId() {
        // Builds "android_t_" + version + "release_" + originId + "_" + snapshot, with no
        // separator before "release". Version "2.1", origin 5 and snapshot 42 give
        // "android_t_2.1release_5_42". It returns null when there is no positive snapshot id or no
        // logged-in user.
        String clientId = null;

        UserInfoBean userInfoBean = TeacherApplication.getUserInfoBean();

        String versionName = ZZAndroidInfoUil.getVersionName(TeacherApplication.getTeacherApplication());
        if (mSnapshotId > 0 && userInfoBean != null) {
            clientId = "android_t_" + versionName + "release_" + userInfoBean.getOriginId() + "_" + mSnapshotId;
        }
        return clientId;
    }

    /**
     * 设备信息
     */
    public static String getDeviceInfo() {
        // Comma-separated labelled fields. A missing cached display metric is concatenated as the
        // text "null".
        return "操作系统:" + ZZAndroidInfoUil.getDeviceName() +
                ",固件:" + ZZAndroidInfoUil.getSystemVersion() +
                ",设备商:" + ZZAndroidInfoUil.getDeviceBrand() +
                ",IMEI:" + ZZAndroidInfoUil.getIMEI(TeacherApplication.getTeacherApplication()) +
                ",屏幕分辨率:" + CacheUtils.getInstance().getACache().getAsString("common_display_metrics") +
                ",客户端版本号:" + ZZAndroidInfoUil.getVersionName(TeacherApplication.getTeacherApplication()) +
                ",客户端版本CODE:" + ZZAndroidInfoUil.getVersionCode(TeacherApplication.getTeacherApplication());
    }

    /***
     *发送消息给音箱
     */
    public void sendMsgToTeacher(final String event, final Map<String, ?> dataMap) {
        // Outside a class, only the start-class and QR-code events get through. Everything else is
        // silently dropped until isInClass is true.
        if (isInClass
                || EVENT_START_CLASS.equals(event)
                || EVENT_SCALE_QR_CODE.equals(event)
                || EVENT_SHOW_QR_CODE.equals(event)) {
            sendMsgToTeacherDirect(event, dataMap);
        }
    }

    /***
     *发送消息给音箱(不做任何过滤)
     */
    public void sendMsgToTeacherDirect(String event, final Map<String, ?> dataMap) {
        // Copies each map entry into ws_data. A null map omits ws_data entirely, yet the debug
        // line still prints the empty jsondata as "{}".
        try {
            JSONObject json = new JSONObject();
            json.put("ws_event", event);
            json.put("ws_group", mGroup);
            json.put("emitType", "emit_group");
            JSONObject jsondata = new JSONObject();
            if (dataMap != null) {
                for (String key : dataMap.keySet()) {
                    jsondata.put(key, dataMap.get(key));
                }
                json.put("ws_data", jsondata);
            }

            // Every outgoing envelope in this class is emitted under the single event name
            // "socket.io". Delivery depends on ws_group and emitType.
            socket.emit("socket.io", json);

            if (isDebug) {
                mRxManager.post("event_debug_message", "发送：" + event + " :  " + jsondata.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     *发送jsonstring消息给音箱
     */
    public void sendMsgToTeacher(String event, String datajson) {

        // Unlike the map overload, this one applies no isInClass filter. datajson must parse as a
        // JSON object, otherwise the JSONException is caught and nothing is emitted. In debug
        // logs, strings longer than 201 characters are cut to their first 200, while a
        // 201-character string stays whole.
        try {
            JSONObject json = new JSONObject();
            json.put("ws_event", event);
            json.put("ws_group", mGroup);
            json.put("emitType", "emit_group");
            json.put("ws_data", new JSONObject(datajson));
            socket.emit("socket.io", json);
            if (isDebug) {
                String msg = datajson.toString();
                if (msg.length() > 201) {
                    msg = msg.substring(0, 200);
                }
                mRxManager.post("event_debug_message", "发送：" + event + " :  " + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Addresses the box group "vice_" + RainBoxId with emitType emit_vice, and applies no
     * isInClass filter.
     */
    public void sendMsgToBoxGroup(String event, final Map<String, ?> dataMap) {
        try {
            JSONObject json = new JSONObject();
            json.put("ws_event", event);
            json.put("ws_group", viceGroupId + RainBoxId);
            json.put("emitType", "emit_vice");
            JSONObject jsondata = new JSONObject();
            if (dataMap != null) {
                for (String key : dataMap.keySet()) {
                    jsondata.put(key, dataMap.get(key));
                }
                json.put("ws_data", jsondata);
            }

            socket.emit("socket.io", json);

            if (isDebug) {
                mRxManager.post("event_debug_message", "发送：" + event + " :  " + jsondata.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs 200 ms later on mHandler. It emits only if the box group is not yet joined and the
     * socket is connected at that moment. The flag keeps repeat calls from emitting twice per
     * connection, and connectSocket and onReConnect clear it.
     */
    private void sendMsgJoinBoxGroup() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!joinBoxGroup && socket.connected()) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("ws_event", "");
                        json.put("ws_group", viceGroupId + RainBoxId);
                        json.put("emitType", "join_box_group");
                        socket.emit("socket.io", json);
                        joinBoxGroup = true;
                        if (isDebug) {
                            mRxManager.post("event_debug_message", "发送：加组 :  " + json.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        joinBoxGroup = false;
                    }
                }
            }
        }, 200);
    }

    private void sendMsgJoinGroup() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If mGroup is still empty when this runs, nothing is sent and joinGroup stays
                // false, so a later call, such as the next connect, tries again.
                if (!joinGroup && !StringUtil.isEmpty(mGroup) && socket.connected()) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("ws_event", "");
                        json.put("ws_group", mGroup);
                        //发送加组，ws_data中带上客户端信息
                        JSONObject jsonData = new JSONObject();
                        // The join message carries client identity in ws_data. clientId is null
                        // when no class snapshot is set.
                        jsonData.put("clientId", getClientId());
                        jsonData.put("userType", "1");//客户端类型:1：教师端
                        jsonData.put("deviceType", "授课助手APP安卓端");//设备类型
                        jsonData.put("deviceInfo", getDeviceInfo());//设备信息
                        jsonData.put("userName", TeacherApplication.getUserInfoBean().getName());//用户名
                        jsonData.put("userId", TeacherApplication.getUserInfoBean().getOriginId());//用户id
                        json.put("ws_data", jsonData);
                        json.put("emitType", "join_group");
                        socket.emit("socket.io", json);
                        joinGroup = true;
                        if (isDebug) {
                            mRxManager.post("event_debug_message", "发送：加组 :  " + json.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        joinGroup = false;
                    }
                }
            }
        }, 200);
    }

    /**
     * Empty or null group lists are ignored. Otherwise the list is sent as JSON through the
     * unfiltered string overload, saved locally through GroupHelper and announced on the bus,
     * matching what handleGroupMsg does for incoming lists.
     */
    public void sendAssigngroupInfo(GroupListInfo groupListInfo) {
        if (groupListInfo == null || groupListInfo.group == null || groupListInfo.group.size() <= 0)
            return;
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        String jsonString = gson.toJson(groupListInfo);
        sendMsgToTeacher(EVENT_ASSIGN_GROUP, jsonString);
        //保存小组信息
        GroupHelper.assignGroup(groupListInfo);
        mRxManager.post("event_assign_group", groupListInfo);
    }

    /**
     * 加入组播
     */
    public void joinGroup(Context ctx) {
        // Stores the context that later toasts use. This method runs both from callers and from
        // onConnectSuccess after each connect.
        this.mContext = ctx;
        pcPptMode = JWTeacherCourseware.PPT_MODE;
        if (TextUtils.isEmpty(SOCKET_URL) && TeacherApplication.getBoxInfoBean() != null) {
            SOCKET_URL = TeacherApplication.getBoxInfoBean().socketIOAddress;
        }
        if (!TextUtils.isEmpty(SOCKET_URL) && !SOCKET_URL.endsWith("/socket")) {
            SOCKET_URL = SOCKET_URL + "/socket";
        }
        //每次加入房间清空
        SocketIoRspListener.eventInfoList.clear();
        // Reconnects when the socket is down or the normalized address differs from the one last
        // connected. For example, LAST "a/socket" and current "b/socket" forces connectSocket.
        if (!isSocketConnect() ||
                (!TextUtils.isEmpty(SOCKET_URL) && (TextUtils.isEmpty(LAST_SOCKET_URL) || !SOCKET_URL.equals(LAST_SOCKET_URL)))) {
            connectSocket();
        }

        // receiveTeacherMessages removes and re-adds each listener, so the repeated joinGroup
        // calls made on every connect do not stack duplicate handlers.
        receiveTeacherMessages(EVENT_END_CLASS, endclassListener);
        receiveTeacherMessages(EVENT_RECORD_CLASS, recordListener);
        receiveTeacherMessages(EVENT_RECORD_CLASS_LIST, recordListListener);
        // The error toast listener is only registered in debug mode.
        if (LanServer.isDebug) {
            receiveTeacherMessages(EVENT_MESSAGE_ERROR, errorListener);
        }
        receiveTeacherMessages(EVENT_JOIN_GROP_DONE, gropDoneListener);
        receiveTeacherMessages(EVENT_JOIN_BOX_GROUP_DONE, boxGroupDoneListener);
        receiveTeacherMessages(EVENT_SCREEN_LIST, screenListener);
        receiveTeacherMessages(EVENT_CLOSE_ALL_PPWINDOW, closeAllWinListener);
        receiveTeacherMessages(EVENT_ASSIGN_GROUP, assignGroupListener);
        // "vice_info" is also registered in joinViceListGroup. The off-then-on registration keeps
        // a single copy.
        receiveTeacherMessages("vice_info", viceInfoListener);
        receiveTeacherMessages(EVENT_OFFCLASS_ERROR_MESSAGE, offclassErrorListener);

        receiveTeacherMessages(SocketIoEventHelper.EVENT_APPLY_MIRROR, applyMirrorListener);
        receiveTeacherMessages(SocketIoEventHelper.EVENT_APPLY_MIRROR_REPLY, applyMirrorReplyListener);
        receiveTeacherMessages(SocketIoEventHelper.EVENT_APPLY_MIRROR_CANCEL, applyMirrorCancelListener);


        receiveTeacherMessages("teacher_rush_answer_begin", rushAnswerBeginListener);
        receiveTeacherMessages("teacher_rush_answer_result", rushAnswerResultListener);
        receiveTeacherMessages("teacher_rush_answer_close", rushAnswerStopListener);

        // Both joins are queued for 200 ms later and only emit if the socket is connected by then.
        // Otherwise the next onConnectSuccess queues them again.
        sendMsgJoinGroup();
        sendMsgJoinBoxGroup();
    }

    /**
     * Bound to the Looper of the thread that constructed this instance. All delayed joins and
     * posted toasts run there.
     */
    public Handler mHandler = new Handler();
    private RxManager mRxManager = new RxManager();


    /**
     * Per-connection join flags. Only the delayed join runnables set them, and connectSocket and
     * onReConnect clear them.
     */
    private boolean joinGroup = false;
    private boolean joinBoxGroup = false;

    /**
     * 下课，之后不接受课堂信息
     */
    public void endClass() {

        // The ending snapshot id is captured and posted before mSnapshotId is cleared, so
        // subscribers still receive the id of the class that ended.
        long endnapshotId = mSnapshotId;
        mRxManager.post("event_end_class", endnapshotId);
        mSnapshotId = -1;
        mQrcodeStr = "";
        isShowRecordTips = true;
        isInClass = false;
        // Detaches the one listener recorded per event name. The singleton itself survives, and
        // because the socket is closed, the next joinGroup sees isSocketConnect false and
        // reconnects.
        Iterator<Map.Entry<String, Emitter.Listener>> iter = listenerMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Emitter.Listener> entry = iter.next();
            String event = entry.getKey();
            Emitter.Listener listener = entry.getValue();
            socket.off(event, listener);
        }
        socket.disconnect();

        socket.close();

        // Persisted class keys are overwritten with empty strings rather than removed.
        SPUtil.getInstance().put("token", "");
        SPUtil.getInstance().put("group", "");
        SPUtil.getInstance().put("isRecord", "");
        SPUtil.getInstance().put("snapshotId", "");
        SPUtil.getInstance().put("uploadUrl", "");
    }

    /**
     * 接收学生端返回信息
     */
    public void receiveTeacherMessages(String event, Emitter.Listener listener) {
        // The map keeps the first listener seen for each event name. A different listener later
        // registered for the same name is attached to the socket but not recorded, so endClass
        // only detaches the recorded one.
        if (!listenerMap.containsKey(event)) {
            listenerMap.put(event, listener);
        }
        // Removing the same listener first means calling this twice leaves exactly one
        // registration.
        socket.off(event, listener);
        socket.on(event, listener);
    }

    /**
     * 接收教师端返回信息Off
     */
    public void receiveTeacherOff(String event, Emitter.Listener listener) {
        // Drops the recorded entry and detaches the given listener from the socket.
        if (listenerMap.containsKey(event)) {
            listenerMap.remove(event);
        }
        socket.off(event, listener);
    }

    /**
     * 检查是否已上课，未上课时提示
     */
    public boolean checkStartClass() {
        // Shows the toast on mContext, which is the context last passed to joinGroup, and returns
        // false while no class is running.
        if (!isInClass) {
            ToastUtil.showShort(mContext, "未开始上课，功能暂时无法使用");
            return false;
        }
        return true;
    }

    /**
     * 调试模式下输出接收到的消息
     */
    public void showReceiveMsglog(String event, String msg) {
        // Only annotate payloads are shortened, to 200 characters when longer than 201. Other
        // events are logged in full.
        if (isDebug) {
            String subMsg = msg;
            if (event.equals(EVENT_ANNOTATE) && subMsg.length() > 201) {
                subMsg = subMsg.substring(0, 200);
            }
            mRxManager.post("event_debug_message", "接收：" + event + " :  " + subMsg);
        }
    }

    /**
     * Connection callbacks run on the Socket.IO client's event thread. State 0 is posted on error,
     * disconnect and reconnect, and state 1 on connect.
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mRxManager.post("event_connect_state", 0);
            if (isDebug) {
                mRxManager.post("event_debug_message", SOCKET_URL + "  SOCKET 连接错误");
            }
        }
    };
    private Emitter.Listener onDisConnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mRxManager.post("event_connect_state", 0);
            if (isDebug) {
                mRxManager.post("event_debug_message", SOCKET_URL + "  SOCKET 断开连接");
            }
        }
    };
    /**
     * Clearing both join flags lets the delayed join runnables emit again on the connection that
     * follows.
     */
    private Emitter.Listener onReConnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            joinGroup = false;
            joinBoxGroup = false;
            mRxManager.post("event_connect_state", 0);
            if (isDebug) {
                mRxManager.post("event_debug_message", SOCKET_URL + "  SOCKET 重新连接");
            }
        }
    };
    /**
     * On each connect it queues a group join, re-registers the main and vice listeners through
     * joinGroup and joinViceListGroup, and queues joins again. The joinGroup flag limits the group
     * join to one emit. sendMsgJoinViceGroup keeps no flag, so this call and the one inside
     * joinViceListGroup each emit a vice join if the socket is still connected after 200 ms.
     */
    private Emitter.Listener onConnectSuccess = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mRxManager.post("event_connect_state", 1);
            if (!joinGroup) {
                sendMsgJoinGroup();
            }
            // 加入小屏启动
            sendMsgJoinViceGroup();
            joinGroup(mContext);
            // 加入小屏启动
            joinViceListGroup(mContext);
            if (isDebug) {
                mRxManager.post("event_debug_message", SOCKET_URL + "  SOCKET 连接成功");
            }
        }
    };

    /**
     * 抢答开始
     */
    private Emitter.Listener rushAnswerBeginListener = new SocketIoRspListener("teacher_rush_answer_begin") {
        // callBack receives the payload as a string. Messages carrying a non-empty snapshotId for
        // another class are dropped, while missing or empty ids pass. With mSnapshotId 42, "42" is
        // posted and "41" is ignored.
        @Override
        public void callBack(final String args) {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            CompetitiveInfo info = gson.fromJson(args, CompetitiveInfo.class);

            Context mContext;

            if (TeacherApplication.isTablet()) {
                mContext = MainActivity.getmContext();
            } else {
                mContext = MainFragmentActivity.getmContext();
            }

            if ((!TextUtils.isEmpty(info.snapshotId)) && (!info.snapshotId.equals("" + mSnapshotId)))
                return;

            mRxManager.post("event_competitive_start", info);
        }
    };
    /**
     * 抢答结果
     */
    private Emitter.Listener rushAnswerResultListener = new SocketIoRspListener("teacher_rush_answer_result") {
        // Same snapshot filter as the begin listener, then posts the competitive result.
        @Override
        public void callBack(final String args) {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            CompetitiveInfo info = gson.fromJson(args, CompetitiveInfo.class);

            if ((!TextUtils.isEmpty(info.snapshotId)) && (!info.snapshotId.equals("" + mSnapshotId)))
                return;

            mRxManager.post("event_competitive_result", info);
        }
    };

    /**
     * 抢答停止
     */
    private Emitter.Listener rushAnswerStopListener = new SocketIoRspListener("teacher_rush_answer_close") {
        // Same snapshot filter, then posts the close event with the parsed info.
        @Override
        public void callBack(final String args) {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            CompetitiveInfo info = gson.fromJson(args, CompetitiveInfo.class);

            if ((!TextUtils.isEmpty(info.snapshotId)) && (!info.snapshotId.equals("" + mSnapshotId)))
                return;

            mRxManager.post("event_competitive_close", info);
        }
    };

    /**
     * 下课
     */
    private Emitter.Listener endclassListener = new SocketIoRspListener(EVENT_END_CLASS) {
        // A remote end_class runs the same teardown as a local endClass, including closing this
        // socket.
        @Override
        public void callBack(final String args) {
            showReceiveMsglog(EVENT_END_CLASS, args);
            endClass();
        }
    };

    /**
     * A plain listener, so the first argument's string form is parsed directly and reposted under
     * the same event name.
     */
    private Emitter.Listener applyMirrorReplyListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ApplyMirrorReplyInfo info = gson.fromJson(args[0].toString(), ApplyMirrorReplyInfo.class);
            mRxManager.post(SocketIoEventHelper.EVENT_APPLY_MIRROR_REPLY, info);
        }
    };

    /**
     * 开启/关闭录制
     */
    private Emitter.Listener recordListener = new SocketIoRspListener(EVENT_RECORD_CLASS) {
        // Hides the recording tips, takes state from the payload, stores it in RecordHelper, and
        // notifies subscribers with payload "state".
        @Override
        public void callBack(final String args) {
            isShowRecordTips = false;
            showReceiveMsglog(EVENT_RECORD_CLASS, args);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlRecordInfo info = gson.fromJson(args, ControlRecordInfo.class);
            RecordHelper.getInstance().setRecordState(info.state);
            mRxManager.post("event_recording_change", "state");
        }
    };
    /**
     * 获取录制状态
     */
    private Emitter.Listener recordListListener = new SocketIoRspListener(EVENT_RECORD_CLASS_LIST) {
        // Replaces recordList's contents with the received array and resets the record state to 0.
        // It then posts "list" followed by "state", so subscribers see the new list before the
        // state change.
        @Override
        public void callBack(final String args) {
            showReceiveMsglog(EVENT_RECORD_CLASS_LIST, args);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            Type type = new TypeToken<ArrayList<ControlRecord>>() {
            }.getType();
            List<ControlRecord> rs = gson.fromJson(args, type);
            recordList.clear();
            recordList.addAll(rs);
            RecordHelper.getInstance().setRecordState(0);
            mRxManager.post("event_recording_change", "list");
            mRxManager.post("event_recording_change", "state");
        }
    };


    /**
     * The toast is posted to mHandler because this callback runs on the socket thread.
     */
    private Emitter.Listener errorListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            final String errorMsg = args[0].toString();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShort(mContext, errorMsg);
                }
            });
        }
    };
    /**
     * Shared recording list. This listener and analysisGropInfo both clear and refill it rather
     * than replacing the object.
     */
    public List<ControlRecord> recordList = new ArrayList<>();
    private Map<String, Emitter.Listener> listenerMap = new HashMap<>();

    /**
     * The join result carries the synced class state that analysisGropInfo applies.
     */
    private Emitter.Listener gropDoneListener = new SocketIoRspListener(EVENT_JOIN_GROP_DONE) {
        @Override
        public void callBack(final String args) {
            showReceiveMsglog(EVENT_JOIN_GROP_DONE, args);
            analysisGropInfo(args);
        }
    };

    /**
     * 加入盒子组全返回
     */
    private Emitter.Listener boxGroupDoneListener = new SocketIoRspListener(EVENT_JOIN_BOX_GROUP_DONE) {
        // The box join result carries vice screen settings and the screen list that
        // analysisBoxGropuInfo applies.
        @Override
        public void callBack(final String args) {
            showReceiveMsglog(EVENT_JOIN_BOX_GROUP_DONE, args);
            analysisBoxGropuInfo(args);
        }
    };


    /**
     * 获取屏列表
     */
    private Emitter.Listener screenListener = new Emitter.Listener() {
        // Stores the list and viceCount. A non-empty list posts a change on every message, while
        // an empty list posts only when haveSecondaryScreen flips from true to false. Two empty
        // messages in a row therefore post once at most.
        @Override
        public void call(final Object... args) {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ScreenListInfo info = gson.fromJson(args[0].toString(), ScreenListInfo.class);
            GroupHelper.setScreenInfoList(info.list);
            if (info.list != null && info.list.size() > 0) {
                GroupHelper.viceCount = info.list.size();
                haveSecondaryScreen = true;
                mRxManager.post("event_secondary_screen_change", "");
            } else {
                GroupHelper.viceCount = 0;
                if (haveSecondaryScreen) {
                    haveSecondaryScreen = false;
                    mRxManager.post("event_secondary_screen_change", "");
                }
            }
        }
    };

    /**
     * Forwards to the bus with an empty payload. The payload content is not read.
     */
    private Emitter.Listener closeAllWinListener = new SocketIoRspListener(EVENT_CLOSE_ALL_PPWINDOW) {
        @Override
        public void callBack(final String args) {
            mRxManager.post("event_close_all_ppw", "");
        }
    };

    private Emitter.Listener offclassErrorListener = new SocketIoRspListener(EVENT_OFFCLASS_ERROR_MESSAGE) {
        @Override
        public void callBack(final String args) {
            mRxManager.post("event_offclass_error_message", "");
        }
    };

    /**
     * The group is applied and announced before the log line is written.
     */
    private Emitter.Listener assignGroupListener = new SocketIoRspListener(EVENT_ASSIGN_GROUP) {
        @Override
        public void callBack(final String args) {
            handleGroupMsg(args);
            showReceiveMsglog(EVENT_ASSIGN_GROUP, args);
        }
    };

    /**
     * 申请镜屏
     */
    private Emitter.Listener applyMirrorListener = new SocketIoRspListener(SocketIoEventHelper.EVENT_APPLY_MIRROR) {
        // Only requests for the main screen open ApplyMirrorActivity, which receives the static
        // configuration's orientation and the parsed info. Requests for any other screen id are
        // logged and dropped. The context comes from the main activity that matches the tablet or
        // phone layout.
        @Override
        public void callBack(final String args) {

            showReceiveMsglog(SocketIoEventHelper.EVENT_APPLY_MIRROR, args);

            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ApplyMirrorInfo info = gson.fromJson(args, ApplyMirrorInfo.class);

            if (!info.screenId.equals(mainScreenId)) {
                Logger.e("applyMirrorListener", "如果不是申请主屏投屏，则不弹出确认框");
                return;
            }

            Context context;
            if (TeacherApplication.isTablet()) {
                context = MainActivity.getmContext();
            } else {
                context = MainFragmentActivity.getmContext();
            }
            Intent intent2 = new Intent(context, ApplyMirrorActivity.class);
            intent2.putExtra("orientation", configuration.orientation);
            intent2.putExtra("info", info);
            context.startActivity(intent2);
        }
    };


    /**
     * Reposts the parsed cancel info under the same event name so that the open confirmation can
     * react.
     */
    private Emitter.Listener applyMirrorCancelListener = new SocketIoRspListener(SocketIoEventHelper.EVENT_APPLY_MIRROR_CANCEL) {
        @Override
        public void callBack(final String args) {

            showReceiveMsglog(SocketIoEventHelper.EVENT_APPLY_MIRROR_CANCEL, args);

            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ApplyMirrorInfo info = gson.fromJson(args, ApplyMirrorInfo.class);
            mRxManager.post(SocketIoEventHelper.EVENT_APPLY_MIRROR_CANCEL, info);
        }
    };

    /**
     * Logs and forwards the raw reply string without parsing it.
     */
    private Emitter.Listener socketEventRspListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Logger.d("接收消息：" + SocketIoEventHelper.EVENT_EMIT_GROUP_RSP + " :  " + args[0].toString());
            showReceiveMsglog(SocketIoEventHelper.EVENT_EMIT_GROUP_RSP, args[0].toString());

            mRxManager.post("event_socket_rsp", args[0].toString());

        }
    };

    /**
     * Parse failures are swallowed. Because all three assignments follow the parse, a bad payload
     * leaves every flag unchanged.
     */
    private Emitter.Listener viceInfoListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            showReceiveMsglog("vice_info", args[0].toString());
            Logger.d("vice_info : " + args[0].toString());
            try {
                ViceInfo viceInfo = JSON.parseObject(args[0].toString(), new TypeReference<ViceInfo>() {
                });
                isOpenViceScreenMirror = viceInfo.vice_screens;
                isOpenMainScreenMirror = viceInfo.vice_main_screen;
                viceScreenMode = viceInfo.vice_screen_mode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Reacts only when the payload's name equals the logged-in user's name. It then stores the
     * image URL and, on mHandler, posts the annotate event and opens CommentsEditActivity as a new
     * task with snapshotContentId -1.
     */
    private Emitter.Listener offclassShowScreenListener = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            final ControlApplicationScreen info = JSON.parseObject(args[0].toString(), new TypeReference<ControlApplicationScreen>() {
            });
            showReceiveMsglog(SocketIoEventHelper.EVENT_OFFCLASS_APPLICATION_SCREEN, args[0].toString());
            if (TeacherApplication.getUserInfoBean().getName().equals(info.name)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRxManager.post("event_into_new_annotate", "");
                        Context context;
                        if (TeacherApplication.isTablet()) {
                            context = MainActivity.getmContext();
                        } else {
                            context = MainFragmentActivity.getmContext();
                        }
                        LanServer.imageURL = info.url;
                        Intent intent = new Intent(context, CommentsEditActivity.class);
                        intent.putExtra("url", info.url);
                        intent.putExtra("name", info.name);
                        intent.putExtra("isTeacher", info.isTeacher);
                        intent.putExtra("snapshotContentId", -1L);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            }

        }
    };

    /**
     * 处理班级任务组消息
     */
    private void handleGroupMsg(String json) {
        // Ignores null or empty group lists. Otherwise it stores the groups through GroupHelper
        // and posts them.
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        GroupListInfo infos = gson.fromJson(json, GroupListInfo.class);
        if (infos == null || infos.group == null || infos.group.size() <= 0)
            return;
        GroupHelper.assignGroup(infos);
        mRxManager.post("event_assign_group", infos);
    }

    /**
     * The payload's "store" field is itself a JSON string and is parsed a second time. A missing
     * store throws before anything is applied. The time difference is computed before the
     * empty-store check, so it updates even when the store is empty.
     */
    private void analysisGropInfo(String info) {
        try {
            JSONTokener jsonInfo = new JSONTokener(info);
            JSONObject jsonObject = (JSONObject) jsonInfo.nextValue();

            synchroInfo = jsonObject.getString("store");
            if (jsonObject.has("time") && !TextUtils.isEmpty(jsonObject.optString("time")))
                time_difference = System.currentTimeMillis() - jsonObject.getDouble("time");
            if (StringUtil.isEmpty(synchroInfo)) {
                return;
            }
            JSONTokener jsonParser = new JSONTokener(synchroInfo);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            // The presence of pptMode switches both the PPT mode and isSupportEventReply.
            // event_change_ppt_mode is posted only in the present case.
            if (person.has("pptMode")) {
                pcPptMode = person.optString("pptMode");
                isSupportEventReply = true;
                mRxManager.post("event_change_ppt_mode", "");
            } else {
                isSupportEventReply = false;
                pcPptMode = JWTeacherCourseware.IMAGE_MODE;
            }
            if (person.has("assignGroup")) {
                JSONObject jsonGroup = person.getJSONObject("assignGroup");
                handleGroupMsg(jsonGroup.toString());
            }
            // The jump is posted twice, once immediately and again 256 ms later on mHandler.
            if (person.has("jumpResource") && !TextUtils.isEmpty(person.optString("jumpResource"))) {
                final String res = person.getString("jumpResource");
                mRxManager.post("event_jump_resource", res);
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                mRxManager.post("event_jump_resource", res);
                            }
                        },
                        256);
            }
            // org.json getBoolean accepts true/false or their string forms. Any other value
            // throws, and the outer catch then skips every remaining key and the final base-state
            // post. The same holds for barrage and synch.
            if (person.has("code") && !TextUtils.isEmpty(person.optString("code"))) {
                isShowCode = person.getBoolean("code");
                mRxManager.post("event_show_qr_code", isShowCode);
            }
            // Any status other than "class", including "ready", leaves the app out of class.
            if (person.has("status")) {
                classInitStatus = person.getString("status");
                if (classInitStatus.equals("class")) {
                    isInClass = true;
                } else {
                    isInClass = false;
                }
            }
            if (person.has("barrage") && !TextUtils.isEmpty(person.optString("barrage"))) {

                barrageMessageOpen = person.getBoolean("barrage");
            }
            if (person.has("synch") && !TextUtils.isEmpty(person.optString("synch"))) {

                isCourseSynch = person.getBoolean("synch");
            }
            // autoScene has its own catch, so a bad value there does not abort the remaining keys.
            try {
                if (person.has("autoScene") && !TextUtils.isEmpty(person.optString("autoScene"))) {
                    autoSceneMessageOpen = person.getBoolean("autoScene");
                }
            } catch (Exception e) {
            }
            // getDouble also accepts numeric strings. A bad value is caught locally and the
            // default ratio is kept.
            if (person.has("mainScreenRatio")) {
                try {
                    if (!TextUtils.isEmpty(person.optString("mainScreenRatio"))) {
                        mainScreenRatio = (float) person.getDouble("mainScreenRatio");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (person.has("record")) {
                JSONObject recordJson = person.getJSONObject("record");
                // Empty timestamps become 0. Any parse error here is caught by the broad Exception
                // catch.
                if (recordJson.has("startTime")) {//上次开始录制的时间
                    try {
                        String st = recordJson.getString("startTime");
                        RecordHelper.getInstance().setPcLastResumeTime(TextUtils.isEmpty(st) ? 0 : Double.parseDouble(st));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // This catch covers only JSONException. A non-numeric lastTime throws
                // NumberFormatException, which is not a JSONException either, so it leaves the
                // method.
                if (recordJson.has("lastTime")) { //之前的录制时间
                    try {
                        String lt = recordJson.getString("lastTime");
                        RecordHelper.getInstance().setPcLastTimeLong(TextUtils.isEmpty(lt) ? 0 : Double.parseDouble(lt));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                if (recordJson.has("status")) {
                    try {
                        RecordHelper.getInstance().setRecordState(recordJson.getInt("status"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The list arrives as a JSON string. It is written into the singleton's recordList
                // obtained through getInstance().
                if (recordJson.has("list")) {
                    Gson gson = new GsonBuilder().create();
                    Type type = new TypeToken<ArrayList<ControlRecord>>() {
                    }.getType();
                    List<ControlRecord> rs = gson.fromJson(recordJson.getString("list"), type);
                    getInstance().recordList.clear();
                    getInstance().recordList.addAll(rs);
                }
            }
            // Reached only when every step above succeeded, so subscribers see one notification
            // per fully applied store.
            mRxManager.post("event_lanserver_base_state", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The store's info sets the main, secondary and broadcast switches. A missing info key marks
     * no secondary screen, while an empty info leaves haveSecondaryScreen unchanged. A screenList
     * makes it true only if some entry's id is not "main_screen": [main_screen, s1] gives true and
     * [main_screen] gives false.
     */
    private void analysisBoxGropuInfo(String info) {
        try {
            JSONTokener jsonInfo = new JSONTokener(info);
            String synchroInfo = ((JSONObject) jsonInfo.nextValue()).getString("store");

            if (StringUtil.isEmpty(synchroInfo)) {
                return;
            }
            JSONTokener jsonParser = new JSONTokener(synchroInfo);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            if (person.has("info")) {
                if (!TextUtils.isEmpty(person.optString("info"))) {
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    ViceInfo viceInfo = gson.fromJson(person.getString("info"), ViceInfo.class);
                    isOpenMainScreen = viceInfo.vice_main_screen;
                    isOpenSecondaryScreen = viceInfo.vice_screens;
                    isMainScreenBroadcast = viceInfo.vice_main_broadcast;
                }

            } else {
                haveSecondaryScreen = false;
            }
            if (person.has("screenList")) {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                Type type = new TypeToken<ArrayList<ScreenListInfo.ScreenInfo>>() {
                }.getType();
                List<ScreenListInfo.ScreenInfo> rs = gson.fromJson(person.getString("screenList"), type);
                haveSecondaryScreen = false;
                if (rs.size() > 0) {
                    for (ScreenListInfo.ScreenInfo item : rs) {
                        if (!"main_screen".equals(item.screenId)) {
                            // 副屏
                            haveSecondaryScreen = true;
                            break;
                        }
                    }
                }
                GroupHelper.setScreenInfoList(rs);
            }

            // Posted whenever store parsing completes, even if neither key was present.
            mRxManager.post(CommandEvent.EVENT_VICE_INFO, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * A timestamp of 0 gives an empty string. Anything else is formatted with the default locale
     * and time zone.
     */
    public static String formatData(String dataFormat, long timeStamp) {
        if (timeStamp == 0) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(dataFormat);
        return format.format(new Date(timeStamp));
    }


    /**
     * 发送事件的回复消息（事件名加上_rsp）
     */
    public void sendRspMsg(final String event, final String jsonData) {
        // Rebuilds mGroup as school + "_teacherRoom_" + snapshot on every call, overwriting its
        // previous value. The event name gets a "_rsp" suffix, so "page_tap" is sent as
        // "page_tap_rsp".
        try {
            JSONObject json = new JSONObject();
            mGroup = mSchoolId + "_teacherRoom_" + mSnapshotId;
            json.put("ws_event", event + "_rsp");
            json.put("ws_group", mGroup);
            json.put("emitType", "emit_group");
            json.put("ws_data", new JSONObject(jsonData));
            socket.emit("socket.io", json);
            if (isDebug) {
                mRxManager.post("event_debug_message", "发送：" + event + " :  " + jsonData.toString());
                Logger.d("推送消息给教师端：" + event + " :  " + jsonData.toString());
            }
            Logger.d("new_socket_io send rsp：" + event + "_rsp" + "   mGroup:" + mGroup);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     *专递消息给主屏
     */
    public void sendToTeacherMsg(String event, final Map<String, ?> dataMap) {
        // Also rebuilds mGroup, and adds the sender's name and id to the envelope. dataMap must be
        // non-null because the loop has no null check. isTeacher is put after the loop, so it
        // replaces any isTeacher entry from the map.
        try {
            JSONObject json = new JSONObject();
            mGroup = mSchoolId + "_teacherRoom_" + mSnapshotId;
            json.put("ws_event", event);
            json.put("ws_group", mGroup);
            json.put("ws_user", TeacherApplication.getUserInfoBean().getName());
            json.put("userId", TeacherApplication.getUserInfoBean().getOriginId());
            json.put("emitType", "emit_group");
            JSONObject jsondata = new JSONObject();
            for (String key : dataMap.keySet()) {
                jsondata.put(key, dataMap.get(key));
            }
            jsondata.put("isTeacher", true);
            json.put("ws_data", jsondata);

            socket.emit("socket.io", json);

            if (isDebug) {
                mRxManager.post("event_debug_message", "发送：" + event + " :  " + jsondata.toString());
                Logger.d("推送消息给教师端：" + event + " :  " + jsondata.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     *发送jsonstring消息到学生房间组
     */
    public void sendToTeacherMsg(String event, String datajson) {

        // Targets the student room, for example "7_studentRoom_42", without touching mGroup.
        // datajson must be a JSON object string or nothing is sent.
        try {
            JSONObject json = new JSONObject();
            json.put("ws_event", event);
            json.put("ws_group", mSchoolId + "_studentRoom_" + mSnapshotId);
            json.put("ws_user", TeacherApplication.getUserInfoBean().getName());
            json.put("userId", TeacherApplication.getUserInfoBean().getOriginId());
            json.put("emitType", "emit_group");
            json.put("ws_data", new JSONObject(datajson));
            socket.emit("socket.io", json);
            if (isDebug) {
                Logger.d("推送消息给教师端：" + event + " :  " + datajson.toString());
                String msg = datajson.toString();
                if (msg.length() > 201) {
                    msg = msg.substring(0, 200);
                }
                mRxManager.post("event_debug_message", "发送：" + event + " :  " + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息给音箱
     */
    public void sendToTeacherOffMsg(String event, final Map<String, String> dataMap) {

        // Sends to the box group named from the box info's boxId with emit_vice, and forces
        // isTeacher true after copying the map.
        try {
            JSONObject json = new JSONObject();
            json.put("ws_event", event);
            json.put("ws_group", "vice_" + TeacherApplication.getBoxInfoBean().boxId);
            json.put("ws_user", TeacherApplication.getUserInfoBean().getName());
            json.put("userId", TeacherApplication.getUserInfoBean().getOriginId());
            json.put("emitType", "emit_vice");
            JSONObject jsondata = new JSONObject();
            for (String key : dataMap.keySet()) {
                jsondata.put(key, dataMap.get(key));
            }
            jsondata.put("isTeacher", true);
            json.put("ws_data", jsondata);
            socket.emit("socket.io", json);

            if (isDebug) {
                mRxManager.post("event_debug_message", "发送：" + event + " :  " + jsondata.toString());
                Logger.d("推送消息给教师端：" + event + " :  " + jsondata.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息给音箱
     */
    public void sendToTeacherOffMsg(String event, String datajson) {

        // Same box group and emit_vice as the map overload, but ws_data is parsed from datajson
        // and gets no isTeacher flag.
        try {
            JSONObject json = new JSONObject();
            json.put("ws_event", event);
            json.put("ws_group", "vice_" + TeacherApplication.getBoxInfoBean().boxId);
            json.put("ws_user", TeacherApplication.getUserInfoBean().getName());
            json.put("userId", TeacherApplication.getUserInfoBean().getOriginId());
            json.put("emitType", "emit_vice");
            json.put("ws_data", new JSONObject(datajson));
            socket.emit("socket.io", json);
            if (isDebug) {

                Logger.d("推送消息给教师端：" + event + " :  " + datajson.toString());
                String msg = datajson.toString();
                if (msg.length() > 201) {
                    msg = msg.substring(0, 200);
                }
                mRxManager.post("event_debug_message", "发送：" + event + " :  " + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息给副屏端
     */
    public void sendToSubScreenMsg(String event, final Map<String, String> dataMap) {
        // emitType depends on GroupHelper.isViceEnable: emit_group when it is set, emit_vice
        // otherwise. The envelope is logged through Logger.d even outside debug mode.
        try {
            JSONObject json = new JSONObject();
            json.put("ws_event", event);
            json.put("ws_group", "vice_" + TeacherApplication.getBoxInfoBean().boxId);
            json.put("ws_user", TeacherApplication.getUserInfoBean().getName());
            json.put("userId", TeacherApplication.getUserInfoBean().getOriginId());
            if (GroupHelper.isViceEnable) {
                json.put("emitType", "emit_group");
            } else {
                json.put("emitType", "emit_vice");
            }

            JSONObject jsondata = new JSONObject();
            for (String key : dataMap.keySet()) {
                jsondata.put(key, dataMap.get(key));
            }
            jsondata.put("isTeacher", true);
            json.put("ws_data", jsondata);
            socket.emit("socket.io", json);
            Logger.d("event_debug_message", "发送：" + json.toString());
            if (isDebug) {
                Logger.d("推送消息给副屏端：" + event + " :  " + json.toString());
                String msg = jsondata.toString();
                if (msg.length() > 201) {
                    msg = msg.substring(0, 200);
                }
                mRxManager.post("event_debug_message", "发送：" + event + " :  " + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息给副屏端
     */
    public void sendToSubScreenMsg(String event, String datajson) {
        // datajson is stored in ws_data as a plain string, not parsed into an object, so receivers
        // get a string field and malformed JSON is sent as it is.
        try {
            JSONObject json = new JSONObject();
            json.put("ws_event", event);
            json.put("ws_group", "vice_" + TeacherApplication.getBoxInfoBean().boxId);
            json.put("ws_user", TeacherApplication.getUserInfoBean().getName());
            json.put("userId", TeacherApplication.getUserInfoBean().getOriginId());
            if (GroupHelper.isViceEnable) {
                json.put("emitType", "emit_group");
            } else {
                json.put("emitType", "emit_vice");
            }
            json.put("ws_data", datajson);
            socket.emit("socket.io", json);

            Logger.d("event_debug_message", "发送：" + json.toString());
            if (isDebug) {
                Logger.d("推送消息给副屏端：" + event + " :  " + json.toString());
                String msg = datajson;
                if (msg.length() > 201) {
                    msg = msg.substring(0, 200);
                }
                mRxManager.post("event_debug_message", "发送：" + event + " :  " + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息给副屏端
     */
    public void sendToSubScreenObjectMsg(String event, final Map<String, Object> dataMap) {
        // Same routing as the String map overload, but values keep their types, such as numbers or
        // booleans, when copied into ws_data.
        try {
            JSONObject json = new JSONObject();
            json.put("ws_event", event);
            json.put("ws_group", "vice_" + TeacherApplication.getBoxInfoBean().boxId);
            json.put("ws_user", TeacherApplication.getUserInfoBean().getName());
            json.put("userId", TeacherApplication.getUserInfoBean().getOriginId());
            if (GroupHelper.isViceEnable) {
                json.put("emitType", "emit_group");
            } else {
                json.put("emitType", "emit_vice");
            }
            JSONObject jsondata = new JSONObject();
            for (String key : dataMap.keySet()) {
                jsondata.put(key, dataMap.get(key));
            }
            jsondata.put("isTeacher", true);
            json.put("ws_data", jsondata);
            socket.emit("socket.io", json);
            Logger.d("event_debug_message", "发送：" + json.toString());
            if (isDebug) {
                Logger.d("推送消息给副屏端：" + event + " :  " + json.toString());

                String msg = jsondata.toString();
                if (msg.length() > 201) {
                    msg = msg.substring(0, 200);
                }
                mRxManager.post("event_debug_message", "发送：" + event + " :  " + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Detaching first resets both mirror flags to true and removes stale handlers. It then
     * re-registers every vice and mirror listener and queues a vice join.
     */
    public void joinViceListGroup(Context ctx) {
        removeViceListener();

        if (TextUtils.isEmpty(SOCKET_URL) && TeacherApplication.getBoxInfoBean() != null) {
            SOCKET_URL = TeacherApplication.getBoxInfoBean().socketIOAddress;
        }

        receiveTeacherMessages("vice_screen_list", screenListListener);
        receiveTeacherMessages(SocketIoEventHelper.VICESCREEN_JOIN_BOX_GROUP_SUCCESS, vicescreenJoinListener);
        receiveTeacherMessages(SocketIoEventHelper.EVENT_PC_MIRROR_CLOSE, closeMirror);
        receiveTeacherMessages(SocketIoEventHelper.EVENT_PC_MIRROR_BUSY, busyMirror);
        receiveTeacherMessages(SocketIoEventHelper.EVENT_PC_MIRROR_ALLOW, allowMirror);
        receiveTeacherMessages(SocketIoEventHelper.EVENT_PC_MIRROR_FORBIDDEN, forbiddenMirror);

        receiveTeacherMessages(SocketIoEventHelper.EVENT_OFFCLASS_SHOW_SCREEN, offclassShowScreenListener);
        receiveTeacherMessages("vice_info", viceInfoListener);

        receiveTeacherMessages(SocketIoEventHelper.EVENT_EMIT_GROUP_RSP, socketEventRspListener);

        sendMsgJoinViceGroup();
    }

    /**
     * Both mirror flags go back to true, and a later vice_info or vice join result sets them
     * again.
     */
    public void removeViceListener() {
        isOpenViceScreenMirror = true;
        isOpenMainScreenMirror = true;

        receiveTeacherOff("vice_screen_list", screenListListener);
        receiveTeacherOff(SocketIoEventHelper.VICESCREEN_JOIN_BOX_GROUP_SUCCESS, vicescreenJoinListener);

        receiveTeacherOff(SocketIoEventHelper.EVENT_PC_MIRROR_CLOSE, closeMirror);
        receiveTeacherOff(SocketIoEventHelper.EVENT_PC_MIRROR_BUSY, busyMirror);
        receiveTeacherOff(SocketIoEventHelper.EVENT_PC_MIRROR_ALLOW, allowMirror);
        receiveTeacherOff(SocketIoEventHelper.EVENT_PC_MIRROR_FORBIDDEN, forbiddenMirror);
        receiveTeacherOff(SocketIoEventHelper.EVENT_OFFCLASS_SHOW_SCREEN, offclassShowScreenListener);
        receiveTeacherOff("vice_info", viceInfoListener);
        receiveTeacherOff(SocketIoEventHelper.EVENT_EMIT_GROUP_RSP, socketEventRspListener);


    }

    /**
     * Keeps no join flag, so every call emits a join 200 ms later if the socket is connected then.
     * The group uses the box info's boxId rather than RainBoxId.
     */
    public void sendMsgJoinViceGroup() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (socket.connected()) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("ws_event", "");
                        json.put("ws_group", "vice_" + TeacherApplication.getBoxInfoBean().boxId);
                        json.put("ws_user", TeacherApplication.getUserInfoBean().getName());
                        json.put("userId", TeacherApplication.getUserInfoBean().getOriginId());
                        json.put("emitType", "join_box_group");
                        socket.emit("socket.io", json);
                        if (isDebug) {
                            mRxManager.post("event_debug_message", "发送：加组 :  " + json.toString());
                        }
                        Logger.d("发送：加组: " + json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 200);
    }

    /**
     * A null list yields two empty lists. Otherwise a copy is sorted by lowercased screenName, so
     * "Screen2" and "screen1" become "screen1", "Screen2". New list objects replace both statics,
     * so code holding the old lists keeps the old contents.
     */
    public void addScreenInfoList(List<ScreenInfo> list) {
        List<ScreenInfo> screenInfoList = new ArrayList<>();
        List<ScreenInfo> screenInfoList2 = new ArrayList<>();

        if ((list != null)) {
            screenInfoList.addAll(list);
            Collections.sort(screenInfoList, new Comparator<ScreenInfo>() {

                @Override
                public int compare(ScreenInfo o1, ScreenInfo o2) {

                    String s1 = o1.screenName.toLowerCase();
                    String s2 = o2.screenName.toLowerCase();
                    int index = s1.compareTo(s2);
                    return index;
                }
            });
        }

        for (int i = 0; i < screenInfoList.size(); i++) {
            ScreenInfo itemInfo = screenInfoList.get(i);
            if (mainScreenId.equals(itemInfo.screenId)) {
            }
            // Only screens whose id differs from mainScreenId go into the secondary list.
            if (!mainScreenId.equals(itemInfo.screenId)) { // 处理小屏部分
                screenInfoList2.add(itemInfo);
            }
        }
        mScreenInfoList = screenInfoList;
        mScreenInfoList2 = screenInfoList2;

        // 投屏部分
        mRxManager.post("vice_screen_list", "");
    }

    /**
     * Applies the store only when status is "ok". A screenList rebuilds the screen lists, and an
     * info entry updates the mirror flags and mode.
     */
    private Emitter.Listener vicescreenJoinListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Logger.d("接收消息：" + SocketIoEventHelper.VICESCREEN_JOIN_BOX_GROUP_SUCCESS + " :  " + args[0].toString());
            showReceiveMsglog(SocketIoEventHelper.VICESCREEN_JOIN_BOX_GROUP_SUCCESS, args[0].toString());
            try {
                JSONObject json = new JSONObject(args[0].toString());
                if (json != null && json.has("status") && "ok".equals(json.getString("status"))) {
                    if (json != null && json.has("store")) {
                        JSONObject storeJson = new JSONObject(json.getString("store"));

                        if (storeJson != null) {
                            if (storeJson.has("screenList")) {
                                List<ScreenInfo> mScreenList = JSON.parseObject(storeJson.getString("screenList"), new TypeReference<List<ScreenInfo>>() {
                                });
                                addScreenInfoList(mScreenList);
                            }
                            if (storeJson.has("info")) {
                                ViceInfo viceInfo = JSON.parseObject(storeJson.getString("info"), new TypeReference<ViceInfo>() {
                                });
                                isOpenViceScreenMirror = viceInfo.vice_screens;
                                isOpenMainScreenMirror = viceInfo.vice_main_screen;
                                viceScreenMode = viceInfo.vice_screen_mode;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The payload is a JSON array of screens, applied through addScreenInfoList.
     */
    private Emitter.Listener screenListListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Logger.d("接收消息：vice_screen_list :  " + args[0].toString());
            showReceiveMsglog("vice_screen_list", args[0].toString());
            List<ScreenInfo> mScreenList = JSON.parseObject(args[0].toString(), new TypeReference<List<ScreenInfo>>() {
            });
            addScreenInfoList(mScreenList);
        }
    };

    /**
     * With a userId, the close is forwarded only when it matches the current user's getUserId
     * value. Without one, it is forwarded for any user.
     */
    private Emitter.Listener closeMirror = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            try {
                JSONObject json = new JSONObject(args[0].toString());
                Logger.d(SocketIoEventHelper.EVENT_PC_MIRROR_CLOSE + " : " + args[0].toString());
                showReceiveMsglog(SocketIoEventHelper.EVENT_PC_MIRROR_CLOSE, args[0].toString());

                if (json != null && json.has("screenId")) {
                    String id = json.getString("screenId");
                    if (json.has("userId")) {
                        String userId = json.getString("userId");
                        if (userId.equals(TeacherApplication.getUserInfoBean().getUserId())) {
                            mRxManager.post("event_mirror_close", id);
                        }
                    } else {
                        mRxManager.post("event_mirror_close", id);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Forwards the busy address. Payloads without addr are ignored.
     */
    private Emitter.Listener busyMirror = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            try {
                JSONObject json = new JSONObject(args[0].toString());
                Logger.d(SocketIoEventHelper.EVENT_PC_MIRROR_BUSY + " : " + args[0].toString());
                showReceiveMsglog(SocketIoEventHelper.EVENT_PC_MIRROR_BUSY, args[0].toString());

                if (json != null && json.has("addr")) {
                    String addr = json.getString("addr");

                    mRxManager.post("event_mirror_busy", addr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener allowMirror = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            try {
                JSONObject json = new JSONObject(args[0].toString());
                Logger.d(SocketIoEventHelper.EVENT_PC_MIRROR_ALLOW + " : " + args[0].toString());
                showReceiveMsglog(SocketIoEventHelper.EVENT_PC_MIRROR_ALLOW, args[0].toString());

                if (json != null && json.has("addr")) {
                    String addr = json.getString("addr");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Payloads need both screenId and forbidden. A missing forbidden throws, and nothing is
     * posted. Otherwise a "vice_screen_list" event is posted from mHandler's thread.
     */
    private Emitter.Listener forbiddenMirror = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            try {
                JSONObject json = new JSONObject(args[0].toString());
                Logger.d(SocketIoEventHelper.EVENT_PC_MIRROR_FORBIDDEN + " : " + args[0].toString());
                showReceiveMsglog(SocketIoEventHelper.EVENT_PC_MIRROR_FORBIDDEN, args[0].toString());
                if (json != null && json.has("screenId")) {
                    final String screenId = json.getString("screenId");
                    final String forbidden = json.getString("forbidden");

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Context mContext;

                            if (mainScreenId.equals(screenId)) { // 主屏
                                if ("1".equals(forbidden)) { // 主屏禁止收屏
                                }
                                if (TeacherApplication.isTablet()) {
                                    mContext = MainActivity.getmContext();
                                } else {
                                    mContext = MainFragmentActivity.getmContext();
                                }
                            } else {
                                if ("1".equals(forbidden)) { // 副屏禁止收屏
                                }
                                if (TeacherApplication.isTablet()) {
                                    mContext = MainActivity.getmContext();
                                } else {
                                    mContext = MainFragmentActivity.getmContext();
                                }
                            }
                            mRxManager.post("vice_screen_list", "");
                        }
                    });

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
