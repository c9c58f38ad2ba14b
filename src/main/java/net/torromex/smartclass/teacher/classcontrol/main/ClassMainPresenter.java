/*
 * Presenter for the teacher's class-control main screen: it turns intent flags and the static
 * state held by LanServer into view calls, and it subscribes to RxManager events so that LAN
 * messages such as screen shares, barrage, extraction and connection changes reach the view. It
 * also owns the shared poll lists in ClassMainModel: the current student list, the history list,
 * and per-group lists for each. init() must run before registerEvents(), onRecordConfirm() or
 * onAnnotationClick(), since those use rxManager without a null check. Starting a class is
 * retried: checkStartEvent spends one of three attempts per server status check and hands back to
 * view.startClass until the budget runs out.
 */
package net.torromex.smartclass.teacher.classcontrol.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quamenix.info.libraryapi.RxEvent.RxManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.classcontrol.CommentsEditActivity;
import net.torromex.smartclass.teacher.classcontrol.command.CommandEvent;
import net.torromex.smartclass.teacher.classcontrol.command.CommandHelper;
import net.torromex.smartclass.teacher.classcontrol.main.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.classcontrol.main.module.courseware.ClassCoursewareModel;
import net.torromex.smartclass.teacher.common.ShootScreenDialogActivity;
import net.torromex.smartclass.teacher.common.StudentScreenDialogActivity;
import net.torromex.smartclass.teacher.common.dialog.PickerDialog;
import net.torromex.smartclass.teacher.db.CourseTableHelper;
import net.torromex.smartclass.teacher.net.bean.JWStoreInfo;
import net.torromex.smartclass.teacher.net.bean.StudentInfo;
import net.torromex.smartclass.teacher.net.bean.iot.IOTBean;
import net.torromex.smartclass.teacher.net.bean.iot.SceneBean;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.BarrageMessageInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlApplicationScreen;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlExtractResult;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlSubmitAnswer;
import net.torromex.smartclass.teacher.utils.GroupHelper;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.RecordHelper;
import net.torromex.smartclass.teacher.utils.StringUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rx.functions.Action1;

public class ClassMainPresenter implements ClassMainContract.Presenter {

    /**
     * UI side of the contract; every result of this presenter ends up as a call on it.
     */
    private ClassMainContract.View view;
    /**
     * Shared singleton from ClassMainModel.getInstance(), so all presenters see the same request
     * layer.
     */
    private ClassMainContract.Model model;
    /**
     * Stays null until init(); clear() is the only method here that checks for null before using
     * it.
     */
    private RxManager rxManager;
    private long netChangesnapshotContentId = -1;
    /**
     * Read only in checkStartEvent, where true suppresses the record prompt; nothing in this class
     * sets it.
     */
    public boolean isStartClass = false;
    /**
     * Index of the courseware page shown, kept current by the event_courseware_page subscription
     * and used to choose the courseware id and the annotation target.
     */
    private int curCoursewarePage = 0;
    /**
     * Retry budget for starting a class. checkStartEvent decrements it before each status query;
     * at zero it is reset to 3. Example: three failed checks go 3→2 (retry), 2→1 (retry), 1→0
     * (toast and reset to 3).
     */
    private int checkStartCount = 3;

    public ClassMainPresenter(ClassMainContract.View view) {
        this.view = view;
        this.model = ClassMainModel.getInstance();
    }

    @Override
    public void init() {
        // A fresh RxManager per init, so clear() can drop every subscription made through it.
        rxManager = new RxManager();
    }

    @Override
    public void clear() {
        // Tears down grouping, recording state, the event subscriptions and the courseware model,
        // then empties both poll lists; the group lists end up null and are rebuilt lazily later.
        GroupHelper.cancelGroup();
        RecordHelper.getInstance().clear();
        if (rxManager != null) {
            rxManager.clear();
        }
        ClassCoursewareModel.getInstance().clear();

        clearPollInfoList();
        clearHisPollInfoList();
    }

