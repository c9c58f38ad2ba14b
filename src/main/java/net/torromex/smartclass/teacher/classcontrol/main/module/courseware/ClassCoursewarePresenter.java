/*
 * Connects the courseware pager view to the shared ClassCoursewareModel and to LAN page
 * synchronisation carried as RxManager events. loadCourseware asks the model for the list, passes
 * it to the view, then jumps to a target courseware taken from the sync info or from the argument.
 * Page moves run both ways: incoming events call goPage to move the view, while onPageSelected
 * leads through checkWareState and sendPage to "event_send_goto_page", whose handler broadcasts
 * the page. netChangesnapshotContentId marks a move that came from the network so that it is not
 * sent back out. init must run before registerEvents, because the handlers register on the
 * RxManager that init creates.
 */
package net.torromex.smartclass.teacher.classcontrol.main.module.courseware;

import android.content.Intent;
import android.text.TextUtils;

import com.quamenix.info.libraryapi.RxEvent.RxManager;

import java.util.HashMap;
import java.util.Map;

import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.classcontrol.CommentsEditActivity;
import net.torromex.smartclass.teacher.classcontrol.command.CommandHelper;
import net.torromex.smartclass.teacher.classcontrol.main.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.entity.RetryEventInfo;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCourseware;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlWareInfo;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.StringUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

import rx.functions.Action1;

public class ClassCoursewarePresenter implements ClassCoursewareContract.Presenter {

    /**
     * The model is the shared singleton, so several presenters would see the same courseware list
     * and state list.
     */
    private ClassCoursewareContract.Model model;
    private ClassCoursewareContract.View view;
    // 接收
    private RxManager rxManager;
    // 网络变更页码
    private long netChangesnapshotContentId = -1;
    // 是否不翻页
    private boolean notMovePage = false;
    // 是否全屏
    private boolean isFullScreen = false;

    /**
     * Id of the courseware to open after loading; setRelongInfo may replace it with the id from
     * the sync info, and only a value above 0 causes a jump.
     */
    private long relong;
    public ClassCoursewarePresenter(ClassCoursewareContract.View view){
        this.view = view;
        model = ClassCoursewareModel.getInstance();
    }

    @Override
    public void init() {
        // Must be called before registerEvents and clear, which both use this manager.
        rxManager = new RxManager();
    }

    @Override
    public void clear() {
        if (rxManager != null) {
            rxManager.clear();
        }
    }

    @Override
    public void loadCourseware(long relong) {
        view.showWaiting();
        this.relong = relong;

        model.getCourseTeaching(new OnModelRequestListener() {
            @Override
            public void onSuccess(Object data) {
                view.hideWaiting();
                // 跳转到指定课件
                JWTeacherCourseware teacherCourseware = (JWTeacherCourseware) data;

                if(teacherCourseware.hasCourseWare){
                    view.onCoursewareLoaded(teacherCourseware);
                }else{
                    view.onNoCourseware(teacherCourseware);
                }

                // Runs after relong is stored, so an id in the sync info wins, e.g.
                // loadCourseware(12) with currentSnapshotId 30 opens courseware 30.
                setRelongInfo();
                if (ClassCoursewarePresenter.this.relong > 0) {
                    goPage(ClassCoursewarePresenter.this.relong, false, true);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                view.hideWaiting();
                NetUtil.throwableError(throwable, view.getContext());
            }
        });
    }

    @Override
    public void registerEvents() {
        // 翻页 向所有的小组长发送
        rxManager.on("event_page_tap", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The payload must be a ControlWareInfo, or the cast throws.
                ControlWareInfo wareInfo = (ControlWareInfo) o;
                /**
                 * 不管什么情况 都退出“小组答疑”页
                 */
                rxManager.post("inclass_ware_page", "");
                /**
                 *  模仿网络变更的翻页
                 */
                netChangesnapshotContentId = wareInfo.snapshotContentId;

                /**
                 * 状态为1的课件改为状态2
                 */
                for (int i = 0; i < model.getWaresStateList().size(); i++) {
                    if (model.getWaresStateList().get(i) == 1) {
                        model.getWaresStateList().set(i, 2);
                    }
                }
                // This path passes valid as true; the feedback and start events pass false.
                goPage(wareInfo.snapshotContentId, true, false);

            }
        });

