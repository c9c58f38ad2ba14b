/*
 * Runs the teacher's in-class control screen and keeps it in step with the classroom over the LAN
 * socket. intoClassRoom fetches the courseware and student lists through APIServiceManage. It then
 * restores the saved class state from LanServer.synchroInfo into shared static fields on
 * LanServer, ClassMainModel and ClassCoursewareModel, and registers socket.io listeners through
 * LanServer. Each listener parses its payload with Gson on the socket callback thread and updates
 * that shared state. UI work is posted to mHandler, and other data is rebroadcast through
 * RxManager. Page methods (goPage, checkWareState, sendPage, dialogChose) use lastPosition,
 * notMovePage and netChangesnapshotContentId so that a page change received from the network is
 * not sent back. receiveOff must be called when the screen closes, to detach every listener,
 * cancel pending requests and clear the static lists.
 */
package net.torromex.smartclass.teacher.classcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quamenix.info.libraryapi.RxEvent.RxManager;

import io.socket.emitter.Emitter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.RxEvent.EventConfig;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.classcontrol.main.ClassMainModel;
import net.torromex.smartclass.teacher.classcontrol.main.module.courseware.ClassCoursewareModel;
import net.torromex.smartclass.teacher.common.ShootScreenDialogActivity;
import net.torromex.smartclass.teacher.db.CourseTableHelper;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCourseware;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCoursewareInfo;
import net.torromex.smartclass.teacher.net.bean.StudentInfo;
import net.torromex.smartclass.teacher.net.bean.iot.IOTBean;
import net.torromex.smartclass.teacher.net.bean.iot.SceneBean;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.SocketIoRspListener;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.BarrageMessageInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlAnnotateInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlApplicationScreen;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlExtractResult;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlFullScreen;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlRecord;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlShootScreenInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlSubmitAnswer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlSwitchInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlUnderstandInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlWareInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.PushExamInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.WareSocketInfo;
import net.torromex.smartclass.teacher.utils.GroupHelper;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.RecordHelper;
import net.torromex.smartclass.teacher.utils.StringUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.utils.UmUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds no threads of its own: its work runs in network callbacks, socket callbacks and Runnables
 * posted to mHandler, all of which touch the same fields and static lists.
 */
public class ClassMainPresenter {

    /**
     * Receives every UI update; socket listeners reach it only from inside a Runnable posted to
     * mHandler.
     */
    ClassMainView classMainView;
    /**
     * Used for toasts, Glide, database writes and starting activities; sendIntoAnnotate casts it
     * to Activity, so it must be one whenever that method is called.
     */
    Context mContext;

    /**
     * Set once by addListener and never reset in this class, so one presenter registers its
     * listener set at most once, even though both intoClassRoom and startClassListener call
     * addListener.
     */
    private boolean isAddListener = false;
    //RXManage:用于发送全局广播 接收全局广播
    private RxManager mRxManager = new RxManager();
    /**
     * Collects every network subscription made here so receiveOff can cancel them together.
     */
    private CompositeSubscription mCompositeSubscription;
    /**
     * Courseware list from courseTeaching; an item's index in this list is the page position used
     * by the view, goPage, sendPage and checkWareState. It stays null until the first request
     * succeeds.
     */
    private List<JWTeacherCourseware.Coursewares> mList;
    /**
     * 将socket.io回调切换到主线程的Handler
     */
    private Handler mHandler = new Handler();

    /**
     * snapshotContentId of the page to reopen: it starts from the "restart" extra, and
     * analysisSynchroInfo may replace it with currentSnapshotId. A value above 0 makes
     * intoClassRoom jump straight to that page.
     */
    private long relong;
    /**
     * From the "isStart" extra; when true, intoClassRoom calls beginClass whatever the server
     * status says.
     */
    private boolean isStart;
    //二维码显示
    private boolean isShowCode = false;
    //全屏状态
    public boolean isFullScreen = false;
    // 记录上一次页码位置
    private int lastPosition = -1;
    //不传递page标志
    public boolean notMovePage = false;

    /**
     * snapshotContentId of the last page change received from the network, or -1 for none.
     * checkWareState compares against it so the resulting page change is not echoed back.
     */
    private long netChangesnapshotContentId = -1;

    // 是否上课
    public boolean isStartClass = false;

    /**
     * Reads the launch extras and makes sure the static wareSocketInfoMap exists before
     * analysisSynchroInfo clears and refills it.
     */
    public ClassMainPresenter(Context ctx, Intent intent, ClassMainView classMainView) {
        this.classMainView = classMainView;
        this.mContext = ctx;
        // The default 0 means "no page to restore", because intoClassRoom only jumps when relong
        // is above 0.
        relong = intent.getLongExtra("restart", 0);
        isStart = intent.getBooleanExtra("isStart", false);
        // The map is static and shared, so it is created only when absent and existing contents
        // survive until analysisSynchroInfo clears them.
        if (ClassCoursewareModel.wareSocketInfoMap == null)
            ClassCoursewareModel.wareSocketInfoMap = new HashMap<>();
        mCompositeSubscription = new CompositeSubscription();
    }


