/*
 * Connects the LAN socket connection to the app's in-process event bus for the teacher side of a
 * classroom session. Incoming socket events go to listener fields, which often log the raw
 * payload, usually decode it with Gson or org.json, sometimes update static flags on LanServer,
 * and then post an event through the shared rxManager so other parts of the app can react.
 * addListener registers the listeners once and receiveOff unregisters them, clears rxManager and
 * re-arms registration, so the two are meant to be called in pairs. The static send methods go the
 * other way: they build small key-value maps and hand them to LanServer. The switch senders flip
 * the same LanServer flags that the matching incoming listeners overwrite.
 */
package net.torromex.smartclass.teacher.classcontrol.command;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quamenix.info.libraryapi.RxEvent.RxManager;

import io.socket.emitter.Emitter;

import java.util.HashMap;
import java.util.Map;

import net.torromex.smartclass.teacher.RxEvent.EventConfig;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.SocketIoRspListener;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.BarrageMessageInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlAnnotateInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlApplicationScreen;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlExtractResult;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlFullScreen;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlResInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlShootScreenInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlSubmitAnswer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlSwitchInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlUnderstandInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlWareInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ViceInfo;
import net.torromex.smartclass.teacher.utils.UmUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns one set of listener objects, and receiveOff passes the very objects that
 * addListener registered, so these fields must keep pointing at the same listeners for the life of
 * the instance.
 */
public class CommandHelper {
    /**
     * Guards addListener so repeated calls do not register the listeners again; only receiveOff
     * sets it back to false.
     */
    private boolean isAddListener = false;


    /**
     * The listeners from here down to pushTask forward the payload string exactly as received,
     * without logging or decoding it.
     */
    private Emitter.Listener endTaskLsn = new SocketIoRspListener("end_task") {
        @Override
        public void callBack(String args) {
            rxManager.post(EventConfig.EVENT_END_TASK_RX, args);
        }
    };

    private Emitter.Listener showResultLsn = new SocketIoRspListener(LanServer.EVENT_SHOW_RESULT) {
        @Override
        public void callBack(String args) {
            rxManager.post(EventConfig.EVENT_SHOW_RESULT_RX, args);
        }
    };

    private Emitter.Listener submitAnswer = new SocketIoRspListener(LanServer.EVENT_SUBMIT_RESULT) {
        @Override
        public void callBack(String args) {
            // Reports the raw payload under UM_EVENT_SUBMIT_RESULT_RECEIVE through UmUtil before
            // posting, so both receivers get the same unparsed string.
            UmUtil.getDefault().postEvent(TeacherApplication.getTeacherApplication(), UmUtil.UM_EVENT_SUBMIT_RESULT_RECEIVE,args);
            rxManager.post(EventConfig.EVENT_SUBMIT_RESULT_RX, args);
        }
    };

    private Emitter.Listener showQuestionLsn = new SocketIoRspListener(LanServer.EVENT_SHOW_QUESTION) {
        @Override
        public void callBack(String args) {
            rxManager.post(EventConfig.EVENT_SHOW_QUESTION_RX, args);
        }
    };

    private Emitter.Listener showAnswerLsn = new SocketIoRspListener(LanServer.EVENT_SHOW_ANSWER) {
        @Override
        public void callBack(String args) {
            rxManager.post(EventConfig.EVENT_SHOW_ANSWER_RX, args);
        }
    };

    private Emitter.Listener pushTask = new SocketIoRspListener(LanServer.EVENT_PUSH_TASK) {
        @Override
        public void callBack(String args) {
            rxManager.post(EventConfig.EVENT_PUSH_TASK_RX, args);
        }
    };