        // 开始上课 传id
        rxManager.on("event_start_class", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Unboxing from Object requires a Long payload; an Integer would throw
                // ClassCastException.
                long snapshotContentId = (long) o;

                goPage(snapshotContentId, false, true);
            }
        });

        // 进入批注模式
        rxManager.on("event_enter_annotate", new Action1<Object>() {
            @Override
            public void call(Object o) {
                long snapshotContentId = (long) o;

                // Opens the annotation screen for the first courseware with this id; if no
                // courseware matches, nothing happens.
                for (JWTeacherCourseware.Coursewares coursewares : model.getCoursewares()) {
                    if (coursewares.snapshotContentId != snapshotContentId) {
                        continue;
                    }
                    LanServer.imageURL = coursewares.ossPath;

                    Intent intent = new Intent(view.getContext(), CommentsEditActivity.class);
                    intent.putExtra("osspath", coursewares.ossPath);
                    intent.putExtra("snapshotContentId", coursewares.snapshotContentId);
                    view.getContext().startActivity(intent);

                    rxManager.post("event_enter_screen_show", "");

                    break;
                }
            }
        });

        // 处理小组反馈过来的翻页信息
        rxManager.on("event_ware_feedback", new Action1<Object>() {
            @Override
            public void call(Object o) {
                long snapshotContentId = (long) o;

                goPage(snapshotContentId, false, false);
            }
        });

        // 发送翻页信息
        rxManager.on("event_send_goto_page", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The first send after joining is swallowed and the flag is cleared, so only that
                // single page is not broadcast.
                if(LanServer.isJoinInit){
                    LanServer.isJoinInit = false;
                }else{
                    int position = (int) o;
                    Map<String, String> dataMap = new HashMap<>();
                    // The position must be a valid index into the loaded list, or get throws.
                    dataMap.put("animationStatus", "" + model.getCoursewares().get(position).animationStatus);
                    dataMap.put("snapshotContentId", "" + model.getCoursewares().get(position).snapshotContentId);
                    // The same timestamp is used as the retry tag and as eventTime, so the retry
                    // entry can be matched to the message actually sent.
                    long time = System.currentTimeMillis();
                    dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
                    dataMap.put("eventTime", time + "");

                    // 添加重发信息
                    RetryEventInfo retryEventInfo = new RetryEventInfo();
                    retryEventInfo.event = LanServer.EVENT_PAGE_TAP;
                    retryEventInfo.tag = time;
                    retryEventInfo.data = dataMap;
                    // The retry record is posted before the message goes out, so it exists even if
                    // sending fails.
                    rxManager.post("event_send_start", retryEventInfo);

                    LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_PAGE_TAP, dataMap);
                }
            }
        });
    }

    /**
     * Finds the page index by a linear search on snapshotContentId, e.g. ids [5, 8, 11] with 11
     * gives showWarePage(2, valid). An unknown id or an empty list leaves the view unchanged.
     */
    public void goPage(long snapshotContentId, boolean valid, boolean isInit) {
        if (model.getCoursewares() == null
                || model.getCoursewares().size() == 0) {
            return;
        }

        int count = 0;
        for (JWTeacherCourseware.Coursewares coursewares : model.getCoursewares()) {
            if (snapshotContentId == coursewares.snapshotContentId) {
                view.showWarePage(count, valid);
                return;
            }

            count++;
        }
    }

    @Override
    public void onPageSelected(int position) {
        rxManager.post("event_courseware_page", position);
        checkWareState(position);
        // The scene is run with 0 only when both flags are set; sceneExe is reset afterwards
        // either way, so a later page change does not run it again.
        if (LanServer.sceneExe && LanServer.autoSceneMessageOpen) {
            // 若有执行场景，翻页后，按0传场景
            sceneExe(0);
        }
        LanServer.sceneExe = false;

        // Leaving a page always turns video full screen off for the receivers.
        if (isFullScreen) {
            fullScreenExe(false);
            isFullScreen = false;
        }
    }

    @Override
    public void onPageClick() {
        rxManager.post("event_click_content", "");
    }

    /**
     * 检测课件状态，显示隐藏批注view
     */
    private void checkWareState(int position) {
        // Returns early when no model or list is available.
        if (model == null || model.getCoursewares() == null
                || model.getCoursewares().get(position) == null) {
            return;
        }
        // Only source type 3 turns edit mode on; every other type turns it off.
        if (model.getCoursewares().get(position).sourceType == 3) {
            view.editMode(true);
        } else {
            view.editMode(false);
        }

        if(notMovePage){
            notMovePage = false;
        }else {
            // The page is broadcast unless it matches the page the network just asked for, e.g. a
            // tap event for id 8 followed by selecting the page with id 8 sends nothing. The
            // marker is reset to -1 after every check, so it applies only once.
            if (netChangesnapshotContentId != model.getCoursewares().get(position).snapshotContentId) {
                sendPage(position);
            }
            netChangesnapshotContentId = -1;
        }
    }

    /**
     * 发送翻页信息
     */
    private void sendPage(int position) {
        // Page changes are sent only during class.
        if (LanServer.isInClass) {
            rxManager.post("event_send_goto_page", position);
        }
    }

    /**
     * 发送视频全屏状态
     */
    private void fullScreenExe(boolean full) {
        isFullScreen = full;
        CommandHelper.sendVideoFullScreen(isFullScreen);
    }

    /**
     * 执行相关场景
     */
    private void sceneExe(int order) {
        model.sceneExe(order);
    }

    // 从同步信息中读取当前课件id
    private void setRelongInfo() {
        // The sync info is a JSON object; a missing or empty currentSnapshotId keeps relong as it
        // is, and parse errors are only logged.
        String SynchroStr  = LanServer.getInstance().synchroInfo;
        if(!StringUtil.isEmpty(SynchroStr)){
            JSONTokener jsonParser = null;
            try {
                jsonParser = new JSONTokener(SynchroStr);
                JSONObject person = (JSONObject) jsonParser.nextValue();
                if (person.has("currentSnapshotId") && !TextUtils.isEmpty(person.optString("currentSnapshotId"))) {
                    relong = person.getLong("currentSnapshotId");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

}
