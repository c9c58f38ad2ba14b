/*
 * Declares the client's HTTP endpoints as a Retrofit interface: Retrofit.create builds the
 * implementation, and each method turns its arguments into query parameters, form fields,
 * multipart parts or path segments and returns an RxJava 1 Observable of this package's Response
 * wrapper. The calls cover box and room lookup, login and password reset, courses, homework,
 * questions, live classroom teaching keyed by a snapshot id, classroom environment devices keyed
 * by a box id, and monitoring data. Every path is relative, so it resolves against the base URL of
 * whichever Retrofit instance creates the service. That instance needs an RxJava 1 call adapter
 * and a converter that can read the Response bodies; without them, calling these methods fails.
 */
package net.torromex.smartclass.teacher.net;

import com.quamenix.info.libraryapi.net.bean.AcdemyBean;
import com.quamenix.info.libraryapi.net.bean.AnswerList;
import com.quamenix.info.libraryapi.net.bean.AttendancePercentInfo;
import com.quamenix.info.libraryapi.net.bean.BaseBean;
import com.quamenix.info.libraryapi.net.bean.BoxInfoBean;
import com.quamenix.info.libraryapi.net.bean.ClassRoomBean;
import com.quamenix.info.libraryapi.net.bean.CommonFileInfo;
import com.quamenix.info.libraryapi.net.bean.CourseDynamicBean;
import com.quamenix.info.libraryapi.net.bean.CourseList;
import com.quamenix.info.libraryapi.net.bean.CourseTeachingBean;
import com.quamenix.info.libraryapi.net.bean.EmotionCourseList;
import com.quamenix.info.libraryapi.net.bean.EvaluationData;
import com.quamenix.info.libraryapi.net.bean.EvaluationResult;
import com.quamenix.info.libraryapi.net.bean.ExamList;
import com.quamenix.info.libraryapi.net.bean.HeadImageInfo;
import com.quamenix.info.libraryapi.net.bean.HomeworkDetailBean;
import com.quamenix.info.libraryapi.net.bean.HomeworkInfoBean;
import com.quamenix.info.libraryapi.net.bean.HomeworkList;
import com.quamenix.info.libraryapi.net.bean.HomeworkStatusList;
import com.quamenix.info.libraryapi.net.bean.LiveCourseBean;
import com.quamenix.info.libraryapi.net.bean.PushExamBean;
import com.quamenix.info.libraryapi.net.bean.QuestionBean;
import com.quamenix.info.libraryapi.net.bean.QuestionList;
import com.quamenix.info.libraryapi.net.bean.ResetPasswordBean;
import com.quamenix.info.libraryapi.net.bean.RoomsBean;
import com.quamenix.info.libraryapi.net.bean.TermList;
import com.quamenix.info.libraryapi.net.bean.UserInfoBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torromex.smartclass.teacher.net.bean.ApplyScreenInfo;
import net.torromex.smartclass.teacher.net.bean.AttendStatusInfo;
import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;
import net.torromex.smartclass.teacher.net.bean.ComposeInfo;
import net.torromex.smartclass.teacher.net.bean.CoursewareListBean;
import net.torromex.smartclass.teacher.net.bean.ExamDetailInfo;
import net.torromex.smartclass.teacher.net.bean.ExamStudentBean;
import net.torromex.smartclass.teacher.net.bean.JWStoreInfo;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCourseware;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCoursewareInfo;
import net.torromex.smartclass.teacher.net.bean.StudentInfo;
import net.torromex.smartclass.teacher.net.bean.TeachingInfo;
import net.torromex.smartclass.teacher.net.bean.VersionBean;
import net.torromex.smartclass.teacher.net.bean.iot.ACBeans;
import net.torromex.smartclass.teacher.net.bean.iot.EnvBean;
import net.torromex.smartclass.teacher.net.bean.iot.IOTBean;
import net.torromex.smartclass.teacher.net.bean.iot.LightBeans;
import net.torromex.smartclass.teacher.net.bean.iot.SceneBean;
import net.torromex.smartclass.teacher.net.bean.iot.SceneBeans;
import net.torromex.smartclass.teacher.net.bean.iot.WindowBean;