    /**
     * Routes one multiplexed socket event by its module and action fields, and a payload missing
     * either field is ignored. Any JSONException is printed and the message is dropped, and that
     * includes a missing data key on a branch that reads it.
     */
    private Emitter.Listener customAction = new SocketIoRspListener(LanServer.EVENT_CUSTOM_ACTION) {
        @Override
        public void callBack(String args) {
            try {
                JSONObject jsonObject = new JSONObject(args);
                if (jsonObject.has("module") && jsonObject.has("action")) {
                    String action = jsonObject.getString("action");
                    String module = jsonObject.getString("module");
                    // Exam traffic splits in two: a push forwards only the data part, while every
                    // other exam action forwards the whole original payload so subscribers can
                    // inspect the action themselves.
                    if (module.equals(LanServer.EVENT_EXAM_MODULE)) {
                        if (LanServer.EVENT_EXAM_PUSH.equals(action)) {
                            // get("data").toString() yields JSON text when data is an object or
                            // array, and the plain text when it is a string.
                            rxManager.post(EventConfig.EVENT_EXAM_PUSH_RX, jsonObject.get("data").toString());
                        } else {

                            // Result and subjective-result actions are also reported through
                            // UmUtil with only their data part; the bus post below runs for them
                            // as well.
                            if (LanServer.EVENT_EXAM_RESULT.equals(action)
                                    || LanServer.EVENT_EXAM_SHOW_SUBJECTIVE_RESULT.equals(action)) {
                                UmUtil.getDefault().postEvent(TeacherApplication.getTeacherApplication(), UmUtil.UM_EVENT_SUBMIT_RESULT_RECEIVE, jsonObject.get("data").toString());
                            }

                            rxManager.post(EventConfig.EVENT_EXAM_MODULE_RX, args);
                        }
                    } else if ("courseWave".equals(module)) {
                        if ("pptAnimation".equals(action)) {
                            rxManager.post("event_ppt_animation", jsonObject.get("data").toString());
                        } else if ("pptMode".equals(action)) {
                            rxManager.post("event_change_single_ppt_mode", jsonObject.get("data").toString());
                        }
                    } else if ("coursePPTMode".equals(module) && "changePPTModel".equals(action)) {
                        // The PC side switched its PPT mode; remember it and notify listeners
                        JSONObject js = new JSONObject(jsonObject.get("data").toString());
                        // Re-parsing the data text accepts data sent either as a nested object or
                        // as a JSON string. Data without a pptMode key, or with an empty mode,
                        // leaves the stored mode unchanged and posts nothing.
                        if (js.has("pptMode")) {
                            String mode = js.getString("pptMode");
                            if (!TextUtils.isEmpty(mode)) {
                                LanServer.pcPptMode = mode;
                                // The event carries an empty payload, so subscribers must read the
                                // new value from LanServer.pcPptMode; that is why the assignment
                                // comes first.
                                rxManager.post("event_change_ppt_mode", "");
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
     * Applies the remote course-sync switch by overwriting LanServer.isCourseSynch, the same flag
     * that sendSwitchSynch toggles locally, so whichever of the two runs last decides the value.
     */
    private Emitter.Listener synchListener = new SocketIoRspListener("switch_synchronous") {

        @Override
        public void callBack(String args) {
            // Like most of the decoding listeners below, passes the event name and raw text to
            // showReceiveMsglog before decoding, so the text is logged even if parsing then fails.
            LanServer.getInstance().showReceiveMsglog("switch_synchronous", args);

            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            // Gson maps the payload into ControlSwitchInfo, and only its open field is used here.
            ControlSwitchInfo info = gson.fromJson(args, ControlSwitchInfo.class);
            LanServer.isCourseSynch = info.open;
            // Posts an empty payload because the state travels through LanServer.isCourseSynch,
            // which is set just above.
            rxManager.post("event_synch_sign", "");

        }
    };

    /**
     * Forwards only the name field of the decoded payload, not the whole object.
     */
    private Emitter.Listener understand = new SocketIoRspListener(LanServer.EVENT_UNDERSTAND_SIGN) {

        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_UNDERSTAND_SIGN, args);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlUnderstandInfo info = gson.fromJson(args, ControlUnderstandInfo.class);
            String name = info.name;
            rxManager.post("event_understand_sign", name);
        }
    };

    /**
     * Decodes the payload to ControlApplicationScreen and posts the object itself;
     * showScreenListener uses the same type under a different bus event.
     */
    private Emitter.Listener onScreen = new SocketIoRspListener(LanServer.EVENT_APPLICATION_SCREEN) {

        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_APPLICATION_SCREEN, args);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlApplicationScreen info = gson.fromJson(args, ControlApplicationScreen.class);
            rxManager.post("event_application_screen", info);
        }
    };

    /**
     * Posts the decoded ControlWareInfo as it is; startClassListener decodes the same type but
     * forwards only its snapshotContentId.
     */
    private Emitter.Listener pageTapListener = new SocketIoRspListener(LanServer.EVENT_PAGE_TAP) {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_PAGE_TAP, args);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlWareInfo info = gson.fromJson(args, ControlWareInfo.class);
            rxManager.post("event_page_tap", info);

        }
    };

    private Emitter.Listener startClassListener = new SocketIoRspListener(LanServer.EVENT_START_CLASS) {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_START_CLASS, args);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlWareInfo info = gson.fromJson(args, ControlWareInfo.class);
            // Only the content id is forwarded. sendStartClass leaves this key out when its id is
            // zero or below, so a message built that way carries no id.
            long result = info.snapshotContentId;
            rxManager.post("event_start_class", result);

        }
    };

    private Emitter.Listener exitClassListener = new SocketIoRspListener(LanServer.EVENT_EXIT_CLASS) {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_EXIT_CLASS, args);
            // Clears the in-class flag without reading the payload and before posting, so
            // subscribers already see isInClass as false. Nothing in this class sets it back to
            // true.
            LanServer.isInClass = false;
            rxManager.post("event_exit_class", "");

        }
    };

    private Emitter.Listener enterAnnotateListener = new SocketIoRspListener(LanServer.EVENT_ENTER_ANNOTATE) {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_ENTER_ANNOTATE, args);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            // Only the snapshotContentId of the annotation info is forwarded.
            ControlAnnotateInfo info = gson.fromJson(args, ControlAnnotateInfo.class);
            long cid = info.snapshotContentId;
            rxManager.post("event_enter_annotate", cid);
        }
    };

    private Emitter.Listener showScreenListener = new SocketIoRspListener(LanServer.EVENT_SHOW_SCREEN) {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SHOW_SCREEN, args);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlApplicationScreen info = gson.fromJson(args, ControlApplicationScreen.class);
            rxManager.post("event_show_screen", info);
        }
    };

    private Emitter.Listener barrageMessageListener = new SocketIoRspListener(LanServer.EVENT_BARRAGE_MESSAGE) {
        @Override
        public void callBack(String args) {
            // While barrage messages are switched off, incoming ones are dropped before logging or
            // decoding, so they neither reach subscribers nor show up in the log. The flag is set
            // by barrageSwitchListener and sendSwitchBarrage.
            if (LanServer.barrageMessageOpen) {
                LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_BARRAGE_MESSAGE, args);
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                BarrageMessageInfo info = gson.fromJson(args, BarrageMessageInfo.class);
                rxManager.post("event_barrage_message", info);
            }
        }
    };

    private Emitter.Listener addScreenListListener = new SocketIoRspListener(LanServer.EVENT_ADD_HISTORY_SCREENLIST) {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_ADD_HISTORY_SCREENLIST, args);
            // The payload is logged but otherwise ignored; subscribers receive null and learn only
            // that the event occurred.
            rxManager.post("event_add_history_screenlist", null);
        }
    };

    private Emitter.Listener shootScreenListener = new SocketIoRspListener(LanServer.EVENT_APPLY_SHOOT_SCREEN) {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_APPLY_SHOOT_SCREEN, args);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            // Decodes with ControlExtractResult, the type the extract listeners also use, and
            // forwards only its name.
            ControlExtractResult info = gson.fromJson(args, ControlExtractResult.class);
            String name = info.name;
            rxManager.post("event_apply_shoot_screen", name);
        }
    };

    /**
     * Copies the remote barrage switch into LanServer.barrageMessageOpen, which gates
     * barrageMessageListener, so an incoming open=false stops later barrage messages from being
     * posted.
     */
    private Emitter.Listener barrageSwitchListener = new SocketIoRspListener(LanServer.EVENT_SWITCH_BARRAGE) {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SWITCH_BARRAGE, args);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlSwitchInfo info = gson.fromJson(args, ControlSwitchInfo.class);
            LanServer.barrageMessageOpen = info.open;
            rxManager.post("event_switch_barrage", "");
        }
    };

    private Emitter.Listener autoSceneSwitchListener = new SocketIoRspListener("switch_auto_scene") {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog("switch_auto_scene", args);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlSwitchInfo info = gson.fromJson(args, ControlSwitchInfo.class);
            LanServer.autoSceneMessageOpen = info.open;
            // Unlike the other switch listeners, this one posts the new flag value itself rather
            // than an empty string.
            rxManager.post("event_switch_auto_scene", LanServer.autoSceneMessageOpen);
        }
    };

    /**
     * Writes LanServer.isOpenSecondaryScreen, which viceInfoListener and sendSwitchSecondaryScreen
     * also write, so whichever runs last decides the value.
     */
    private Emitter.Listener secondaryScreenSwitchListener = new SocketIoRspListener(LanServer.EVENT_SWITCH_SECONDARY_SCREEN) {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SWITCH_SECONDARY_SCREEN, args);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlSwitchInfo info = gson.fromJson(args, ControlSwitchInfo.class);
            LanServer.isOpenSecondaryScreen = info.open;
            rxManager.post("event_switch_secondary_screen", "");
        }
    };

    /**
     * Posts only the show flag of the decoded payload; closeAllWinListener decodes the same type
     * and likewise forwards just show.
     */
    private Emitter.Listener qrCodeListener = new SocketIoRspListener(LanServer.EVENT_SHOW_QR_CODE) {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SHOW_QR_CODE, args);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlShootScreenInfo info = gson.fromJson(args, ControlShootScreenInfo.class);
            rxManager.post("event_show_qr_code", info.show);
        }
    };

    /**
     * Forwards the whole decoded ControlSubmitAnswer, under a different bus event than the raw
     * submit-result relay near the top.
     */
    private Emitter.Listener answerListen = new SocketIoRspListener(LanServer.EVENT_SUBJECTIVE_ANSWER) {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SUBJECTIVE_ANSWER, args);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlSubmitAnswer info = gson.fromJson(args, ControlSubmitAnswer.class);
            rxManager.post("event_subjective_answer_for_main", info);

        }
    };

    private Emitter.Listener closeAllWinListener = new SocketIoRspListener("close_all_popup_window") {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog("close_all_popup_window", args);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlShootScreenInfo info = gson.fromJson(args, ControlShootScreenInfo.class);
            rxManager.post("event_close_all_ppwindow", info.show);

        }
    };

    /**
     * Posts the fullStatus value; sendVideoFullScreen sends the same key under the same event name
     * for the outgoing direction.
     */
    private Emitter.Listener fullScreenListener = new SocketIoRspListener("ppt_video_fullscreen") {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog("ppt_video_fullscreen", args);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlFullScreen info = gson.fromJson(args, ControlFullScreen.class);
            rxManager.post("event_video_fullscreen", info.fullStatus);

        }
    };


    /**
     * Of the three extract listeners, start and result post the decoded ControlExtractResult,
     * while close posts an empty string without decoding anything.
     */
    private Emitter.Listener startExtractresult = new SocketIoRspListener(LanServer.EVENT_START_EXTRACT) {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_START_EXTRACT, args);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlExtractResult info = gson.fromJson(args, ControlExtractResult.class);
            rxManager.post("event_start_extract", info);

        }
    };
    private Emitter.Listener showExtractresult = new SocketIoRspListener(LanServer.EVENT_RESULT_EXTRACT) {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_RESULT_EXTRACT, args);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlExtractResult info = gson.fromJson(args, ControlExtractResult.class);
            rxManager.post("event_result_extract", info);

        }
    };
    private Emitter.Listener closeExtractresult = new SocketIoRspListener(LanServer.EVENT_CLOSE_EXTRACT) {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_CLOSE_EXTRACT, args);
            rxManager.post("event_close_extract", "");
        }
    };
    /**
     * Forwards only the resource id; sendJumpResource builds the matching id key for the outgoing
     * direction.
     */
    private Emitter.Listener jumpResource = new SocketIoRspListener("jump_resource") {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog("jump_resource", args);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ControlResInfo info = gson.fromJson(args, ControlResInfo.class);
            rxManager.post("event_jump_resource", info.id);

        }
    };


    /**
     * Copies four screen settings from one ViceInfo message into LanServer statics together, then
     * posts an empty CommandEvent.EVENT_VICE_INFO so subscribers read the updated statics.
     */
    private Emitter.Listener viceInfoListener = new SocketIoRspListener(LanServer.VICE_INFO) {

        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.VICE_INFO, args);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            ViceInfo viceInfo = gson.fromJson(args, ViceInfo.class);
            LanServer.isOpenMainScreen = viceInfo.vice_main_screen;
            LanServer.isOpenSecondaryScreen = viceInfo.vice_screens;
            LanServer.isMainScreenBroadcast = viceInfo.vice_main_broadcast;
            LanServer.viceScreenMode = viceInfo.vice_screen_mode;

            rxManager.post(CommandEvent.EVENT_VICE_INFO, "");
        }
    };







    /**
     * Registers every listener above with LanServer, each under the same event name its
     * constructor received. Calls after the first do nothing until receiveOff resets the guard. To
     * add a listener, declare the field, register it here and remove it in receiveOff, using one
     * event name in all three places.
     */
    public void addListener() {
        if (!isAddListener) {
            isAddListener = true;
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_START_CLASS, startClassListener);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_UNDERSTAND_SIGN, understand);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_APPLICATION_SCREEN, onScreen);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_PAGE_TAP, pageTapListener);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_EXIT_CLASS, exitClassListener);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_ENTER_ANNOTATE, enterAnnotateListener);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_SHOW_SCREEN, showScreenListener);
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
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_START_EXTRACT, startExtractresult);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_RESULT_EXTRACT, showExtractresult);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_CLOSE_EXTRACT, closeExtractresult);
            LanServer.getInstance().receiveTeacherMessages("jump_resource", jumpResource);
            LanServer.getInstance().receiveTeacherMessages(LanServer.VICE_INFO, viceInfoListener);
            LanServer.getInstance().receiveTeacherMessages("switch_synchronous", synchListener);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_CUSTOM_ACTION, customAction);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_PUSH_TASK, pushTask);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_SHOW_ANSWER, showAnswerLsn);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_SHOW_QUESTION, showQuestionLsn);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_SUBMIT_RESULT, submitAnswer);
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_SHOW_RESULT, showResultLsn);
            LanServer.getInstance().receiveTeacherMessages("end_task", endTaskLsn);

        }

    }


    /**
     * Declared after the listeners but read only inside their callBack methods, which run after
     * construction has finished, so field initialisation order does not matter. Every listener
     * posts through this one instance.
     */
    private RxManager rxManager = new RxManager();

    /**
     * Unregisters the same thirty listener objects that addListener registered and clears
     * rxManager. It performs all removals even if addListener was never called.
     */
    public void receiveOff() {
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_UNDERSTAND_SIGN, understand);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_APPLICATION_SCREEN, onScreen);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_PAGE_TAP, pageTapListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_START_CLASS, startClassListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_EXIT_CLASS, exitClassListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_ENTER_ANNOTATE, enterAnnotateListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_SHOW_SCREEN, showScreenListener);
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
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_START_EXTRACT, startExtractresult);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_RESULT_EXTRACT, showExtractresult);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_CLOSE_EXTRACT, closeExtractresult);
        LanServer.getInstance().receiveTeacherOff("jump_resource", jumpResource);
        LanServer.getInstance().receiveTeacherOff(LanServer.VICE_INFO, viceInfoListener);
        LanServer.getInstance().receiveTeacherOff("switch_synchronous", synchListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_CUSTOM_ACTION, customAction);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_PUSH_TASK, pushTask);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_SHOW_ANSWER, showAnswerLsn);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_SHOW_QUESTION, showQuestionLsn);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_SUBMIT_RESULT, submitAnswer);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_SHOW_RESULT, showResultLsn);
        LanServer.getInstance().receiveTeacherOff("end_task", endTaskLsn);

        if (rxManager != null) {
            rxManager.clear();
        }

        // Reset last, after removal and clearing, so a following addListener registers from
        // scratch.
        isAddListener = false;
    }


    /**
     * Sends the start-class command. A positive snid is included as snapshotContentId, while zero
     * or a negative value sends an empty map; for example, sendStartClass(0) sends an empty map.
     */
    public static void sendStartClass(long snid) {
        Map<String, Long> dataMap = new HashMap<String, Long>();
        if (snid > 0) {
            dataMap.put("snapshotContentId", snid);
        }
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_START_CLASS, dataMap);
    }

    /**
     * Sends the end-class event with an empty map through sendMsgToTeacherDirect rather than
     * sendMsgToTeacher.
     */
    public static void sendStopClass() {
        Map<String, Long> dataMap = new HashMap<String, Long>();
        LanServer.getInstance().sendMsgToTeacherDirect(LanServer.EVENT_END_CLASS, dataMap);
    }


    /**
     * Unlike sendStartClass, always includes snapshotContentId, even when snid is zero or
     * negative.
     */
    public static void sendPageTap(long snid) {
        Map<String, Long> dataMap = new HashMap<String, Long>();
        dataMap.put("snapshotContentId", snid);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_PAGE_TAP, dataMap);
    }

    public static void sendJumpResource(String resId) {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("id", resId);
        LanServer.getInstance().sendMsgToTeacherDirect("jump_resource", dataMap);
    }

    /**
     * The scale type is sent as a string; for example, type 2 becomes "2" under the scale key.
     */
    public static void sendScaleQrCode(int type) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("scale", type + "");
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SCALE_QR_CODE, dataMap);
    }

    /**
     * sendShowQrCode and sendCloseQrCode send the same event and differ only in the show value,
     * the same key that the incoming qrCodeListener reads.
     */
    public static void sendShowQrCode() {
        Map<String, Boolean> dataMap = new HashMap<>();
        dataMap.put("show", true);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SHOW_QR_CODE, dataMap);
    }

    public static void sendCloseQrCode() {
        Map<String, Boolean> dataMap = new HashMap<>();
        dataMap.put("show", false);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SHOW_QR_CODE, dataMap);
    }

    /**
     * Toggles the local barrage flag first and then sends the new value; for example, false
     * becomes true and open=true is sent. The local flag changes at once, so
     * barrageMessageListener starts or stops filtering without waiting for any incoming switch
     * message.
     */
    public static void sendSwitchBarrage() {
        LanServer.barrageMessageOpen = !LanServer.barrageMessageOpen;
        Map<String, Boolean> dataMap = new HashMap<String, Boolean>();
        if (LanServer.barrageMessageOpen) {
            dataMap.put("open", true);
        } else {
            dataMap.put("open", false);
        }
        LanServer.getInstance().sendMsgToTeacherDirect(LanServer.EVENT_SWITCH_BARRAGE, dataMap);
    }

    /**
     * Same toggle-then-send order for isCourseSynch; synchListener later overwrites it from any
     * incoming switch_synchronous message.
     */
    public static void sendSwitchSynch() {
        LanServer.isCourseSynch = !LanServer.isCourseSynch;
        Map<String, Boolean> dataMap = new HashMap<String, Boolean>();
        if (LanServer.isCourseSynch) {
            dataMap.put("open", true);
        } else {
            dataMap.put("open", false);
        }
        LanServer.getInstance().sendMsgToTeacherDirect("switch_synchronous", dataMap);
    }

    /**
     * Toggles isOpenSecondaryScreen, which viceInfoListener and secondaryScreenSwitchListener also
     * write, and sends the new state.
     */
    public static void sendSwitchSecondaryScreen() {
        LanServer.isOpenSecondaryScreen = !LanServer.isOpenSecondaryScreen;
        Map<String, Boolean> dataMap = new HashMap<String, Boolean>();
        if (LanServer.isOpenSecondaryScreen) {
            dataMap.put("open", true);
        } else {
            dataMap.put("open", false);
        }
        LanServer.getInstance().sendMsgToTeacherDirect(LanServer.EVENT_SWITCH_SECONDARY_SCREEN, dataMap);
    }

    /**
     * Passes the caller's value through unchanged; unlike the switch senders, it stores nothing
     * locally.
     */
    public static void sendVideoFullScreen(boolean full) {
        Map<String, Boolean> dataMap = new HashMap<String, Boolean>();
        dataMap.put("fullStatus", full);
        LanServer.getInstance().sendMsgToTeacher("ppt_video_fullscreen", dataMap);
    }

    /**
     * The three vice senders below go through sendMsgToBoxGroup rather than the teacher channel,
     * and none of them changes the LanServer flags that viceInfoListener sets.
     */
    public static void sendMainScreenBroadCast(boolean open) {
        Map<String, Boolean> dataMap = new HashMap<String, Boolean>();
        dataMap.put("open", open);
        LanServer.getInstance().sendMsgToBoxGroup(LanServer.VICE_MAIN_BROADCAST_SWITCH, dataMap);
    }

    public static void sendMainScreenSwitch(boolean open) {
        Map<String, Boolean> dataMap = new HashMap<String, Boolean>();
        dataMap.put("open", open);
        LanServer.getInstance().sendMsgToBoxGroup(LanServer.VICE_MAIN_SCREEN_SWITCH, dataMap);
    }

    public static void sendViceScreenSwitch(boolean open) {
        Map<String, Boolean> dataMap = new HashMap<String, Boolean>();
        dataMap.put("open", open);
        LanServer.getInstance().sendMsgToBoxGroup(LanServer.VICE_SCREENS_SWITCH, dataMap);
    }


}
