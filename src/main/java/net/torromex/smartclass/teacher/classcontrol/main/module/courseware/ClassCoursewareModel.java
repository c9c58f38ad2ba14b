/*
 * Loads the course's coursewares for the current LAN scene from the server and caches them with
 * the scene id they belong to, so a repeat request for the same scene returns the cached data.
 * After each load it rebuilds two static structures: a per-courseware state list, and a map of
 * task timing read from the LAN synchronisation string. That same parse also saves each
 * courseware's submitted answers to the local course table. One shared instance comes from
 * getInstance, and clear() drops it along with the static state so the next getInstance starts
 * fresh.
 */
package net.torromex.smartclass.teacher.classcontrol.main.module.courseware;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseModel;
import net.torromex.smartclass.teacher.classcontrol.main.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.db.CourseTableHelper;
import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCourseware;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlSubmitAnswer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.WareSocketInfo;
import net.torromex.smartclass.teacher.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public class ClassCoursewareModel extends BaseModel implements ClassCoursewareContract.Model{

    /**
     * Shared instance; clear() sets it back to null so the next getInstance call builds a new
     * model.
     */
    private static ClassCoursewareModel instance;

    /**
     * Keyed by snapshotContentId; stays null until setWareSocketInfo first runs, and is set back
     * to null by clear().
     */
    public static HashMap<Long, WareSocketInfo> wareSocketInfoMap;

    /**
     * Holds one state value per courseware, in list order, so an index matches a page position;
     * the constructor creates it only if it is null.
     */
    public static List<Integer> waresStateList;

    private JWTeacherCourseware teacherCourseware;

    /**
     * Scene id of the data now held in teacherCourseware, or -1 when nothing is loaded or the last
     * request failed; it is compared with LanServer.mSnapshotId to decide whether the cache can be
     * used.
     */
    private long snapshotId = -1;

    private ClassCoursewareModel(){
        if(waresStateList == null){
            waresStateList = new ArrayList<>();
        }
    }

    /**
     * Creates the instance lazily and checks it a second time inside the class lock, so two
     * threads racing here build only one model.
     */
    public static ClassCoursewareModel getInstance(){
        if(instance == null){
            synchronized (ClassCoursewareModel.class){
                if(instance == null){
                    instance = new ClassCoursewareModel();
                }
            }
        }
        return instance;
    }

    @Override
    public void clear() {
        super.clear();

        // Statics are reset here because they outlive the instance; without this, a new model
        // would start with the previous class's timing map.
        instance = null;
        wareSocketInfoMap = null;

        if(teacherCourseware != null){
            teacherCourseware.list = null;
            teacherCourseware = null;
        }

        // The list is emptied before the reference is dropped, so any caller still holding it from
        // getWaresStateList sees no stale states.
        if(waresStateList != null) {
            waresStateList.clear();
            waresStateList = null;
        }
    }

    @Override
    public List<Integer> getWaresStateList() {
        return waresStateList;
    }

    @Override
    public List<JWTeacherCourseware.Coursewares> getCoursewares() {
        return teacherCourseware == null ? null : teacherCourseware.list;
    }

    /**
     * Returns the snapshotContentId at a page position, or -1 when the position is negative or
     * past the end, e.g. position 2 in a two-item list gives -1. Data must already be loaded,
     * because teacherCourseware is dereferenced without a check.
     */
    @Override
    public long getCoursewareId(int position) {
        // This local shadows the field, so the cached scene id is left untouched.
        long snapshotId = -1;

        List<JWTeacherCourseware.Coursewares> list = teacherCourseware.list;

        if(position > -1 && list != null && list.size() > position){
            snapshotId = list.get(position).snapshotContentId;
        }

        return snapshotId;
    }

    @Override
    public void getCourseTeaching(final OnModelRequestListener listener) {

        // The cache is used only when the loaded scene matches the current one and a listener is
        // given; with a null listener the data is fetched again.
        if(LanServer.mSnapshotId == snapshotId && teacherCourseware != null && listener != null){
            listener.onSuccess(teacherCourseware);
            return;
        }

        // Requests the coursewares for the current scene; the subscription goes into
        // compositeSubscription along with the model's other requests.
        Subscription subscription = apiServiceManage.courseTeaching(LanServer.mSnapshotId)
                .subscribe(new Subscriber<JWTeacherCourseware>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Forgets the loaded scene so the next call fetches again instead of
                        // returning old data.
                        snapshotId = -1;
                        if(listener != null){
                            listener.onError(e);
                        }
                    }

                    @Override
                    public void onNext(JWTeacherCourseware teacherCourseware) {
                        // The scene id and the data below are only recorded when a listener
                        // exists.
                        if(listener != null){
                            snapshotId = LanServer.mSnapshotId; // 记录当前已加载的场景

                            ClassCoursewareModel.this.teacherCourseware = teacherCourseware;

                            waresStateList.clear();
                            if(teacherCourseware.list != null && teacherCourseware.list.size() > 0){
                                // 当有课件的时候才显示这个状态
                                for (int i = 0; i < teacherCourseware.list.size(); i++) {
                                    // One state per courseware, starting at 0, so indices match
                                    // page positions. The list is reset before filling.
                                    waresStateList.add(0);
                                }

                                // The timing map is rebuilt only when the list has entries; an
                                // empty list leaves the previous map contents in place.
                                setWareSocketInfo();
                            }

                            listener.onSuccess(teacherCourseware);
                        }
                    }
                });
        compositeSubscription.add(subscription);
    }

    /**
     * Asks the server to run the current scene with the given flag; success and failure are both
     * ignored.
     */
    @Override
    public void sceneExe(int flag) {

        Subscription subscription = apiServiceManage.exeScene(LanServer.sceneId, flag)
                .subscribe(new Action1<BaseJWSBean>() {
                    @Override
                    public void call(BaseJWSBean baseBean) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
        compositeSubscription.add(subscription);
    }

    /**
     * 设置课件协同列表
     */
    private void setWareSocketInfo() {
        // The synchronisation info is a JSON object; when it is empty, neither timings nor answers
        // are read.
        String SynchroStr  = LanServer.getInstance().synchroInfo;
        if(!StringUtil.isEmpty(SynchroStr)){
            JSONTokener jsonParser = null;
            try {
                jsonParser = new JSONTokener(SynchroStr);
                // If the top-level value is not an object, the cast throws before the map is
                // cleared, and the outer catch leaves the map unchanged.
                JSONObject person = (JSONObject) jsonParser.nextValue();
                JSONObject coursewareJson;

                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();

                if(wareSocketInfoMap == null){
                    wareSocketInfoMap = new HashMap<>();
                }

                // Cleared on every parse so entries from an earlier scene do not stay in the map.
                wareSocketInfoMap.clear();

                for(JWTeacherCourseware.Coursewares coursewares : teacherCourseware.list){
                    // Only coursewares of source types 4, 5 and 9 are read, under the key
                    // "snapshotContent_" plus the id, e.g. id 57 is looked up as
                    // "snapshotContent_57".
                    if((coursewares.sourceType == 4 || coursewares.sourceType == 5 || coursewares.sourceType == 9) && person.has("snapshotContent_" + coursewares.snapshotContentId)){
                        coursewareJson = person.getJSONObject("snapshotContent_" + coursewares.snapshotContentId);

                        try {
                            WareSocketInfo wareSocketInfo = new WareSocketInfo();
                            // optString gives an empty string for a missing key, so a missing
                            // field keeps its default. A value that is not numeric makes getLong
                            // or getDouble throw, and then that courseware gets no map entry.
                            if(!TextUtils.isEmpty(coursewareJson.optString("taskStartTime"))) {
                                wareSocketInfo.taskStartTime = coursewareJson.getLong("taskStartTime");
                            }
                            if(!TextUtils.isEmpty(coursewareJson.optString("taskTime"))) {
                                wareSocketInfo.taskTime = coursewareJson.getDouble("taskTime");
                            }

                            wareSocketInfoMap.put(coursewares.snapshotContentId, wareSocketInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Answers are read even when the timing fields failed, because that
                        // failure is caught separately above.
                        if(coursewareJson.has("answer")) {
                            try {
                            Type type = new TypeToken<ArrayList<ControlSubmitAnswer>>() {
                            }.getType();
                            // The answer value is read as JSON text and turned into a list by
                            // Gson; any failure here is caught so the remaining coursewares are
                            // still processed.
                            List<ControlSubmitAnswer> answerList = gson.fromJson(coursewareJson.getString("answer"), type);

                            for(ControlSubmitAnswer info : answerList) {
                                CourseTableHelper.saveAnswer(TeacherApplication.getInstance().getContext(), info);
                            }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

            } catch (Exception e) {
                // An error outside the per-courseware catches stops the loop, so later coursewares
                // get no timings or saved answers.
                e.printStackTrace();
            }
        }
    }
}