    /**
     * Starts three independent requests: the courseware list (which drives the rest of setup), the
     * student list, and the smart-control entry check. None of them waits for another.
     */
    public void intoClassRoom() {
        Subscription courseTeachingSub = APIServiceManage.getInstance().courseTeaching(LanServer.mSnapshotId).subscribe(new Action1<JWTeacherCourseware>() {
            @Override
            public void call(JWTeacherCourseware result) {
                // Must run first, because it can overwrite isShowCode, isStartClass and relong,
                // which the lines below read.
                analysisSynchroInfo(result);

                // Appends one state 0 per courseware to the static waresStateList. States 1 and 2
                // are later set elsewhere and tested by pageTapListener, checkWareState and
                // dialogChose. The list is emptied only by receiveOff.
                if (result.list != null) {
                    for (int i = 0; i < result.list.size(); i++)
                        ClassCoursewareModel.waresStateList.add(0);
                    mList = result.list;
                }

                // Hands the whole result to the view before showing the QR view; the barrage and
                // secondary-screen views receive false here, whereas the switch listeners pass
                // true.
                classMainView.upData(result);
                classMainView.showQRView(isShowCode);
                classMainView.setBarrage(false);
                classMainView.setSecondaryScreen(false);

                // Listeners are registered before any page jump, so teacher messages arriving
                // during setup are not missed.
                addListener();
                // Class already running if the intent said so or the LAN server reported status
                // "class".
                if (isStart || LanServer.classInitStatus.equals("class")) {
                    classMainView.beginClass();
                }
                // Example: relong 1234 at index 2 of mList calls showWarePage(2, false) and sets
                // lastPosition to 2. With no saved page, the screen waits for the start-class
                // message to learn which page to open.
                if (relong > 0) {
                    goPage(relong, false, true);
                } else {
                    LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_START_CLASS, startClassListener);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                NetUtil.throwableError(throwable, mContext);
            }
        });
        mCompositeSubscription.add(courseTeachingSub);
        // Gives readers an empty list until the request returns; the response then replaces the
        // list object rather than filling it.
        if (LanServer.mStudentInfoList == null)
            LanServer.mStudentInfoList = new ArrayList<>();
        Subscription getStudentListSub = APIServiceManage.getInstance().getStudentList(LanServer.mSnapshotId).subscribe(new Action1<List<StudentInfo>>() {
            @Override
            public void call(List<StudentInfo> result) {
                LanServer.mStudentInfoList = result;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                NetUtil.throwableError(throwable, mContext);
            }
        });
        mCompositeSubscription.add(getStudentListSub);

        // With a box id, the auto-scene check runs and may fall back to the IoT check; without
        // one, the control entry is hidden and auto-scene is marked unavailable.
        if (!StringUtil.isEmpty(LanServer.RainBoxId))
            checkAutoScene();
        else {
            LanServer.haveAutoSceneMessageOpen = false;
            classMainView.setControlEntry(false);
        }
    }