    @Override
    public void initData(Intent intent) {
        // Each flag falls back to false when the intent is null, so a bare launch behaves like a
        // normal entry.
        final boolean isRes = intent == null ? false : intent.getBooleanExtra("isRes", false);
        boolean isStart = intent == null ? false : intent.getBooleanExtra("isStart", false);
        final boolean inCoursewareDirect = intent == null ? false : intent.getBooleanExtra("inCoursewareDirect", false);
        final boolean isFromScan = intent == null ? false : intent.getBooleanExtra("isFromScan", false);
        // Coming from a scan while LanServer already reports "class", the view is first shown as
        // stopped, and checkStartStatus asks the server; only a server status of 1 switches the
        // view to started.
        if (isFromScan && LanServer.classInitStatus.equals("class")) {
            view.onClassStopped();
            checkStartStatus();
        } else if (LanServer.classInitStatus.equals("class")) {
            view.onClassStarted();
        } else {
            view.onClassStopped();
        }

        // Screen switches and barrage are set before the waiting indicator so the view shows
        // consistent state while the synchro info is parsed.
        setViceScreenState();
        view.setBarrage(false);
        view.showWaiting();
        LanServer.getInstance();

        // The synchro info is parsed off the UI thread; onPostExecute runs on the main thread,
        // hides the waiting view, tells the view the info is loaded, shows the QR view if
        // LanServer asks for it and toasts the resource hint for isRes entries.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                analysisSynchroInfo();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                view.hideWaiting();
                view.onInfoLoaded(inCoursewareDirect);
                if (LanServer.isShowCode) {
                    view.showQRView(true, false);
                }
                if (isRes) {
                    ToastUtil.showShort(view.getContext(), "请在主屏上操控学习资源/学习任务");
                }
            }
        }.execute();
        // Runs alongside the parsing above; the student list arrives through its own callback.
        initStudentInfo();

        // The scene check only runs when a RainBoxId is known; otherwise the auto-scene flag is
        // cleared and the environment entry hidden.
        if (!StringUtil.isEmpty(LanServer.RainBoxId)) {
            checkAutoScene();
        } else {
            LanServer.haveAutoSceneMessageOpen = false;
            view.showEnvEntry(false);
        }
    }

    @Override
    public void startClass() {


        // An exhausted budget is only reset here, with no command sent; otherwise the start
        // command goes out with the current courseware id when the view state is 1, else 0, and
        // the view is told to start with isSelf true.
        if (checkStartCount <= 0) {
            checkStartCount = 3;
        } else {
            long snid = 0;
            if (view.getViewState() == 1) {
                snid = ClassCoursewareModel.getInstance().getCoursewareId(curCoursewarePage);
            }
            CommandHelper.sendStartClass(snid);
            view.startClass(true);
        }

    }

    @Override
    public void stopClass() {
        // 发送 上课结束 指令
        CommandHelper.sendStopClass();
        LanServer.getInstance().endClass();
        view.onClassStopped();
        LanServer.isInClass = false;
    }

    @Override
    public void onRecordConfirm() {
        // Confirms recording by sending state "1" to the teacher, setting the local record state
        // to 1 and posting event_recording_change, which the subscription in registerEvents turns
        // into a view refresh.
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("state", "1");
        LanServer.getInstance().sendMsgToTeacher(
                LanServer.EVENT_RECORD_CLASS, dataMap);
        RecordHelper.getInstance().setRecordState(1);
        rxManager.post("event_recording_change", "state");
        view.hideRecordDialog();
    }

    @Override
    public void onAnnotationClick() {

        // Nothing happens unless LanServer confirms a class is running. Annotation also needs the
        // courseware view (state other than 0) and a page index inside the courseware list;
        // otherwise the unavailable toast is shown.
        if (LanServer.getInstance().checkStartClass()) {
            if (view.getViewState() == 0 ||
                    ClassCoursewareModel.getInstance().getCoursewares() == null ||
                    ClassCoursewareModel.getInstance().getCoursewares().size() <= curCoursewarePage) {
                ToastUtil.showShort(view.getContext(), "功能暂时无法使用");
            } else {
                // Only the two source types 3 and 11 can be annotated; any other type gets the
                // unavailable toast.
                int sourceType = ClassCoursewareModel.getInstance().getCoursewares().get(curCoursewarePage).sourceType;
                if (sourceType == 3 || sourceType == 11) {
                    // The image URL is stored on LanServer before the editor opens. The editor
                    // gets the OSS path and snapshot id, and the teacher side gets
                    // EVENT_ENTER_ANNOTATE with the courseware id of the current page.
                    LanServer.imageURL = ClassCoursewareModel.getInstance().getCoursewares().get(curCoursewarePage).ossPath;
                    Intent intent = new Intent(view.getContext(), CommentsEditActivity.class);
                    intent.putExtra("osspath", ClassCoursewareModel.getInstance().getCoursewares().get(curCoursewarePage).ossPath);
                    intent.putExtra("snapshotContentId", ClassCoursewareModel.getInstance().getCoursewares().get(curCoursewarePage).snapshotContentId);
                    rxManager.post("event_enter_screen_show", "");
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("snapshotContentId", ClassCoursewareModel.getInstance().getCoursewareId(curCoursewarePage) + "");
                    LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_ENTER_ANNOTATE,
                            dataMap);
                    // The context is cast to Activity right after, to suppress the transition
                    // animation, so the view's context must be an Activity.
                    view.getContext().startActivity(intent);
                    ((Activity) view.getContext()).overridePendingTransition(R.anim.activity_null, R.anim.activity_null);
                } else {
                    ToastUtil.showShort(view.getContext(), "功能暂时无法使用");
                }
            }
        }
    }

    @Override
    public void onAnswerClick(FragmentManager fm) {
        // State 0 opens the picker in its non-group mode, as in the extraction handler below.
        PickerDialog.getInstance(0).show(fm, PickerDialog.class.getName());
    }


    @Override
    public boolean isInClass() {
        return LanServer.isInClass;
    }

    @Override
    public void registerEvents() {
        // Every subscription is made on rxManager, so this must follow init(), and clear() removes
        // them all.
        rxManager.on("event_synch_sign", new Action1<Object>() {
            @Override
            public void call(Object o) {
                view.setSynch(true);
            }
        });

        rxManager.on("event_understand_sign", new Action1<Object>() {
            @Override
            public void call(Object o) {
                String name = (String) o;
                ToastUtil.showWarnToast(view.getContext(), name + "不理解");
            }
        });


        rxManager.on("event_application_screen", new Action1<Object>() {
            @Override
            public void call(Object o) {
                ControlApplicationScreen info = (ControlApplicationScreen) o;

                // Only shares aimed at the main screen are taken. A share with the same name and
                // URL as one already in the current list is ignored, so repeated messages do not
                // duplicate entries.
                if (info.screenId != null && LanServer.mainScreenId.equals(info.screenId)) {
                    if (ClassMainModel.studentPollInfoList.size() > 0) {
                        for (ControlApplicationScreen sInfo : ClassMainModel.studentPollInfoList) {
                            if (info.name.equals(sInfo.name) && info.url.equals(sInfo.url)) {
                                return;
                            }
                        }
                    }

                    // A share sent under the teacher's own group name is relabelled as the teacher
                    // before it is listed.
                    if (info.name.equals(LanServer.mGroup)) {
                        info.name = "老师";
                    }
                    // Preloads the shared image as a bitmap with full disk caching, so later
                    // display can come from Glide's cache.
                    Glide.with(view.getContext())
                            .load(info.url)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .preload();
                    // The share is prepended to the student list and its group list, then the
                    // screen list and poll view are refreshed.
                    addToGroupPollInfoList(info);
                    rxManager.post("event_refresh_screen_list", "");
                    view.refreshPoll();
                }
            }
        });


        rxManager.on("event_page_tap", new Action1<Object>() {
            @Override
            public void call(Object o) {
                view.hideScreenPopup();
                view.hideStudentPopup();
                view.onClassStarted();

            }
        });


        rxManager.on("event_start_class", new Action1<Object>() {
            @Override
            public void call(Object o) {
                view.startClass(false);
            }
        });

        rxManager.on("event_exit_class", new Action1<Object>() {
            @Override
            public void call(Object o) {
                LanServer.isInClass = false;
                view.onClassStopped();
            }
        });


        // Opens the editor for a shared screen; snapshot id -1 marks that it is not tied to a
        // courseware page.
        rxManager.on("event_show_screen", new Action1<Object>() {
            @Override
            public void call(Object o) {
                ControlApplicationScreen info = (ControlApplicationScreen) o;
                LanServer.imageURL = info.url;
                Intent intent = new Intent(view.getContext(), CommentsEditActivity.class);
                intent.putExtra("url", info.url);
                intent.putExtra("name", info.name);
                intent.putExtra("isTeacher", info.isTeacher);
                intent.putExtra("snapshotContentId", -1L);
                view.getContext().startActivity(intent);

                // For a student share, when the student screen dialog is not in front, the current
                // list is prepended to the history, the group lists are moved into group history,
                // and the current lists are emptied.
                if (!info.isTeacher && !TeacherApplication.isForeground(view.getContext(), StudentScreenDialogActivity.class.getName())) {
                    ClassMainModel.studentPollInfoHistoryList.addAll(0, ClassMainModel.studentPollInfoList);
                    ClassMainModel.studentPollInfoList.clear();
                    if (ClassMainModel.groupPollInfoList != null) {
                        addPollInfoListToHistory();
                    }
                    clearPollInfoList();
                    view.refreshPoll();
                }
                rxManager.post("event_enter_screen_show", "");
            }
        });

        rxManager.on("request_errro", new Action1<Object>() {
            @Override
            public void call(Object o) {
            }
        });

        rxManager.on("event_barrage_message", new Action1<Object>() {
            @Override
            public void call(Object o) {
                BarrageMessageInfo info = (BarrageMessageInfo) o;
                view.sendBarrage(info.content, info.colorType);
            }
        });

        // Moves the current shares into history in their present order (fromCommand true, so no
        // reversal), rebuilds group history, then empties the current lists.
        rxManager.on("event_add_history_screenlist", new Action1<Object>() {
            @Override
            public void call(Object o) {
                addAllToHisGroupPollInfoList(ClassMainModel.studentPollInfoList, true);
                clearPollInfoList();
                rxManager.post("event_refresh_screen_list", "");
            }
        });


        rxManager.on("event_apply_shoot_screen", new Action1<Object>() {
            @Override
            public void call(Object o) {
                String name = (String) o;
                Intent intent = new Intent(view.getContext(), ShootScreenDialogActivity.class);
                intent.putExtra("name", name);
                view.getContext().startActivity(intent);
            }
        });


        rxManager.on("event_switch_barrage", new Action1<Object>() {
            @Override
            public void call(Object o) {
                view.setBarrage(true);
            }
        });


        // The toast reads LanServer.autoSceneMessageOpen after event_change_auto_scene has been
        // posted.
        rxManager.on("event_switch_auto_scene", new Action1<Object>() {
            @Override
            public void call(Object o) {
                rxManager.post("event_change_auto_scene", "");
                if (LanServer.autoSceneMessageOpen) {
                    ToastUtil.showShort(view.getContext(), R.string.scene_auto_open);
                } else {
                    ToastUtil.showShort(view.getContext(), R.string.scene_auto_close);
                }
            }
        });

        rxManager.on("event_switch_secondary_screen", new Action1<Object>() {
            @Override
            public void call(Object o) {
                view.setSecondaryScreen(true);
            }
        });

        rxManager.on("event_show_qr_code", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The payload must be a Boolean; it is unboxed here.
                boolean isShow = (boolean) o;
                if (isShow) {
                    view.showQRView(true, false);
                } else {
                    view.showQRView(false, false);
                }
            }
        });


        // The answer is saved to the local course table before it is passed on to the main-screen
        // listeners.
        rxManager.on("event_subjective_answer_for_main", new Action1<Object>() {
            @Override
            public void call(Object o) {
                ControlSubmitAnswer info = (ControlSubmitAnswer) o;
                CourseTableHelper.saveAnswer(view.getContext(), info);

                // 主屏上的主观题提交信息
                rxManager.post("event_subjective_answer", info);
            }
        });


        // State 0 shows the network error dialog; any other value hides it.
        rxManager.on("event_connect_state", new Action1<Object>() {
            @Override
            public void call(Object o) {
                int state = (int) o;
                if (state == 0) {
                    view.showNetErrorDialog();
                } else {
                    view.hideNetErrorDialog();
                }
            }
        });

        rxManager.on("event_secondary_screen_change", new Action1<Object>() {
            @Override
            public void call(Object o) {
                view.showFpEntry(LanServer.haveSecondaryScreen);
            }
        });

        rxManager.on("event_close_all_ppw", new Action1<Object>() {
            @Override
            public void call(Object o) {
                view.hideQRMenu();
            }
        });


        rxManager.on("event_recording_change", new Action1<Object>() {
            @Override
            public void call(Object o) {
                view.setRecordingViewState();
            }
        });


        // Only tracks the page index; startClass, annotation and checkStartEvent read it.
        rxManager.on("event_courseware_page", new Action1<Object>() {
            @Override
            public void call(Object o) {
                int index = (int) o;
                curCoursewarePage = index;
            }
        });

        rxManager.on("event_click_content", new Action1<Object>() {
            @Override
            public void call(Object o) {
                view.toggleMenu();
            }
        });


        rxManager.on("event_start_extract", new Action1<Object>() {
            @Override
            public void call(Object o) {
                final ControlExtractResult info = (ControlExtractResult) o;
                int state;
                // The lowercased type must be a suffix of "group" to get state 1: for example
                // "Group" gives 1 and "student" gives 0.
                if ("group".endsWith(info.type.toLowerCase())) {
                    state = 1;
                } else {
                    state = 0;
                }
                PickerDialog dialog = PickerDialog.getInstance(state);
                // The picker is shown only when it is not already showing; a showing dialog gets
                // no new extraction.
                if (dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing()) {
                    dialog.show(view.getCusFragmentManager(), PickerDialog.class.getName());
                    // The first-extraction event is posted to the next pass of the looper, so the
                    // dialog just shown can receive it.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            rxManager.post("event_start_extract_first", info);
                        }
                    });
                }
            }
        });

        rxManager.on("event_jump_resource", new Action1<Object>() {
            @Override
            public void call(Object o) {
                String id = (String) o;
                // "000" returns to the overview and "001" opens the courseware. Any other
                // non-empty id only shows the hint to use the main screen; an empty or null id
                // does nothing.
                if (!TextUtils.isEmpty(id) && id.equals("000")) {
                    view.onBackOverviewFragment();
                } else if (!TextUtils.isEmpty(id) && id.equals("001")) {
                    view.onGotoCoursewareFragment();
                } else if (!TextUtils.isEmpty(id) && !id.equals("000") && !id.equals("001")) {
                    ToastUtil.showShort(view.getContext(), "请在主屏上操控学习资源/学习任务");
                }

            }
        });

        // When LanServer reports its base state, the view is resynced: started if the status is
        // "class", barrage off, synch on, and the synchro info is parsed again.
        rxManager.on("event_lanserver_base_state", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (LanServer.classInitStatus.equals("class")) {
                    view.onClassStarted();
                }
                view.setBarrage(false);
                view.setSynch(true);

                // Same background parse as in initData, but with nothing to do afterwards.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        analysisSynchroInfo();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                    }
                }.execute();
            }
        });


        rxManager.on(CommandEvent.EVENT_VICE_INFO, new Action1<Object>() {
            @Override
            public void call(Object o) {
                setViceScreenState();
            }
        });
    }

    /**
     * A scene id other than -1 enables auto-scene and shows the environment entry. Both -1 and a
     * failed request fall back to checkSmartIOT.
     */
    private void checkAutoScene() {
        model.checkAutoScene(new OnModelRequestListener() {
            @Override
            public void onSuccess(Object o) {
                SceneBean sceneBean = (SceneBean) o;
                if (sceneBean.sceneId != -1) {
                    LanServer.sceneId = sceneBean.sceneId;
                    LanServer.haveAutoSceneMessageOpen = true;
                    view.showEnvEntry(true);
                } else {
                    LanServer.haveAutoSceneMessageOpen = false;
                    checkSmartIOT();
                }

            }

            @Override
            public void onError(Throwable e) {
                LanServer.haveAutoSceneMessageOpen = false;
                checkSmartIOT();
            }
        });
    }

    /**
     * The environment entry is shown only when the IOT check succeeds with smartiot true; a
     * failure hides it.
     */
    private void checkSmartIOT() {
        model.checkSmartIOT(new OnModelRequestListener() {
            @Override
            public void onSuccess(Object o) {
                IOTBean iotBean = (IOTBean) o;
                if (iotBean.smartiot) {
                    view.showEnvEntry(true);
                } else {
                    view.showEnvEntry(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                view.showEnvEntry(false);
            }
        });
    }

    private void initStudentInfo() {
        // Readers get an empty list instead of null until the request succeeds; a failed request
        // keeps the old list and reports the error.
        if (LanServer.mStudentInfoList == null) {
            LanServer.mStudentInfoList = new ArrayList<>();
        }
        // On success the whole list is replaced, not merged.
        model.getStudentList(new OnModelRequestListener() {
            @Override
            public void onSuccess(Object o) {
                List<StudentInfo> result = (List<StudentInfo>) o;
                LanServer.mStudentInfoList = result;

            }

            @Override
            public void onError(Throwable e) {
                NetUtil.throwableError(e, view.getContext());
            }
        });
    }

    /**
     * Runs on a background thread. Only the "applicationScreen" key of the synchro JSON is read;
     * it becomes the history list, and a JSONException is only printed.
     */
    private void analysisSynchroInfo() {
        //分析同步信息
        String SynchroStr = LanServer.getInstance().synchroInfo;
        if (!StringUtil.isEmpty(SynchroStr)) {
            try {
                JSONTokener jsonParser = new JSONTokener(SynchroStr);
                JSONObject root = (JSONObject) jsonParser.nextValue();

                if (root.has("applicationScreen")) {
                    Gson gson = new GsonBuilder().create();
                    Type type = new TypeToken<ArrayList<ControlApplicationScreen>>() {
                    }.getType();
                    // Gson needs the TypeToken for the element type, otherwise the list elements
                    // would not be ControlApplicationScreen.
                    final List<ControlApplicationScreen> screens = gson.fromJson(root.getString("applicationScreen"), type);
                    // The shared lists are only changed on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (ClassMainModel.studentPollInfoHistoryList == null) {
                                ClassMainModel.studentPollInfoHistoryList = new ArrayList<>();
                            }
                            // History is rebuilt from scratch, then filled with fromCommand false,
                            // which reverses it. Example: JSON [A,B,C] gives history [C,B,A].
                            clearHisPollInfoList();
                            addAllToHisGroupPollInfoList(screens, false);
                        }
                    });
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void setViceScreenState() {
        // Mirrors LanServer's broadcast flag and the main and secondary screen switches onto the
        // view; the EVENT_VICE_INFO subscription calls it again.
        if (LanServer.isMainScreenBroadcast) {
            view.onMainScreenBroadcasting();
        } else {
            view.onMainScreenBroadcastReady();
        }
        view.onMainScreenSwitch(LanServer.isOpenMainScreen);
        view.onViceScreenSwitch(LanServer.isOpenSecondaryScreen);
    }


    /**
     * Static so other classes can reset the lists. The student history list is emptied but kept;
     * the group history is emptied list by list and then set to null, so the next writer must
     * create it again.
     */
    public static void clearHisPollInfoList() {
        if (ClassMainModel.studentPollInfoHistoryList != null) {
            ClassMainModel.studentPollInfoHistoryList.clear();
        }
        if (ClassMainModel.groupHisPollInfoList != null) {
            for (List<ControlApplicationScreen> groupHisPollInfo : ClassMainModel.groupHisPollInfoList) {
                if (groupHisPollInfo != null) {
                    groupHisPollInfo.clear();
                }
            }
            ClassMainModel.groupHisPollInfoList.clear();
            ClassMainModel.groupHisPollInfoList = null;
        }
    }

    /**
     * Same pattern for the current lists: the student list is kept empty and the group list
     * becomes null.
     */
    public static void clearPollInfoList() {
        if (ClassMainModel.studentPollInfoList != null) {
            ClassMainModel.studentPollInfoList.clear();
        }
        if (ClassMainModel.groupPollInfoList != null) {
            for (List<ControlApplicationScreen> groupPollInfo : ClassMainModel.groupPollInfoList) {
                if (groupPollInfo != null) {
                    groupPollInfo.clear();
                }
            }
            ClassMainModel.groupPollInfoList.clear();
            ClassMainModel.groupPollInfoList = null;
        }
    }


    /**
     * Callers must make sure groupPollInfoList is non-null. Each group's current shares are
     * prepended to the history slot with the same index, and a slot is created when it is missing.
     * Example: history [[x]], current [[a],[b]] gives [[a,x],[b]].
     */
    public static void addPollInfoListToHistory() {
        if (ClassMainModel.groupHisPollInfoList == null) {
            ClassMainModel.groupHisPollInfoList = new ArrayList<>();
        }
        int size = ClassMainModel.groupPollInfoList.size();
        for (int i = 0; i < size; i++) {
            List<ControlApplicationScreen> groupPollInfo = ClassMainModel.groupPollInfoList.get(i);

            // Size equal to i means the slot does not exist yet and is appended; a null slot at i
            // gets a new list inserted at i.
            if (ClassMainModel.groupHisPollInfoList.size() == i || ClassMainModel.groupHisPollInfoList.get(i) == null) {
                List<ControlApplicationScreen> groupHisPollInfo = new ArrayList<>();
                ClassMainModel.groupHisPollInfoList.add(i, groupHisPollInfo);
            }
            ClassMainModel.groupHisPollInfoList.get(i).addAll(0, groupPollInfo);
        }
    }


    /**
     * Every share goes to the front of the student list. With grouping on, the group lists are
     * created on first use, one per group reported by GroupHelper, and the share is also prepended
     * to its group's list.
     */
    private void addToGroupPollInfoList(ControlApplicationScreen info) {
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
            // A share with no group index is kept only in the student list.
            if (!TextUtils.isEmpty(info.groupIndex)) {
                int infoIndex = Integer.valueOf(info.groupIndex);
                // The index is clamped into range. Example: with 4 groups, "7" becomes 3 and "-2"
                // becomes 0.
                if (infoIndex > ClassMainModel.groupPollInfoList.size() - 1) {
                    infoIndex = ClassMainModel.groupPollInfoList.size() - 1;
                }
                if (infoIndex < 0) {
                    infoIndex = 0;
                }
                ClassMainModel.groupPollInfoList.get(infoIndex).add(0, info);
            }
        }
    }

    /**
     * Appends the given shares to the student history. With grouping on, the whole group history
     * is then rebuilt from that full list, not just from the new items.
     */
    private void addAllToHisGroupPollInfoList(List<ControlApplicationScreen> hisPollInfoList, boolean fromCommand) {
        ClassMainModel.studentPollInfoHistoryList.addAll(hisPollInfoList);
        if (!fromCommand) {
            // When not from a command, the whole history is reversed, including entries that were
            // already there.
            Collections.reverse(ClassMainModel.studentPollInfoHistoryList);
        }
        if (GroupHelper.isGroupable()) {
            if (ClassMainModel.groupHisPollInfoList == null) {
                ClassMainModel.groupHisPollInfoList = new ArrayList<>();
            } else {
                ClassMainModel.groupHisPollInfoList.clear();
            }
            // Each group collects the history entries whose groupIndex equals its position,
            // prepending each one, so a group's order is the reverse of the history order. An
            // index at or above the group count is left out of the group history.
            int groupCount = GroupHelper.getGroupListInfo().group.size();
            for (int i = 0; i < groupCount; i++) {
                List<ControlApplicationScreen> groupHisPollInfo = new ArrayList<>();
                for (ControlApplicationScreen hisStudentPollInfo : ClassMainModel.studentPollInfoHistoryList) {
                    if (!TextUtils.isEmpty(hisStudentPollInfo.groupIndex)) {
                        if (Integer.valueOf(hisStudentPollInfo.groupIndex) == i) {
                            groupHisPollInfo.add(0, hisStudentPollInfo);
                        }
                    }
                }
                ClassMainModel.groupHisPollInfoList.add(groupHisPollInfo);
            }
        }
    }

    @Override
    public void checkStartEvent(final boolean isSelf) {
        // The attempt is counted before the query, so both success and error paths see the reduced
        // budget.
        checkStartCount--;
        model.checkClassStatus(new OnModelRequestListener() {
            @Override
            public void onSuccess(Object o) {

                JWStoreInfo jwStoreInfo = (JWStoreInfo) o;
                // Status 0 means the class has not started yet: retry through the view while
                // attempts remain, otherwise reset and toast. Any status other than 0 or 1 does
                // nothing.
                if (jwStoreInfo.status == 0) {
                    if (checkStartCount <= 0) {
                        checkStartCount = 3;
                        ToastUtil.showShort(TeacherApplication.getTeacherApplication(), "启动上课状态失败，请重试！");
                    } else {
                        view.startClass(isSelf);
                    }
                } else if (jwStoreInfo.status == 1) {
                    // For the presenter's own start, the current page is broadcast, the class is
                    // marked as started, and the record prompt may be shown.
                    if (isSelf) {
                        long snId = 0;
                        if (view.getViewState() == 1) {
                            snId = ClassCoursewareModel.getInstance().getCoursewareId(curCoursewarePage);
                        }
                        rxManager.post("event_send_goto_page", curCoursewarePage);
                        LanServer.isInClass = true;
                        view.onClassStarted();
                        // The record dialog is shown only if recording is available, has not
                        // started (state ≤ 0), isStartClass is false, and the tip is still due;
                        // the tip flag is cleared so it shows only once.
                        if (!isStartClass && LanServer.hasRecord && RecordHelper.getInstance().getRecordState() <= 0) {
                            if (LanServer.isShowRecordTips) {
                                LanServer.isShowRecordTips = false;
                                view.showRecordDialog();
                            }
                        }
                    } else {
                        LanServer.isInClass = true;
                        view.onClassStarted();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request uses the same retry rule as status 0.
                if (checkStartCount <= 0) {
                    checkStartCount = 3;
                    ToastUtil.showShort(TeacherApplication.getTeacherApplication(), "启动上课状态失败，请重试！");
                } else {
                    view.startClass(isSelf);
                }
            }
        });
    }

    /**
     * Sets LanServer's init status and in-class flag from the server: 0 gives "ready", 1 gives
     * "class" and updates the view, and any other status leaves both unchanged.
     */
    private void checkStartStatus() {
        model.checkClassStatus(new OnModelRequestListener() {
            @Override
            public void onSuccess(Object o) {

                JWStoreInfo jwStoreInfo = (JWStoreInfo) o;
                if (jwStoreInfo.status == 0) {
                    LanServer.classInitStatus = "ready";
                    LanServer.isInClass = false;
                } else if (jwStoreInfo.status == 1) {
                    LanServer.classInitStatus = "class";
                    LanServer.isInClass = true;
                    view.onClassStarted();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed check is treated the same as not started.
                LanServer.classInitStatus = "ready";
                LanServer.isInClass = false;
            }
        });
    }
}