import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface APIService {

    /**
     * The Java parameter sn fills the room query and deviceSn fills sn. A null argument drops that
     * parameter from the URL instead of sending it empty.
     */
    @GET("info")
    Observable<Response<BoxInfoBean>> getBoxInfo(@Query("room") String sn, @Query("sn") String deviceSn);

    @GET("building/listWithRoom")
    Observable<Response<List<RoomsBean>>> getListWithRoom();

    /**
     * Each map entry becomes one multipart part named by its key, and the caller builds each
     * RequestBody with its own content type. The trailing slash in upload/ is sent as part of the
     * path.
     */
    @Multipart
    @POST("upload/")
    Observable<Response<CommonFileInfo>> updataCommonFile(@PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("headImageUrl")
    Observable<Response<HeadImageInfo>> updateHeadIcon(@PartMap Map<String, RequestBody> params);

    /**
     * versionCode is sent as its decimal text, so 37 becomes versionCode=37 in the query string.
     */
    @GET("checkVersion")
    Observable<Response<VersionBean>> updateVersion(@Query("terminalType") String terminalType, @Query("versionCode") int versionCode);

    /**
     * This GET carries the whole event report in the query string: twelve parameters, each left
     * out when its argument is null, so long desc or message text makes the URL longer.
     */
    @GET("logs/app/event")
    Observable<Response<BaseBean>> updateAppEvent(@Query("type") String type, @Query("desc") String desc,
                                                  @Query("schoolID") String schoolID, @Query("schoolName") String schoolName,
                                                  @Query("userID") String userID, @Query("userName") String userName,
                                                  @Query("dm") String dm, @Query("os") String os,
                                                  @Query("appId") String appId, @Query("appVersion") String appVersion,
                                                  @Query("rslt") String rslt, @Query("message") String message);

    /**
     * Form-encoded POST. A null argument leaves that field out of the body rather than sending it
     * as an empty value.
     */
    @FormUrlEncoded
    @POST("resetPasswordCheck")
    Observable<Response<ResetPasswordBean>> resetPasswordCheck(@Field("userName") String userName,
                                                               @Field("name") String name,
                                                               @Field("code") String code,
                                                               @Field("idNumber") String idNumber);

    /**
     * Both arguments are sent as given, and only form encoding is applied here, so any preparation
     * of rsaUserId and rsaPassword happens in the caller.
     */
    @FormUrlEncoded
    @POST("resetPassword")
    Observable<Response<BaseBean>> resetPassword(@Field("rsaUserId") String rsaUserId,
                                                 @Field("rsaPassword") String rsaPassword);

    @FormUrlEncoded
    @POST("loginByQRCode")
    Observable<Response<BaseBean>> loginByQRCode(@Field("code") String code);

    /**
     * Field names come from the map keys. Retrofit rejects a null key or value in the map with an
     * IllegalArgumentException when the request is built.
     */
    @FormUrlEncoded
    @POST("login")
    Observable<Response<UserInfoBean>> login(@FieldMap Map<String, String> params);

    /**
     * The same FieldMap rules as login apply, but the result is read as BaseJWSBean rather than
     * UserInfoBean.
     */
    @FormUrlEncoded
    @POST("advice")
    Observable<Response<BaseJWSBean>> saveAdvice(@FieldMap Map<String, String> params);


    //==================================课程信息==========================================
    @GET("course/selectTermList")
    Observable<Response<TermList>> getCourseTermList();

    @GET("course/query")
    Observable<Response<CourseList>> queryCourseList(@QueryMap Map<String, String> params);

    @GET("course/teaching")
    Observable<Response<List<CourseTeachingBean>>> getCourseTeaching();
    //==================================作业信息==========================================
    @GET("homework/list")
    Observable<Response<HomeworkList>> queryHomeworkList(@QueryMap Map<String, String> params);

    @GET("homework/detail")
    Observable<Response<HomeworkStatusList>> queryHomeworkSubmitDetail(@QueryMap Map<String, String> params);

    @GET("homework/view")
    Observable<Response<HomeworkDetailBean>> getHomeworkDetail(@Query("homeworkId") String homeworkId, @Query("userId") String userId);

    /**
     * score travels as a string, so any number formatting is left to the caller.
     */
    @FormUrlEncoded
    @POST("homework/comment")
    Observable<Response<BaseBean>> homeworkComment(@Field("score") String score, @Field("comment") String comment,
                                                   @Field("homeworkId") String homeworkId, @Field("userId") String userId);

    /**
     * homeworkId is a long here but a String in getHomeworkDetail; in both cases the URL carries
     * the same decimal text.
     */
    @GET("homework/info")
    Observable<Response<HomeworkInfoBean>> getHomeworkInfo(@Query("homeworkId") long homeworkId);

    @FormUrlEncoded
    @POST("homework/turnDown")
    Observable<Response<BaseBean>> homeworkTurnDown(@Field("comment") String comment, @Field("homeworkId") long homeworkId, @Field("userId") long userId);
    //==================================练习&答疑==========================================

    @GET("question/list")
    Observable<Response<QuestionList>> getQuestionList(@Query("courseId") long courseId, @Query("pageNumber") int pageNumber, @Query("pageSize") int pageSize);

    @GET("question/detail")
    Observable<Response<QuestionBean>> getQuestionDetail(@Query("questionId") long questionId, @Query("courseId") long courseId);

    /**
     * pageNumber and pageSize are both sent as decimal text and are not checked here, so the
     * server decides how it handles zero or negative values.
     */
    @GET("question/answer/list")
    Observable<Response<AnswerList>> getQuestionAnswerList(@Query("questionId") long questionId, @Query("courseId") long courseId,
                                                           @Query("pageNumber") int pageNumber, @Query("pageSize") int pageSize);


    @FormUrlEncoded
    @POST("question/save")
    Observable<Response<BaseBean>> saveAnswer(@Field("questionId") long questionId, @Field("courseId") long courseId,
                                              @Field("content") String content);


    //==================================考试&批阅==========================================

    @GET("source/question/queryList")
    Observable<Response<ExamList>> getExamList(@QueryMap Map<String, String> params);
    //==================================课堂教学==========================================
    @GET("courseTeaching/{snapshotId}")
    Observable<Response<JWTeacherCourseware>> courseTeaching(@Path("snapshotId") long snapshotId);

    /**
     * snapshotId is substituted into the path, so 42 requests courseTeaching/statistics/42 rather
     * than adding a query parameter.
     */
    @GET("courseTeaching/statistics/{snapshotId}")
    Observable<Response<CoursewareListBean>> statisticsBySnapshotId(@Path("snapshotId") long snapshotId);

    @GET("courseTeaching/getSource")
    Observable<Response<JWTeacherCoursewareInfo>> getSource(@Query("snapshotId") long snapshotId, @Query("snapshotContentId") long snapshotContentId);

    @GET("courseTeaching/getCurrentContentId")
    Observable<Response<Long>> getCurrentContentId(@Query("snapshotId") long snapshotId);

    /**
     * boxId identifies the box here and in the environment calls that follow. A null boxId removes
     * the parameter entirely rather than sending it blank.
     */
    @GET("courseTeaching/checkAutoScene")
    Observable<Response<SceneBean>> checkAutoScene(@Query("boxId") String boxId);

    @GET("courseTeaching/exeScene")
    Observable<Response<BaseJWSBean>> exeScene(@Query("sceneId") long sceneId, @Query("flag") int flag);

    @GET("environment/getEnvironmentStatus")
    Observable<Response<EnvBean>> getEnvironment(@Query("boxId") String boxId);

    @GET("environment/checkSmartiot")
    Observable<Response<IOTBean>> checkSmartiot(@Query("boxId") String boxId);

    @GET("environment/selectAirConditionList")
    Observable<Response<ACBeans>> getACList(@Query("boxId") String boxId);

    @GET("environment/sceneList")
    Observable<Response<SceneBeans>> getSceneList(@Query("boxId") String boxId);

    @GET("environment/lightList")
    Observable<Response<LightBeans>> getLightList(@Query("boxId") String boxId);

    @GET("environment/getWindowStatus")
    Observable<Response<WindowBean>> getWindow(@Query("boxId") String boxId);

    @GET("courseTeaching/getAttendStatus")
    Observable<Response<AttendStatusInfo>> getAttendStatus(@Query("snapshotId") long snapshot);

    /**
     * Booleans become true or false in the URL: updateAttendStatus(12, true) requests
     * courseTeaching/updateAttendStatus?snapshotId=12&attendStatus=true.
     */
    @GET("courseTeaching/updateAttendStatus")
    Observable<Response<BaseJWSBean>> updateAttendStatus(@Query("snapshotId") long snapshot, @Query("attendStatus") boolean status);

    /**
     * Posts snapshotId and voteId as form fields. publishStatistics below takes the same pair at a
     * different path.
     */
    @FormUrlEncoded
    @POST("courseTeaching/publishQuestionStatistics")
    Observable<Response<BaseJWSBean>> publishQuestionStatistics(@Field("snapshotId") long snapshot, @Field("voteId") long voteId);

    @FormUrlEncoded
    @POST("courseTeaching/publishStatistics")
    Observable<Response<BaseJWSBean>> publishStatistics(@Field("snapshotId") long snapshot, @Field("voteId") long voteId);

    @FormUrlEncoded
    @POST("courseTeaching/push/question")
    Observable<Response<PushExamBean>> pushQuestion(@Field("snapshotId") long snapshot, @Field("questionId") long questionId);

    /**
     * Takes the same snapshotId and examId pair as publishAnswer below but posts it to
     * publishQuestionExamAnswer.
     */
    @FormUrlEncoded
    @POST("courseTeaching/publishQuestionExamAnswer")
    Observable<Response<BaseJWSBean>> publishQuestionAnswer(@Field("snapshotId") long snapshot, @Field("examId") long examId);

    @FormUrlEncoded
    @POST("courseTeaching/publishAnswer")
    Observable<Response<BaseJWSBean>> publishAnswer(@Field("snapshotId") long snapshot, @Field("examId") long examId);

    /**
     * Mixes two kinds of part: snapshotId becomes a single named part, its long turned into a body
     * by the Retrofit instance's converter, and each imageMap entry becomes its own part named by
     * its key.
     */
    @Multipart
    @POST("courseAcitivity/saveApplyScreen")
    Observable<Response<ApplyScreenInfo>> saveApplyScreen(@Part("snapshotId") long snapshot, @PartMap Map<String, RequestBody> imageMap);

    @GET("courseTeaching/getTeachingInfo")
    Observable<Response<TeachingInfo>> getTeachingInfo(@Query("snapshotId") long snapshot);

    @GET("source/question/content/{questionId}")
    Observable<Response<ExamDetailInfo>> getExamContent(@Path("questionId") long questionId);

    @GET("evaluation/getAdminEvaluationStatistics")
    Observable<Response<EvaluationData>> getAdminEvaluationStatistics(@Query("snapshotId") int snapshotId);

    /**
     * json goes as one form field holding whatever text the caller serialized; it is not built or
     * checked here.
     */
    @FormUrlEncoded
    @POST("evaluation/saveAdminEvaluation")
    Observable<Response<EvaluationResult>> saveAdminEvaluation(@Field("evaluationId") long evaluationId, @Field("json") String json, @Field("advice") String advice);

    @GET("roomName")
    Observable<Response<ClassRoomBean>> getClassRoomInfo();

    /**
     * boxId, smartisysCode, deviceCode and command are posted as four form fields with no
     * checking, and a null one is dropped from the body.
     */
    @FormUrlEncoded
    @POST("environment/sendCommond")
    Observable<Response<BaseJWSBean>> sendCommand(@Field("boxId") String boxId, @Field("smartisysCode") String smartisysCode,
                                                  @Field("deviceCode") String deviceCode, @Field("command") String command);

    @FormUrlEncoded
    @POST("environment/sendSceneCommond")
    Observable<Response<BaseJWSBean>> sendSceneId(@Field("sceneId") long sceneId);

    /**
     * status is passed through unchanged as its decimal text.
     */
    @FormUrlEncoded
    @POST("environment/sendLightCommond")
    Observable<Response<BaseJWSBean>> sendAllLightCommand(@Field("boxId") String boxId, @Field("status") int status);

    @FormUrlEncoded
    @POST("environment/sendWindowCommond")
    Observable<Response<BaseJWSBean>> sendWindowCommand(@Field("boxId") String boxId, @Field("type") int type, @Field("status") int status);

    @GET("courseTeaching/getIncomprehensionStatistics")
    Observable<Response<List<ExamStudentBean>>> getIncomprehensionStatistics(@Query("snapshotId") long snapshotId, @Query("snapshotContentId") long snapshotContentId);

    @GET("courseTeaching/getExamStatistics")
    Observable<Response<List<ExamStudentBean>>> getExamStatistics(@Query("snapshotId") long snapshotId, @Query("examId") long examId);

    @GET("teachingMonitor/getUserAcdemy")
    Observable<Response<List<AcdemyBean>>> getUserAcdemy();

    @GET("teachingMonitor/monitorData")
    Observable<Response<AttendancePercentInfo>> getAttendancePercent(@Query("snapshotId") int snapshotId);

    /**
     * Unlike the other map calls, this one takes Object values. By default Retrofit turns each
     * value into text with toString, so an Integer 2 is sent as 2.
     */
    @GET("teachingMonitor/emotionDataList")
    Observable<Response<EmotionCourseList>> getEmotionCourse(@QueryMap Map<String, Object> params);

    /**
     * desc is sent as the text true or false.
     */
    @GET("teachingMonitor/teacherRecordList")
    Observable<Response<List<CourseDynamicBean>>> getTeacherRecordList(@Query("snapshotId") int snapshotId,
                                                                       @Query("desc") boolean desc);

    @GET("teachingMonitor/dataList")
    Observable<Response<List<LiveCourseBean>>> getLiveCourse(@QueryMap Map<String, String> params);

    @GET("getStore")
    Observable<Response<JWStoreInfo>> getStore(@Query("snapshotId") long snapshotId, @Query("userType") int type);

    /**
     * Returns the same JWStoreInfo type as getStore, but looks it up by qrcode and studentId
     * instead of snapshotId.
     */
    @GET("getStoreByQrcode")
    Observable<Response<JWStoreInfo>> getStoreByQrcode(@Query("qrcode") String qrcode, @Query("userType") int type, @Query("studentId") int studentId);

    @GET("courseTeaching/getStudentList")
    Observable<Response<List<StudentInfo>>> getStudentList(@Query("snapshotId") long snapshotId);

    /**
     * isSuccess fills the info query and fkey fills furl. The result is read as a plain
     * string-to-string map.
     */
    @GET("ppt")
    Observable<Response<HashMap<String, String>>> getPptRemarks(@Query("info") int isSuccess, @Query("furl") String fkey);

    /**
     * keyId is sent under the field name key and value under values.
     */
    @FormUrlEncoded
    @POST("redis/lpush")
    Observable<Response<BaseJWSBean>> lpushRedis(@Field("key") String keyId, @Field("values") String value);

    @FormUrlEncoded
    @POST("clearViceScreenRedis")
    Observable<Response<BaseJWSBean>> clearViceScreenRedis(@Field("studentId") String studentId);

    @FormUrlEncoded
    @POST("compose")
    Observable<Response<ComposeInfo>> compose(@Field("json") String json);

    /**
     * questionId is sent under the query name id, next to snapshotId and type.
     */
    @GET("courseTeaching/getQuestionSource")
    Observable<Response<JWTeacherCoursewareInfo>> getQuestionSource(@Query("snapshotId") long snapshotId, @Query("id") long questionId, @Query("type") int type);

    /**
     * Both passwords are sent as form fields exactly as passed; nothing here hashes or encodes
     * them beyond form encoding.
     */
    @FormUrlEncoded
    @POST("updatePassword")
    Observable<Response<BaseBean>> updatePassword(@Field("oldPassword") String oldPassword, @Field("password") String password);

}