    /**
     * The control entry is shown at once if the box has an auto scene (sceneId other than -1).
     * Otherwise, or on any request error, the flag is cleared and checkSmartIOT decides instead.
     */
    private void checkAutoScene() {
        Subscription checkAutoScene = APIServiceManage.getInstance().checkAutoScene(LanServer.RainBoxId).subscribe(new Action1<SceneBean>() {
            @Override
            public void call(SceneBean dataBean) {
                if (dataBean.sceneId != -1) {
                    // Stored for sceneExe, which runs this scene later.
                    LanServer.sceneId = dataBean.sceneId;
                    LanServer.haveAutoSceneMessageOpen = true;
                    classMainView.setControlEntry(true);
                } else {
                    LanServer.haveAutoSceneMessageOpen = false;
                    checkSmartIOT();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LanServer.haveAutoSceneMessageOpen = false;
                checkSmartIOT();
            }
        });
        mCompositeSubscription.add(checkAutoScene);
    }

    /**
     * Last step of the entry check: the entry is visible only when the response says smartiot is
     * true; a request error hides it.
     */
    private void checkSmartIOT() {
        Subscription checkSmartIOT = APIServiceManage.getInstance().checkSmartiot(LanServer.RainBoxId).subscribe(new Action1<IOTBean>() {
            @Override
            public void call(IOTBean dataBean) {
                if (dataBean.smartiot) {//开通接口
                    classMainView.setControlEntry(true);
                } else {//未开通接口
                    classMainView.setControlEntry(false);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                classMainView.setControlEntry(false);
            }
        });
        mCompositeSubscription.add(checkSmartIOT);
    }

    /**
     * Registers every in-class listener except startClassListener, which intoClassRoom registers
     * separately and only when no page is being restored.
     */
    public void addListener() {
        if (!isAddListener) {
            isAddListener = true;
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_UNDERSTAND_SIGN, understand);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_APPLICATION_SCREEN, onScreen);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_PAGE_TAP, pageTapListener);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_EXIT_CLASS, exitClassListener);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_ENTER_ANNOTATE, enterAnnotateListener);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_SHOW_SCREEN, showScreenListener);
            // Some events are registered by literal name rather than a LanServer constant;
            // receiveOff must use the same strings, or those listeners stay attached.
            LanServer.getInstance().receiveTeacherMessages("switch_synchronous", synchListener);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_BARRAGE_MESSAGE, barrageMessageListener);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_ADD_HISTORY_SCREENLIST, addScreenListListener);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_APPLY_SHOOT_SCREEN, shootScreenListener);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_SWITCH_BARRAGE, barrageSwitchListener);
            LanServer.getInstance().receiveTeacherMessages("switch_auto_scene", autoSceneSwitchListener);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_SWITCH_SECONDARY_SCREEN, secondaryScreenSwitchListener);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_SHOW_QR_CODE, qrCodeListener);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_SUBJECTIVE_ANSWER, answerListen);
            LanServer.getInstance().receiveTeacherMessages("close_all_popup_window", closeAllWinListener);
            LanServer.getInstance().receiveTeacherMessages("ppt_video_fullscreen", fullScreenListener);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_CUSTOM_ACTION, customActionListener);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_PUSH_TASK, pushTask);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_SHOW_ANSWER, showAnswerLsn);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_SHOW_QUESTION, showQuestionLsn);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_SUBMIT_RESULT, submitAnswer);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_SHOW_RESULT, showResultLsn);
            LanServer.getInstance().receiveTeacherMessages("end_task", endTaskLsn);
        }
    }

    /**
     * Detaches every listener, including startClassListener, then clears Rx subscriptions and
     * cancels network requests. An RxJava CompositeSubscription that has been unsubscribed also
     * cancels anything added to it afterwards, so this presenter cannot make working requests
     * after this call.
     */
    public void receiveOff() {
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_UNDERSTAND_SIGN, understand);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_APPLICATION_SCREEN, onScreen);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_PAGE_TAP, pageTapListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_START_CLASS, startClassListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_EXIT_CLASS, exitClassListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_ENTER_ANNOTATE, enterAnnotateListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_SHOW_SCREEN, showScreenListener);
        LanServer.getInstance().receiveTeacherOff("switch_synchronous", synchListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_BARRAGE_MESSAGE, barrageMessageListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_ADD_HISTORY_SCREENLIST, addScreenListListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_APPLY_SHOOT_SCREEN, shootScreenListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_SWITCH_BARRAGE, barrageSwitchListener);
        LanServer.getInstance().receiveTeacherOff("switch_auto_scene", autoSceneSwitchListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_SWITCH_SECONDARY_SCREEN, secondaryScreenSwitchListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_SHOW_QR_CODE, qrCodeListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_SUBJECTIVE_ANSWER, answerListen);
        LanServer.getInstance().receiveTeacherOff("close_all_popup_window", closeAllWinListener);
        LanServer.getInstance().receiveTeacherOff("ppt_video_fullscreen", fullScreenListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_CUSTOM_ACTION, customActionListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_PUSH_TASK, pushTask);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_SHOW_ANSWER, showAnswerLsn);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_SHOW_QUESTION, showQuestionLsn);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_SUBMIT_RESULT, submitAnswer);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_SHOW_RESULT, showResultLsn);
        LanServer.getInstance().receiveTeacherOff("end_task", endTaskLsn);
        if (null != mRxManager) {
            mRxManager.clear();
        }
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
        // Static state outlives the presenter, so it is wiped here; otherwise the next class would
        // start with stale page states and screen lists.
        ClassCoursewareModel.waresStateList.clear();
        // Calls static helpers on the main-package class that shares this class's simple name,
        // hence the fully qualified name.
        net.torromex.smartclass.teacher.classcontrol.main.ClassMainPresenter.clearPollInfoList();//清空数据
        net.torromex.smartclass.teacher.classcontrol.main.ClassMainPresenter.clearHisPollInfoList();
    }

    /**
     * 处理同步信息
     */
    private void analysisSynchroInfo(JWTeacherCourseware result) {
        // Every key in the sync JSON is optional; a present, non-empty value overwrites the
        // matching flag and an absent key leaves the old value. A JSONException outside the inner
        // try blocks ends parsing at that point, keeping fields already set and skipping the rest.
        String SynchroStr = LanServer.getInstance().synchroInfo;
        if (!StringUtil.isEmpty(SynchroStr)) {
            try {
                JSONTokener jsonParser = new JSONTokener(SynchroStr);
                JSONObject person = (JSONObject) jsonParser.nextValue();
                // The optString check skips keys whose value is empty. org.json getBoolean accepts
                // true/false values or the strings "true"/"false", so {"code":"true"} sets
                // isShowCode to true.
                if (person.has("code") && !TextUtils.isEmpty(person.optString("code")))
                    isShowCode = person.getBoolean("code");
                if (person.has("status")) {
                    String status = person.getString("status");
                    // Any status other than "ready" marks the class as started.
                    if (!status.equals("ready"))//todo暂定 调整
                        isStartClass = true;
                }
                // A page id from the sync data takes precedence over the intent's restart id.
                if (person.has("currentSnapshotId") && !TextUtils.isEmpty(person.optString("currentSnapshotId")))
                    relong = person.getLong("currentSnapshotId");
                if (person.has("barrage") && !TextUtils.isEmpty(person.optString("barrage")))
                    LanServer.barrageMessageOpen = person.getBoolean("barrage");
                // Parsed in its own try so a bad autoScene value does not stop the remaining keys.
                try {
                    if (person.has("autoScene") && !TextUtils.isEmpty(person.optString("autoScene")))
                        LanServer.autoSceneMessageOpen = person.getBoolean("autoScene");
                } catch (Exception e) {
                }
                if (person.has("vice") && !TextUtils.isEmpty(person.optString("vice")))
                    LanServer.isOpenSecondaryScreen = person.getBoolean("vice");
                // Any entry in viceScreen means a secondary screen exists; an empty array clears
                // the flag and a missing key leaves it unchanged.
                if (person.has("viceScreen")){
                    JSONArray array = person.getJSONArray("viceScreen");
                    if (array.length()>0){
                        LanServer.haveSecondaryScreen = true;
                    } else {
                        LanServer.haveSecondaryScreen = false;
                    }
                }
                // Read as a double and narrowed to float; its own try keeps a bad value from
                // aborting the rest.
                if (person.has("mainScreenRatio"))
                {
                    try {
                        if (!TextUtils.isEmpty(person.optString("mainScreenRatio"))){
                            LanServer.mainScreenRatio = (float)person.getDouble("mainScreenRatio");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // 处理record相关数据
                if (person.has("record")) {
                    // Each recording field is read in its own try, so one bad value loses only
                    // that field.
                    JSONObject recordJson = person.getJSONObject("record");
                    if (recordJson.has("startTime")) {
                        try {
                            RecordHelper.getInstance().setPcLastResumeTime(recordJson.getDouble("startTime"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (recordJson.has("lastTime")) {
                        try {
                            RecordHelper.getInstance().setPcLastTimeLong(recordJson.getDouble("lastTime"));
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
                    // The list from the sync data replaces recordList completely rather than
                    // merging into it.
                    if (recordJson.has("list")) {
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        Type type = new TypeToken<ArrayList<ControlRecord>>() {
                        }.getType();
                        List<ControlRecord> rs = gson.fromJson(recordJson.getString("list"), type);
                        LanServer.getInstance().recordList.clear();
                        LanServer.getInstance().recordList.addAll(rs);
                    }
                }

                // The map is cleared and rebuilt on each call, but only for courseware with
                // sourceType 4, 5 or 9. Each entry is looked up under a key built from its id,
                // e.g. id 57 reads "snapshotContent_57".
                if (result.list != null && result.list.size() > 0) {
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    ClassCoursewareModel.wareSocketInfoMap.clear();
                    for (JWTeacherCourseware.Coursewares coursewares : result.list) {
                        if (coursewares.sourceType == 4 || coursewares.sourceType == 5 || coursewares.sourceType == 9) {
                            if (person.has("snapshotContent_" + coursewares.snapshotContentId)) {
                                JSONObject object = person.getJSONObject("snapshotContent_" + coursewares.snapshotContentId);
                                try {
                                    WareSocketInfo wareSocketInfo = new WareSocketInfo();
                                    // Empty or missing timing fields keep WareSocketInfo's
                                    // defaults.
                                    if (!TextUtils.isEmpty(object.optString("taskStartTime"))) {
                                        wareSocketInfo.taskStartTime = object.getLong("taskStartTime");
                                    }
                                    if (!TextUtils.isEmpty(object.optString("taskTime"))) {
                                        wareSocketInfo.taskTime = object.getDouble("taskTime");
                                    }
                                    // Stored even when neither timing field was present, so every
                                    // matched courseware gets a map entry.
                                    ClassCoursewareModel.wareSocketInfoMap.put(coursewares.snapshotContentId, wareSocketInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Each answer already submitted is written to the local database
                                // through CourseTableHelper.
                                if (object.has("answer")) {
                                    Type type = new TypeToken<ArrayList<ControlSubmitAnswer>>() {
                                    }.getType();
                                    List<ControlSubmitAnswer> infoList = gson.fromJson(object.getString("answer"), type);
                                    for (ControlSubmitAnswer info : infoList) {
                                        CourseTableHelper.saveAnswer(mContext, info);
                                    }
                                }
                            }
                        }
                    }
                }
                // Screen-application history from the sync data replaces both the flat and the
                // per-group history lists.
                if (person.has("applicationScreen")) {
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    Type type = new TypeToken<ArrayList<ControlApplicationScreen>>() {
                    }.getType();
                    List<ControlApplicationScreen> rs = gson.fromJson(person.getString("applicationScreen"), type);
                    // The static list may be null on first use, and addAllToHisGroupPollInfoList
                    // appends to it directly.
                    if (ClassMainModel.studentPollInfoHistoryList == null)
                        ClassMainModel.studentPollInfoHistoryList = new ArrayList<>();
                    net.torromex.smartclass.teacher.classcontrol.main.ClassMainPresenter.clearHisPollInfoList();
                    addAllToHisGroupPollInfoList(rs);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 讲老师发来的平板申请屏幕的消息加入到List中
     *
     * @param info 实时将要上传的屏幕的信息
     */
    private void addToGroupPollInfoList(ControlApplicationScreen info) {
        // Newest screen first: the item goes to index 0 of the flat list and of its group's list.
        // The group lists are created lazily, one per group, sized from the group count at that
        // moment. An out-of-range groupIndex is clamped: with 4 groups, "7" goes to group 3 and
        // "-2" to group 0. An empty groupIndex puts the item in the flat list only.
        ClassMainModel.studentPollInfoList.add(0, info);
        if (GroupHelper.isGroupable()) {
            if (ClassMainModel.groupPollInfoList == null) {
                ClassMainModel.groupPollInfoList = new ArrayList<>();
                int groupCount = GroupHelper.getGroupListInfo().group.size();
                for (int i = 0; i < groupCount; i++) {
                    List<ControlApplicationScreen> groupPollInfo = new ArrayList<>();
                    ClassMainModel.groupPollInfoList.add(groupPollInfo);
                }
            }
            if (!TextUtils.isEmpty(info.groupIndex)) {
                int infoIndex = Integer.valueOf(info.groupIndex);
                if (infoIndex > ClassMainModel.groupPollInfoList.size()-1){
                    infoIndex = ClassMainModel.groupPollInfoList.size()-1;
                }
                if (infoIndex < 0){
                    infoIndex = 0;
                }
                ClassMainModel.groupPollInfoList.get(infoIndex).add(0, info);
            }

        }
    }

    /**
     * 将历史记录添加到List中
     *
     * @param hisPollInfoList 历史记录截图msg
     */
    private void addAllToHisGroupPollInfoList(List<ControlApplicationScreen> hisPollInfoList) {

        // Appends, then reverses the whole list. Example: existing [a,b] plus [c,d] gives
        // [a,b,c,d], reversed to [d,c,b,a]. The group lists are then rebuilt from scratch.
        ClassMainModel.studentPollInfoHistoryList.addAll(hisPollInfoList);
        Collections.reverse(ClassMainModel.studentPollInfoHistoryList);
        if (GroupHelper.isGroupable()) {
            if (ClassMainModel.groupHisPollInfoList == null) {
                ClassMainModel.groupHisPollInfoList = new ArrayList<>();
            } else {
                ClassMainModel.groupHisPollInfoList.clear();
            }
            int groupCount = GroupHelper.getGroupListInfo().group.size();
            for (int i = 0; i < groupCount; i++) {
                List<ControlApplicationScreen> groupHisPollInfo = new ArrayList<>();
                // add(0) reverses order again inside each group: if all of [d,c,b,a] belong to
                // group 0, its list becomes [a,b,c,d]. Groups with no items still get an empty
                // list, so index i always matches group i.
                for (ControlApplicationScreen hisStudentPollInfo : ClassMainModel.studentPollInfoHistoryList) {
                    // Entries with an empty groupIndex end up in the flat history only.
                    if (!TextUtils.isEmpty(hisStudentPollInfo.groupIndex))
                        if (Integer.valueOf(hisStudentPollInfo.groupIndex) == i) {
                            groupHisPollInfo.add(0, hisStudentPollInfo);
                        }
                }
                ClassMainModel.groupHisPollInfoList.add(groupHisPollInfo);
            }

        }
    }


    /**
     * 处理各种消息监听
     */
    private Emitter.Listener understand = new SocketIoRspListener(LanServer.EVENT_UNDERSTAND_SIGN) {
        // Pattern shared by the listeners below: callBack runs on the socket thread, so parsing
        // happens there and only the view call or toast is posted to mHandler.
        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_UNDERSTAND_SIGN, data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlUnderstandInfo info = gson.fromJson(data, ControlUnderstandInfo.class);
            final String name = info.name;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Shows the name taken from the payload, copied into a final local so the
                    // Runnable can use it.
                    ToastUtil.showWarnToast(mContext, name + "不理解");
                }
            });
        }
    };

    /**
     * Handles a screen shared to the main screen only; payloads for another screenId or with none
     * are dropped.
     */
    private Emitter.Listener onScreen = new SocketIoRspListener(LanServer.EVENT_APPLICATION_SCREEN) {
        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_APPLICATION_SCREEN, data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlApplicationScreen info = gson.fromJson(data, ControlApplicationScreen.class);

            //判断是否是主屏
            if (info.screenId != null && LanServer.mainScreenId.equals(info.screenId)) {
                // Filtering, renaming, preloading and list updates all run inside the Runnable, so
                // they happen on the handler thread in arrival order.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                // A screen with the same name and url as one already listed is dropped, so a
                // repeated message does not add a duplicate.
                if (ClassMainModel.studentPollInfoList.size() > 0)
                    for (ControlApplicationScreen sInfo : ClassMainModel.studentPollInfoList) {
                        if (info.name.equals(sInfo.name) && info.url.equals(sInfo.url)) {
                            return;
                        }
                    }
                // A payload whose name equals LanServer.mGroup is relabelled with the teacher
                // label before it is stored.
                if (info.name.equals(LanServer.mGroup))
                    info.name = "老师";
                // Fetches the image into Glide's disk cache ahead of time, so the list can show it
                // when opened.
                Glide.with(mContext)
                        .load(info.url)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .preload();

                addToGroupPollInfoList(info);
                // Tells screen-list subscribers to redraw after the lists have changed.
                mRxManager.post("event_refresh_screen_list", "");
                    }
                });
            }
        }
    };

    /**
     * Saves the answer to the database before broadcasting, so subscribers that read the database
     * already find it.
     */
    private Emitter.Listener answerListen = new SocketIoRspListener(LanServer.EVENT_SUBJECTIVE_ANSWER) {
        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SUBJECTIVE_ANSWER, data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlSubmitAnswer info = gson.fromJson(data, ControlSubmitAnswer.class);
            CourseTableHelper.saveAnswer(mContext, info);
            mRxManager.post("event_subjective_answer", info);
        }
    };

    /**
     * This listener and the next few pass the raw JSON string on to an Rx event unparsed; the
     * subscribers parse it themselves.
     */
    private Emitter.Listener endTaskLsn = new SocketIoRspListener("end_task") {
        @Override
        public void callBack(String data) {
            mRxManager.post(EventConfig.EVENT_END_TASK_RX, data);
        }
    };
    private Emitter.Listener showResultLsn = new SocketIoRspListener(LanServer.EVENT_SHOW_RESULT) {
        @Override
        public void callBack(String data) {
            mRxManager.post(EventConfig.EVENT_SHOW_RESULT_RX, data);
        }
    };
    private Emitter.Listener submitAnswer = new SocketIoRspListener(LanServer.EVENT_SUBMIT_RESULT) {
        @Override
        public void callBack(String data) {
            // Also records an analytics event with the raw payload before relaying it.
            UmUtil.getDefault().postEvent(TeacherApplication.getTeacherApplication(), UmUtil.UM_EVENT_SUBMIT_RESULT_RECEIVE, data);
            mRxManager.post(EventConfig.EVENT_SUBMIT_RESULT_RX, data);
        }
    };
    private Emitter.Listener showQuestionLsn = new SocketIoRspListener(LanServer.EVENT_SHOW_QUESTION) {
        @Override
        public void callBack(String data) {
            mRxManager.post(EventConfig.EVENT_SHOW_QUESTION_RX, data);
        }
    };
    private Emitter.Listener showAnswerLsn = new SocketIoRspListener(LanServer.EVENT_SHOW_ANSWER) {
        @Override
        public void callBack(String data) {
            mRxManager.post(EventConfig.EVENT_SHOW_ANSWER_RX,data);
        }
    };
    private Emitter.Listener pushTask = new SocketIoRspListener(LanServer.EVENT_PUSH_TASK) {
        @Override
        public void callBack(String data) {
            mRxManager.post(EventConfig.EVENT_PUSH_TASK_RX, data);
        }
    };
    /**
     * Handles a page change from the teacher side. The target id is stored in
     * netChangesnapshotContentId first, so the page change the view reports back through
     * checkWareState is not re-sent. goPage runs with isInit false, leaving lastPosition for
     * checkWareState to update.
     */
    private Emitter.Listener pageTapListener = new SocketIoRspListener(LanServer.EVENT_PAGE_TAP) {
        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_PAGE_TAP, data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlWareInfo info = gson.fromJson(data, ControlWareInfo.class);
            // Posted straight from the socket thread, before the Runnable below runs.
            mRxManager.post("inclass_ware_page", "");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    netChangesnapshotContentId = info.snapshotContentId;
                    // Every courseware in state 1 becomes state 2, e.g. [0,1,2] becomes [0,2,2].
                    // This keeps checkWareState from showing its dialog for the page being left.
                    for (int i = 0; i < ClassCoursewareModel.waresStateList.size(); i++) {
                        if (ClassCoursewareModel.waresStateList.get(i) == 1)
                            ClassCoursewareModel.waresStateList.set(i, 2);
                    }
                    goPage(info.snapshotContentId, true, false);
                    classMainView.hideMore();
                    classMainView.beginClass();
                }
            });

        }
    };
    /**
     * Opens the page named by the teacher with isInit true, so lastPosition points at it.
     * addListener does nothing if the listeners are already registered.
     */
    private Emitter.Listener startClassListener = new SocketIoRspListener(LanServer.EVENT_START_CLASS) {
        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_START_CLASS, data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlWareInfo info = gson.fromJson(data, ControlWareInfo.class);
            final long result = info.snapshotContentId;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    goPage(result, false, true);
                    addListener();
                    classMainView.beginClass();
                }
            });

        }
    };
    /**
     * isInClass is cleared right away on the socket thread, so sendPage stops sending even before
     * the view handles the exit.
     */
    private Emitter.Listener exitClassListener = new SocketIoRspListener(LanServer.EVENT_EXIT_CLASS) {
        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_EXIT_CLASS, data);
            LanServer.isInClass = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {//todo 课程结束后的界面
                    classMainView.exitClass();
                }
            });
        }
    };

    /**
     * Looks up the courseware whose id matches the payload and opens the annotation screen with
     * its ossPath. LanServer.imageURL is set from the payload's url, not from the courseware. No
     * matching id means nothing happens.
     */
    private Emitter.Listener enterAnnotateListener = new SocketIoRspListener(LanServer.EVENT_ENTER_ANNOTATE) {
        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_ENTER_ANNOTATE, data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlAnnotateInfo info = gson.fromJson(data, ControlAnnotateInfo.class);
            final long cid = info.snapshotContentId;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (JWTeacherCourseware.Coursewares coursewares : mList) {
                        if (coursewares.snapshotContentId == cid) {
                            LanServer.imageURL = info.url;
                            Intent intent = new Intent(mContext, CommentsEditActivity.class);
                            intent.putExtra("osspath", coursewares.ossPath);
                            intent.putExtra("snapshotContentId", coursewares.snapshotContentId);
                            mContext.startActivity(intent);
                            mRxManager.post("event_enter_screen_show", "");
                            break;
                        }
                    }

                }
            });

        }
    };
    /**
     * Opens the annotation screen for a shared screen image rather than a courseware page;
     * snapshotContentId -1L marks that case for CommentsEditActivity.
     */
    private Emitter.Listener showScreenListener = new SocketIoRspListener(LanServer.EVENT_SHOW_SCREEN) {
        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SHOW_SCREEN, data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlApplicationScreen info = gson.fromJson(data, ControlApplicationScreen.class);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    LanServer.imageURL = info.url;
                    Intent intent = new Intent(mContext, CommentsEditActivity.class);
                    intent.putExtra("url", info.url);
                    intent.putExtra("name", info.name);
                    intent.putExtra("isTeacher", info.isTeacher);
                    intent.putExtra("snapshotContentId", -1L);
                    mContext.startActivity(intent);
                    mRxManager.post("event_enter_screen_show", "");
                }
            });

        }
    };
    /**
     * Messages are dropped while barrage is switched off; the flag is read on the socket thread
     * when each message arrives.
     */
    private Emitter.Listener barrageMessageListener = new SocketIoRspListener(LanServer.EVENT_BARRAGE_MESSAGE) {
        @Override
        public void callBack(String data) {

            if (LanServer.barrageMessageOpen) {
                LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_BARRAGE_MESSAGE, data);
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                final BarrageMessageInfo info = gson.fromJson(data, BarrageMessageInfo.class);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        classMainView.sendBarrage(info.content, info.colorType);
                    }
                });
            }
        }
    };
    /**
     * Moves the current screen list into history and then empties it; the order matters, since
     * clearing first would leave nothing to move.
     */
    private Emitter.Listener addScreenListListener = new SocketIoRspListener(LanServer.EVENT_ADD_HISTORY_SCREENLIST) {
        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_ADD_HISTORY_SCREENLIST, data);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    addAllToHisGroupPollInfoList(ClassMainModel.studentPollInfoList);
                    net.torromex.smartclass.teacher.classcontrol.main.ClassMainPresenter.clearPollInfoList();
                    mRxManager.post("event_refresh_screen_list", "");
                }
            });
        }
    };

    /**
     * Opens the screen-capture request dialog with the name from the payload.
     */
    private Emitter.Listener shootScreenListener = new SocketIoRspListener(LanServer.EVENT_APPLY_SHOOT_SCREEN) {
        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_APPLY_SHOOT_SCREEN, data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlExtractResult info = gson.fromJson(data, ControlExtractResult.class);
            final String name = info.name;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mContext, ShootScreenDialogActivity.class);
                    intent.putExtra("name", name);
                    mContext.startActivity(intent);
                }
            });

        }
    };

    /**
     * The shared flag is set on the socket thread before the view is told, so setBarrage reads the
     * new value.
     */
    private Emitter.Listener barrageSwitchListener = new SocketIoRspListener(LanServer.EVENT_SWITCH_BARRAGE) {
        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SWITCH_BARRAGE, data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlSwitchInfo info = gson.fromJson(data, ControlSwitchInfo.class);
            LanServer.barrageMessageOpen = info.open;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    classMainView.setBarrage(true);
                }
            });

        }
    };
    /**
     * Stores the course-sync switch in LanServer.isCourseSynch, then has the view refresh its sync
     * control.
     */
    private Emitter.Listener synchListener = new SocketIoRspListener("switch_synchronous") {
        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog("switch_synchronous", data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlSwitchInfo info = gson.fromJson(data, ControlSwitchInfo.class);
            LanServer.isCourseSynch = info.open;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    classMainView.setSynch(true);
                }
            });

        }
    };


    /**
     * 控制副屏
     */
    private Emitter.Listener secondaryScreenSwitchListener = new SocketIoRspListener(LanServer.EVENT_SWITCH_SECONDARY_SCREEN) {
        // Same pattern as the barrage switch: the flag is stored first, then the view is refreshed
        // with true.
        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SWITCH_SECONDARY_SCREEN, data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlSwitchInfo info = gson.fromJson(data, ControlSwitchInfo.class);
            LanServer.isOpenSecondaryScreen = info.open;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    classMainView.setSecondaryScreen(true);
                }
            });
        }
    };

    /**
     * Shows or hides the QR view according to the payload's show field.
     */
    private Emitter.Listener qrCodeListener = new SocketIoRspListener(LanServer.EVENT_SHOW_QR_CODE) {
        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SHOW_QR_CODE, data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlShootScreenInfo info = gson.fromJson(data, ControlShootScreenInfo.class);
            final boolean isShow = info.show;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isShow)
                        classMainView.showQRView(true);
                    else
                        classMainView.showQRView(false);
                }
            });

        }
    };

    /**
     * 关闭所有弹框
     */
    private Emitter.Listener closeAllWinListener = new SocketIoRspListener("close_all_popup_window") {
        // Parsed with the same class as the QR message; the show field only toggles the QR view.
        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog("close_all_popup_window", data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlShootScreenInfo info = gson.fromJson(data, ControlShootScreenInfo.class);
            final boolean isShow = info.show;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isShow)
                        classMainView.showQRView(true);
                    else
                        classMainView.showQRView(false);
                }
            });

        }
    };
    /**
     * The flag is set before the Rx post and the toast, so subscribers and the toast both read the
     * new value.
     */
    private Emitter.Listener autoSceneSwitchListener = new SocketIoRspListener("switch_auto_scene") {
        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog("switch_auto_scene", data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlSwitchInfo info = gson.fromJson(data, ControlSwitchInfo.class);
            LanServer.autoSceneMessageOpen = info.open;
            mRxManager.post("event_change_auto_scene", "");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (LanServer.autoSceneMessageOpen)
                        ToastUtil.showShort(mContext, R.string.scene_auto_open);
                    else
                        ToastUtil.showShort(mContext, R.string.scene_auto_close);
                }
            });
        }
    };

    /**
     * Takes the full-screen state from the teacher side and rebroadcasts it as a Boolean. Unlike
     * fullScreenExe, it sends nothing back over the socket.
     */
    private Emitter.Listener fullScreenListener = new SocketIoRspListener("ppt_video_fullscreen") {
        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog("ppt_video_fullscreen", data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlFullScreen info = gson.fromJson(data, ControlFullScreen.class);
            isFullScreen = info.fullStatus;
            mRxManager.post("event_video_fullscreen", isFullScreen);
        }
    };


    /**
     * Linear search of mList for the id; the match index is the page position. Example: ids
     * [10,20,30] and id 30 call showWarePage(2, anim). isInit also records that index in
     * lastPosition. A null or empty list, or no match, does nothing.
     */
    public void goPage(long id, boolean anim, boolean isInit) {
        int i = 0;
        if (mList != null && mList.size() != 0) {
            for (JWTeacherCourseware.Coursewares coursewares : mList) {
                if (id == coursewares.snapshotContentId) {
                    classMainView.showWarePage(i, anim);
                    if (isInit)
                        lastPosition = i;
                    break;
                }
                i++;
            }
        }

    }

    /**
     * Bounds-checked lookup: with 3 items, index 3 or -1 returns -1, as does a null list.
     */
    public long getsnId(int index) {
        return (index > -1 && mList != null && mList.size() > index) ? mList.get(index).snapshotContentId : -1;
    }

    /**
     * 处理自定义数据
     */
    private Emitter.Listener customActionListener = new SocketIoRspListener(LanServer.EVENT_CUSTOM_ACTION) {
        // Routes on the module and action fields. An exam push opens the exam flow, and other exam
        // actions are relayed raw. Two courseWave actions are relayed with their data, and the
        // coursePPTMode change stores a new PPT mode. Unknown modules or actions are ignored, and
        // malformed JSON is only logged.
        @Override
        public void callBack(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("module") && jsonObject.has("action")) {
                    String action = jsonObject.getString("action");
                    String module = jsonObject.getString("module");

                    if (module.equals(LanServer.EVENT_EXAM_MODULE)) {
                        if(LanServer.EVENT_EXAM_PUSH.equals(action)) {//跳转到答题界面
                            gotoExamInfoActivity(jsonObject.getString("data"));
                        } else {
                            mRxManager.post(EventConfig.EVENT_EXAM_MODULE_RX, data);
                        }
                    } else if("courseWave".equals(module)) {
                        if("pptAnimation".equals(action)) {
                            // get("data").toString() gives a JSON string whether data arrived as
                            // an object or as text.
                            mRxManager.post("event_ppt_animation", jsonObject.get("data").toString());
                        } else if("pptMode".equals(action)) {
                            mRxManager.post("event_change_single_ppt_mode", jsonObject.get("data").toString());
                        }
                    } else if("coursePPTMode".equals(module)) {
                        if ("changePPTModel".equals(action)) {
                            // Re-parses data from its string form, so it works whether data
                            // arrived as an object or as JSON text.
                            JSONObject js = new JSONObject(jsonObject.get("data").toString());
                            if (js.has("pptMode")) {
                                final String mode = js.getString("pptMode");
                                if (!TextUtils.isEmpty(mode)) {
                                    LanServer.pcPptMode = mode;
                                    mRxManager.post("event_change_ppt_mode", "");
                                }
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
     * Logs the payload under the push-task event, then asks the server for the question by
     * questionId and type; the view opens the exam screen with the result. Request errors are
     * ignored, so a failed push does nothing.
     */
    private void gotoExamInfoActivity(String data) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_PUSH_TASK, data);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        PushExamInfo info = gson.fromJson(data, PushExamInfo.class);
        Subscription checkAutoScene = APIServiceManage.getInstance().getQuestionSource(LanServer.mSnapshotId,info.questionId,info.type).subscribe(new Action1<JWTeacherCoursewareInfo>() {
            @Override
            public void call(JWTeacherCoursewareInfo info) {
                classMainView.gotoExamActivity(info);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
        mCompositeSubscription.add(checkAutoScene);
    }


    /**
     * Sends only while in class; the page index is turned into its snapshotContentId through mList
     * and sent as a Long.
     */
    public void sendPage(int page) {
        if (LanServer.isInClass) {
            Map<String, Long> dataMap = new HashMap<String, Long>();
            dataMap.put("snapshotContentId", mList.get(page).snapshotContentId);
            LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_PAGE_TAP, dataMap);
        }
    }

    /**
     * Opens the annotation screen for a courseware page and also tells the teacher side, sending
     * the id as a String, unlike sendPage. The pending-transition call casts mContext, so this
     * must be called with an Activity context.
     */
    public void sendIntoAnnotate(int index) {
        LanServer.imageURL = mList.get(index).ossPath;
        Intent intent = new Intent(mContext, CommentsEditActivity.class);
        intent.putExtra("osspath", mList.get(index).ossPath);
        intent.putExtra("snapshotContentId", mList.get(index).snapshotContentId);
        mRxManager.post("event_enter_screen_show", "");
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("snapshotContentId", "" + mList.get(index).snapshotContentId);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_ENTER_ANNOTATE, dataMap);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.activity_null, R.anim.activity_null);


    }

    /**
     * 检测课件状态
     *
     * @param position 当前页码
     */
    public void checkWareState(int position) {
        // sourceType 3 pages switch the view into edit mode; every other type leaves it.
        if (mList.get(position).sourceType == 3) {
            classMainView.editMode(true);
        } else {
            classMainView.editMode(false);
        }
        // If the page being left is in state 1, the view shows a dialog and the method returns
        // without sending the page or moving lastPosition; dialogChose or setLastPosition settle
        // it later.
        if (lastPosition >= 0 && ClassCoursewareModel.waresStateList.get(lastPosition) == 1) {
            classMainView.showDialog(position, lastPosition);
        } else {
            // notMovePage suppresses exactly one send and is reset here.
            if (notMovePage) {
                notMovePage = false;
            } else {
                // Skips the echo of a page change that came from the network, then resets the id
                // so only that one change is suppressed. Example: the teacher taps id 20, the view
                // moves to it and nothing is sent; the next local swipe sends normally.
                if (netChangesnapshotContentId != mList.get(position).snapshotContentId)
                    sendPage(position);
                netChangesnapshotContentId = -1;
            }
            lastPosition = position;
        }
    }


    /**
     * Called after the checkWareState dialog: marks the page left as state 2 and sends its
     * show-result message. The new page is sent 500 ms later, so the teacher side gets the result
     * before the page change.
     */
    public void dialogChose(int backpos, int position) {
        //修改状态
        ClassCoursewareModel.waresStateList.set(backpos, 2);
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("snapshotContentId", mList.get(backpos).snapshotContentId);//课件id
        dataMap.put("sourceId", mList.get(backpos).sourceId);
        dataMap.put("sourceType", mList.get(backpos).sourceType);
        //发Socket
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SHOW_RESULT, dataMap);
        //翻页
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendPage(position);
            }
        }, 500);
    }

    /**
     * Lets the view update lastPosition directly, e.g. after the dialog, since checkWareState
     * skips that update when it shows the dialog.
     */
    public void setLastPosition(int position) {
        lastPosition = position;
    }

    //执行场景
    public void sceneExe(int flag) {
        // Runs the scene stored by checkAutoScene with the given flag; both the result and errors
        // are ignored.
        Subscription exeSub = APIServiceManage.getInstance().exeScene(LanServer.sceneId, flag).subscribe(new Action1<BaseJWSBean>() {
            @Override
            public void call(BaseJWSBean baseBean) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
        mCompositeSubscription.add(exeSub);
    }

    //课件全屏
    public void fullScreenExe(boolean full) {
        //发Socket
        isFullScreen = full;
        // Updates the local flag first, so isFullScreen already matches what is sent; no Rx event
        // is posted here, unlike fullScreenListener.
        Map<String, Boolean> dataMap = new HashMap<>();
        dataMap.put("fullStatus", isFullScreen);
        LanServer.getInstance().sendMsgToTeacher("ppt_video_fullscreen", dataMap);
    }
}
