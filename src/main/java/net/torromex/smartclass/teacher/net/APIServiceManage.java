/*
 * Wraps Retrofit service calls in RxJava observables for the teacher client. The calls cover
 * classroom sessions, homework, Q&A, teaching evaluation, accounts and classroom devices. A lazily
 * created singleton builds two Retrofit instances over one OkHttp client, which adds apiVersion,
 * token and a JSON "common" header to every request; a temporary service for a caller-supplied
 * base URL is built only on demand. Each public method shapes its arguments, adding optional
 * fields only when they are set and RSA-encoding passwords and QR codes. It then calls serviceOld,
 * serviceTemp or a service from the inherited getService overloads, and passes the result through
 * the inherited applySchedulers() before returning it.
 */
package net.torromex.smartclass.teacher.net;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import com.quamenix.info.libraryapi.net.utils.RSAEncrypUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.torromex.smartclass.teacher.TeacherApplication;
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
import net.torromex.smartclass.teacher.net.bean.RequestHeaderParams;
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
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.ZZAndroidInfoUil;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Singleton facade. Every service except serviceTemp is created in the private constructor, so
 * changes to a base URL or to the header model only take effect after the instance is cleared and
 * getInstance builds a new one.
 */
public class APIServiceManage extends RetrofitUtil {
    /**
     * Shared, mutable header model. The constructor and initTempRetrofit write the current token
     * into it and serialize it once, so a client already built never sees later edits.
     */
    public static RequestHeaderParams headerParams = new RequestHeaderParams();
    /**
     * Read only when the constructor builds retrofit. Reassigning it after an instance exists
     * changes nothing until resetApiServiceManager or cleanAPIServiceManage clears the singleton.
     */
    public static String API_HOST = "http://10.10.6.21:8080/classpc/";//内网
    /**
     * Base URL for retrofit_cloud; it follows the same read-once rule as API_HOST.
     */
    public static String API_HOST_CLOUD = "http://10.10.6.21:8080/classpc/";
    /**
     * Backing field for getInstance; it is null until the first call and again after either reset
     * method.
     */
    private static APIServiceManage apiServiceManage;
    public Retrofit retrofit;
    public Retrofit retrofit_cloud;
    /**
     * Built on API_HOST. Endpoints in this class that take no explicit token go through it and
     * rely on the token header added by the interceptor.
     */
    public APIService serviceOld;
    public APIService service_cloud;

    /**
     * Null until initTempRetrofit runs. getPptRemarks dereferences it, so initTempRetrofit must be
     * called first.
     */
    public APIService serviceTemp;
    public Retrofit retrofitTemp;

    /**
     * Raw-typed transformer: upstream work runs on the io scheduler, results arrive on the Android
     * main thread, and each emitted item is replaced by the observable that the inherited
     * flatResponse builds from it.
     */
    final Observable.Transformer transformer =
            new Observable.Transformer() {
                @Override
                public Object call(Object observable) {
                    // Because observeOn comes before flatMap, flatResponse runs on the main
                    // thread, while the source itself still subscribes on io.
                    return ((Observable)observable).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(new Func1() {
                                @Override
                                public Object call(Object response) {
                                    // The cast assumes the upstream emits the inherited Response
                                    // type; any other item fails with ClassCastException inside
                                    // the stream.
                                    return flatResponse((Response) response);
                                }
                            });
                }
            };

    /**
     * Creates the instance on first use. After a reset, the next call rebuilds every client and
     * rereads API_HOST, API_HOST_CLOUD and the current token.
     */
    public static APIServiceManage getInstance() {
        if (apiServiceManage == null) {
            apiServiceManage = new APIServiceManage();
        }
        return apiServiceManage;
    }

    /**
     * Releases the inherited services through cleanAPIServices before dropping the singleton;
     * resetApiServiceManager only drops the reference.
     */
    public void cleanAPIServiceManage() {
        cleanAPIServices();
        apiServiceManage = null;
    }

    /**
     * Static, so it can be called without an instance. It leaves the inherited services untouched
     * and only forces getInstance to rebuild.
     */
    public static void resetApiServiceManager(){
        apiServiceManage = null;
    }

    private APIServiceManage() {
        // The token is copied into headerParams before serialization, so the "common" header JSON
        // carries the token as it was at construction.
        headerParams.token = TeacherApplication.getToken();
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        // Serialized once per client, and the interceptor below reuses this string for every
        // request, while the token header is read from TeacherApplication on each call. For
        // example, if the token changes after construction, "token" carries the new value at once
        // but "common" keeps the old one until the instance is rebuilt.
        final String headerJson = gson.toJson(headerParams);

        // A single client serves both retrofit and retrofit_cloud, with a 30-second connect
        // timeout. Application interceptors run in the order they are added, so the logging
        // interceptor sees each request before the header interceptor adds its headers.
        OkHttpClient noTokenOkhttpclient = new OkHttpClient.Builder()
                .addInterceptor(new MyLogInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .addInterceptor(new Interceptor() {   //添加统一的请求头到地址
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        // addHeader appends rather than replaces, so a request that already
                        // declares one of these headers through its interface annotation is sent
                        // with both values.
                        Request.Builder headBuilder = originalRequest.newBuilder()
                                .addHeader("apiVersion", "1.0.0")
                                .addHeader("token", TeacherApplication.getToken())
                                .addHeader("common", headerJson);
                        Request request = headBuilder.build();
                        return chain.proceed(request);
                    }
                })
                .build();

        // Retrofit rejects a base URL whose path does not end in "/". Gson converts request and
        // response bodies, and the RxJava adapter lets APIService methods return Observable.
        retrofit = new Retrofit.Builder()
                .client(noTokenOkhttpclient)
                .baseUrl(API_HOST)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        serviceOld = retrofit.create(APIService.class);

        // Built like retrofit but from API_HOST_CLOUD; when the two constants are equal, both
        // services reach the same host.
        retrofit_cloud = new Retrofit.Builder()
                .client(noTokenOkhttpclient)
                .baseUrl(API_HOST_CLOUD)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        service_cloud = retrofit_cloud.create(APIService.class);
    }

    /**
     * Rebuilds serviceTemp on every call, with a fresh client whose headers mirror the
     * constructor's, including a new snapshot of headerParams. A null url or one whose path lacks
     * a trailing "/" makes Retrofit throw before serviceTemp is replaced.
     */
    public void initTempRetrofit(String url){
        // Writes the current token into the shared headerParams, so any later rebuild of the
        // singleton also serializes this value.
        headerParams.token = TeacherApplication.getToken();
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        final String headerJson = gson.toJson(headerParams);

        OkHttpClient noTokenOkhttpclient = new OkHttpClient.Builder()
                .addInterceptor(new MyLogInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .addInterceptor(new Interceptor() {   //添加统一的请求头到地址
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        Request.Builder headBuilder = originalRequest.newBuilder()
                                .addHeader("apiVersion", "1.0.0")
                                .addHeader("token", TeacherApplication.getToken())
                                .addHeader("common", headerJson);
                        Request request = headBuilder.build();
                        return chain.proceed(request);
                    }
                })
                .build();

        // Same converter and adapter setup as the main instances; only the base URL differs.
        retrofitTemp = new Retrofit.Builder()
                .client(noTokenOkhttpclient)
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // Each call to initTempRetrofit overwrites the previous temporary service.
        serviceTemp = retrofitTemp.create(APIService.class);
    }

    /**
     * 检查更新
     * @param token
     * @param version
     * @return
     */
    public Observable<VersionBean> updateVersion(String token, int version) {
        // Token-based calls build a new VersionTokenRetrofitFactory each time and hand it,
        // together with the caller's token, to the inherited getService overload instead of
        // calling serviceOld.
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        // "PAD" is passed as a fixed first argument alongside the caller's numeric version.
        return getService(versionTokenRetrofitFactory,token).updateVersion("PAD", version).compose(applySchedulers());
    }

    public Observable<JWTeacherCourseware> courseTeaching(long snapshotId) {
        // Like the other snapshot-scoped calls, this goes through serviceOld, so the token comes
        // from the interceptor header rather than from an argument.
        return serviceOld.courseTeaching(snapshotId).compose(applySchedulers());
    }

    /**
     * 真实图片地址，口令截图或者实验截图
     */
    public Observable<JWTeacherCoursewareInfo> getSource(long snapshotId,long contentId) {
        // Both ids are forwarded unchanged; they select a single content item within a snapshot.
        return serviceOld.getSource(snapshotId,contentId).compose(applySchedulers());
    }

    /**
     * 查询当前上课的内容
     */
    public Observable<Long> getCurrentContentId(long snapshotId) {
        // The result is emitted as a boxed Long on the main thread.
        return serviceOld.getCurrentContentId(snapshotId).compose(applySchedulers());
    }

    /**
     * 学生列表
     * @param snapshotId
     * @return
     */
    public Observable<List<StudentInfo>> getStudentList(long snapshotId) {
        // Emits the whole list in one item rather than one item per student.
        return serviceOld.getStudentList(snapshotId).compose(applySchedulers());
    }

    /**
     * 离开讲台答题统计
     * @param snapshotId
     * @return
     */
    public Observable<CoursewareListBean> statisticsBySnapshotId(long snapshotId) {
        return serviceOld.statisticsBySnapshotId(snapshotId).compose(applySchedulers());
    }

    /**
     * 答题统计
     * @param snapshotId
     * @param examId
     * @return
     */
    public Observable<List<ExamStudentBean>> getExamStatistics(long snapshotId, long examId) {
        // Scoped by both snapshot and exam, so the same exam in another snapshot yields separate
        // statistics.
        return serviceOld.getExamStatistics(snapshotId , examId).compose(applySchedulers());
    }

    /**
     * 不懂统计
     */
    public Observable<List<ExamStudentBean>> getIncomprehensionStatistics(long snapshotId, long examId) {
        // Same argument shape as getExamStatistics, but it calls a different endpoint.
        return serviceOld.getIncomprehensionStatistics(snapshotId,examId).compose(applySchedulers());
    }


    /**
     * 获取课件
     * @param snapshotId
     * @return
     */
    public Observable<JWStoreInfo> getStore(long snapshotId) {
        // The second argument is the fixed literal 1, which callers cannot vary.
        return serviceOld.getStore(snapshotId,1).compose(applySchedulers());
    }

    public Observable<ApplyScreenInfo> saveApplyScreen(long snapshotId, Map<String, RequestBody> map) {
        // The multipart parts in map are forwarded untouched; building each RequestBody is left to
        // the caller.
        return serviceOld.saveApplyScreen(snapshotId, map).compose(applySchedulers());
    }

    //提交意见反馈
    public Observable<BaseJWSBean> saveAdvice(String token, String content, String contact, String imageUrl, String appId) {
        // Only content is always sent. contact, imageUrl and appId are added only when non-empty,
        // and TextUtils.isEmpty treats null as empty. For example, saveAdvice(t, "slow", "", null,
        // "a1") sends content, appId, deviceName and deviceFrom.
        Map<String, String> map = new HashMap<>();
        map.put("content", content);
        if (!TextUtils.isEmpty(contact))
            map.put("contact", contact);
        if (!TextUtils.isEmpty(imageUrl))
            map.put("imageUrl", imageUrl);
        if (!TextUtils.isEmpty(appId))
            map.put("appId", appId);
        // For example, system version "9" and model "X1" give "Android 9,X1".
        String deviceName = "Android " + ZZAndroidInfoUil.getSystemVersion() + "," + ZZAndroidInfoUil.getSystemModel();
        map.put("deviceName", deviceName);
        map.put("deviceFrom", "2");//反馈来源
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        return getService(versionTokenRetrofitFactory, token).saveAdvice(map).compose(applySchedulers());
    }

    /**
     * 通用文件上传
     * @param map
     * @return
     */
    public Observable<CommonFileInfo> updataCommonFile(String token, Map<String, RequestBody> map) {
        return serviceOld.updataCommonFile(map).compose(applySchedulers());
    }

    /**
     * 获取智能场景
     */
    public Observable<SceneBean> checkAutoScene(String boxId) {
        // Device-related calls are keyed by boxId and forwarded to serviceOld without further
        // checks.
        return serviceOld.checkAutoScene(boxId).compose(applySchedulers());
    }
    /**
     * 场景
     */
    public Observable<BaseJWSBean> exeScene(long sceneId, int type) {
        // sceneId and type are forwarded as given; this method does not check which type values
        // are valid.
        return serviceOld.exeScene(sceneId, type).compose(applySchedulers());
    }

    /**
     * 环境状态
     */
    public Observable<EnvBean> getEnvironment(String boxId) {
        return serviceOld.getEnvironment(boxId).compose(applySchedulers());
    }


    /**
     * 上课前、下课后执行场景
     */
    public Observable<BaseJWSBean> sendSceneId(long sceneId) {
        return serviceOld.sendSceneId(sceneId).compose(applySchedulers());
    }

    /**
     * 获取场景列表
     */
    public Observable<SceneBeans> getSceneList(String boxId) {
        return serviceOld.getSceneList(boxId).compose(applySchedulers());
    }

    /**
     * 手动点击执行指令集
     */
    public Observable<BaseJWSBean> sendCommand(String boxId, String commandId, String operation, String value) {
        // All four strings pass through unchanged, so their format is whatever the endpoint
        // expects.
        return serviceOld.sendCommand(boxId, commandId, operation, value).compose(applySchedulers());
    }

    /**
     * 一键关所有灯
     */
    public Observable<BaseJWSBean> sendAllLightCommand(String boxId, int value) {
        // value is forwarded as an int.
        return serviceOld.sendAllLightCommand(boxId, value).compose(applySchedulers());
    }

    /**
     * 是否有灯
     */
    public Observable<LightBeans> getLightList(String boxId) {
        return serviceOld.getLightList(boxId).compose(applySchedulers());
    }

    /**
     * 是否有空调
     */
    public Observable<ACBeans> getACList(String boxId) {
        return serviceOld.getACList(boxId).compose(applySchedulers());
    }


    /**
     * 手动开关窗
     */
    public Observable<BaseJWSBean> sendWindowCommand(String boxId, int type, int operation) {
        // type and operation are ints forwarded as given.
        return serviceOld.sendWindowCommand(boxId, type, operation).compose(applySchedulers());
    }

    /**
     * 是否有窗帘
     */
    public Observable<WindowBean> getWindow(String boxId) {
        return serviceOld.getWindow(boxId).compose(applySchedulers());
    }

    /**
     * 是否有物联
     */
    public Observable<IOTBean> checkSmartiot(String boxId) {
        return serviceOld.checkSmartiot(boxId).compose(applySchedulers());
    }

    /**
     * 更新考勤状态
     */
    public Observable<BaseJWSBean> updateAttendStatus(long snapshotId, boolean attend) {
        // attend is sent as a boolean parameter.
        return serviceOld.updateAttendStatus(snapshotId, attend).compose(applySchedulers());
    }

    public Observable<AttendStatusInfo> getAttendStatus(long snapshotId) {
        // Reads the value written by updateAttendStatus for the same snapshot.
        return serviceOld.getAttendStatus(snapshotId).compose(applySchedulers());
    }

    /**
     * 老师上课综合信息
     */
    public Observable<TeachingInfo> getTeachingInfo(long snapshotId) {
        return serviceOld.getTeachingInfo(snapshotId).compose(applySchedulers());
    }

    /**
     * 查看考试内容合集
     * @param msg
     * @return
     */
    public Observable<ComposeInfo> compose(String msg) {
        // This method named compose is separate from Observable.compose, which is applied to its
        // result.
        return serviceOld.compose(msg).compose(applySchedulers());
    }

    /**
     * 公布问卷调查
     * @param snapshotId
     * @param voteId
     * @return
     */
    public Observable<BaseJWSBean> publishStatistics(long snapshotId, long voteId) {
        // Uses serviceOld, unlike the token-factory calls further down.
        return serviceOld.publishStatistics(snapshotId, voteId).compose(applySchedulers());
    }


    /**
     * 公布答案
     * @param snapshotId
     * @param examId
     * @return
     */
    public Observable<BaseJWSBean> publishAnswer(long snapshotId, long examId) {
        return serviceOld.publishAnswer(snapshotId, examId).compose(applySchedulers());
    }

    /**
     * 口令/实验抢答上台
     * @param token
     * @param key
     * @param values
     * @return
     */
    public Observable<BaseJWSBean> lpushRedis(String token, String key, String values) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        // Uses the caller's token through the factory; key and values are forwarded unchanged.
        return getService(versionTokenRetrofitFactory, token).lpushRedis(key, values).compose(applySchedulers());
    }

    /**
     * 学生副屏重置
     * @param token
     * @param studentId
     * @return
     */
    public Observable<BaseJWSBean> clearViceScreenRedis(String token, String studentId) {
        return serviceOld.clearViceScreenRedis(studentId).compose(applySchedulers());
    }

    /**
     * 登录
     */
    public Observable<UserInfoBean> login(String username, String password, String captchaText) {
        // Username, encoded password and, when non-empty, the captcha go into one form map.
        Map<String, String> map = new HashMap<>();
        Observable observable = null;
        try {
            // The password is RSA-encoded with the public key embedded here. The same key literal
            // appears in updatePassword, resetPassword and loginByQRCode, so changing it means
            // changing all four.
            String result = RSAEncrypUtil.RSAEncode(password,"MIGfMA0GCStFIRc2KPODLTBGA0RBVDCNhPBYrAPl07SJYMqUj26TWbf+Eoh0mnvMEgHe45P4jEYI4SSB3O3HDJtLyBBk5DA5HPFtGdgtPC+yJqC9RrE1MAMnOpuWx+p330QqS9PCMydFLjZAgiQ5PDmIs/34vAJuHRy1y9H0QQvNv7Xp3/GhP4IjoM11CfPBCkRT3PJM1vhncekeDVARVBDS");
            // Uri.encode percent-escapes the cipher text before it goes into the map; its second
            // argument names characters to leave unescaped.
            result = Uri.encode(result,"UTF-8");
            map.put("username", username);
            map.put("password", result);
            if (!TextUtils.isEmpty(captchaText)){
                map.put("captcha", captchaText);
            }
            // Uses the no-argument getService, so no caller token is passed.
            observable = getService().login(map).compose(applySchedulers());
        } catch (Exception e) {
        }
        // If encoding or building the call throws, the exception is swallowed and null is
        // returned, so callers must check for null before subscribing.
        return observable;
    }


    /**
     * 获取课程列表
     * @param token
     * @return
     */
    public Observable<CourseList> queryCourseList(String token, int page, int size, int category, String term, String name) {
        // page, size and category are always sent as decimal strings, while term and courseName
        // are sent only when non-empty. For example, page 2, size 10, category 0 and empty filters
        // send pageNumber=2, pageSize=10 and courseCategory=0.
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        Map<String, String> map = new HashMap<>();
        map.put("pageNumber", "" + page);
        map.put("pageSize", "" + size);
        map.put("courseCategory", "" + category);
        if (!TextUtils.isEmpty(term))
            map.put("term", term);
        if (!TextUtils.isEmpty(name))
            map.put("courseName", name);
        return getService(versionTokenRetrofitFactory, token).queryCourseList(map).compose(applySchedulers());
    }

    /**
     * 作业列表
     */
    public Observable<HomeworkList> queryHomeworkList(String token, int page, int size, long courseId) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        // All three keys are always present; courseId becomes its decimal string.
        Map<String, String> map = new HashMap<>();
        map.put("pageNumber", "" + page);
        map.put("pageSize", "" + size);
        map.put("courseId", "" + courseId);
        return getService(versionTokenRetrofitFactory, token).queryHomeworkList(map).compose(applySchedulers());
    }

    /**
     * 作业提交记录
     */
    public Observable<HomeworkStatusList> queryHomeworkSubmitDetail(String token, int page, int size, long homeworkId, int commentStatus, String name, int classId) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        Map<String, String> map = new HashMap<>();
        map.put("pageNumber", "" + page);
        map.put("pageSize", "" + size);
        map.put("homeworkId", "" + homeworkId);
        // commentStatus is always sent, even when it is 0.
        map.put("commentStatus", "" + commentStatus);
        if (!TextUtils.isEmpty(name))
            map.put("name", name);
        // classId is sent only when positive, so 0 or a negative value means no class filter.
        if (classId > 0)
            map.put("classId", "" + classId);
        return getService(versionTokenRetrofitFactory, token).queryHomeworkSubmitDetail(map).compose(applySchedulers());
    }

    /**
     * 老师查看学生作业详情
     */
    public Observable<HomeworkDetailBean> getHomeworkDetail(String token, String homeworkId, String studentId) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        // The ids pass through as strings here, unlike in homeworkTurnDown.
        return getService(versionTokenRetrofitFactory, token).getHomeworkDetail(homeworkId, studentId).compose(applySchedulers());
    }

    /**
     * 作业信息
     * @param token
     * @param homeworkId
     * @return
     */
    public Observable<HomeworkInfoBean> getHomeworkInfo(String token, long homeworkId) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        return getService(versionTokenRetrofitFactory, token).getHomeworkInfo(homeworkId).compose(applySchedulers());
    }

    /**
     * 批注作业
     */
    public Observable<BaseBean> homeworkComment(String token, String score, String comment, String homeworkId, String studentId) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        // score is a string and is not checked as a number before sending.
        return getService(versionTokenRetrofitFactory, token).homeworkComment(score, comment, homeworkId, studentId).compose(applySchedulers());
    }

    /**
     * 打回作业
     */
    public Observable<BaseBean> homeworkTurnDown(String token, String comment, String homeworkId, String studentId) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        // Long.parseLong runs before any request exists. A null, empty or non-numeric id throws
        // NumberFormatException to the caller synchronously rather than as onError.
        long userId = Long.parseLong(studentId);
        long id = Long.parseLong(homeworkId);
        return getService(versionTokenRetrofitFactory, token).homeworkTurnDown(comment, id, userId).compose(applySchedulers());
    }

    /**
     * 修改密码
     */
    public Observable<BaseBean> updatePassword(String token, String oldPwd, String newPwd) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        // Same null-on-failure contract as login.
        Observable observable = null;
        try {
            // Both the old and the new password are encoded with the same key and then
            // percent-escaped, the same treatment login gives its password.
            String oldResult = RSAEncrypUtil.RSAEncode(oldPwd,"MIGfMA0GCStFIRc2KPODLTBGA0RBVDCNhPBYrAPl07SJYMqUj26TWbf+Eoh0mnvMEgHe45P4jEYI4SSB3O3HDJtLyBBk5DA5HPFtGdgtPC+yJqC9RrE1MAMnOpuWx+p330QqS9PCMydFLjZAgiQ5PDmIs/34vAJuHRy1y9H0QQvNv7Xp3/GhP4IjoM11CfPBCkRT3PJM1vhncekeDVARVBDS");
            oldResult = Uri.encode(oldResult,"UTF-8");
            String result = RSAEncrypUtil.RSAEncode(newPwd,"MIGfMA0GCStFIRc2KPODLTBGA0RBVDCNhPBYrAPl07SJYMqUj26TWbf+Eoh0mnvMEgHe45P4jEYI4SSB3O3HDJtLyBBk5DA5HPFtGdgtPC+yJqC9RrE1MAMnOpuWx+p330QqS9PCMydFLjZAgiQ5PDmIs/34vAJuHRy1y9H0QQvNv7Xp3/GhP4IjoM11CfPBCkRT3PJM1vhncekeDVARVBDS");
            result = Uri.encode(result,"UTF-8");
            // The old password comes first in the call, so the argument order must match
            // APIService.updatePassword.
            observable = getService(versionTokenRetrofitFactory, token).updatePassword(oldResult, result).compose(applySchedulers());
        } catch (Exception e) {
        }
        return observable;
    }

    /**
     * 修改头像
     * @param token
     * @return
     */
    public Observable<HeadImageInfo> updateHeadIcon(String token, Map<String, RequestBody> map) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        // Like saveApplyScreen, the multipart parts are built by the caller.
        return getService(versionTokenRetrofitFactory, token).updateHeadIcon(map).compose(applySchedulers());
    }

    /**
     * 盒子信息
     * @return
     */
    public Observable<BoxInfoBean> getBoxInfo() {
        // Both arguments are fixed literals. This call and getClassRoomInfo use the inherited
        // getServiceBox rather than the token or header services.
        return getServiceBox().getBoxInfo("SmartClassroom", "1231231").compose(applySchedulers());
    }

    /**
     * 班级信息
     * @return
     */
    public Observable<ClassRoomBean> getClassRoomInfo() {
        return getServiceBox().getClassRoomInfo().compose(applySchedulers());
    }

    /**
     * 获取学期信息
     */
    public Observable<TermList> getCourseTermList(String token) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        return getService(versionTokenRetrofitFactory, token).getCourseTermList().compose(applySchedulers());
    }

    /**
     * 获取老师上课相关
     */
    public Observable<List<CourseTeachingBean>> getCourseTeaching(String token) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        // Emits the list as one item.
        return getService(versionTokenRetrofitFactory, token).getCourseTeaching().compose(applySchedulers());
    }
    /**
     * 问答列表
     */
    public Observable<QuestionList> getQuestionList(String token, long courseId, int page, int size) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        // page and size are passed as typed ints, not as form strings as in queryCourseList.
        return getService(versionTokenRetrofitFactory, token).getQuestionList(courseId, page, size).compose(applySchedulers());
    }

    /**
     * 问答详情
     */
    public Observable<QuestionBean> getQuestionDetail(String token, long questionId, long courseId) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        return getService(versionTokenRetrofitFactory, token).getQuestionDetail(questionId, courseId).compose(applySchedulers());
    }

    /**
     * 问答回答列表
     */
    public Observable<AnswerList> getQuestionAnswerList(String token, long questionId, long courseId, int page, int size) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        // Pagination here is per question and course, so both ids are required along with page and
        // size.
        return getService(versionTokenRetrofitFactory, token).getQuestionAnswerList(questionId, courseId, page, size).compose(applySchedulers());
    }

    /**
     * 回答问题
     */
    public Observable<BaseBean> saveAnswer(String token, long questionId, long courseId, String content) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        return getService(versionTokenRetrofitFactory, token).saveAnswer(questionId, courseId, content).compose(applySchedulers());
    }

    /**
     * 忘记密码校验
     */
    public Observable<ResetPasswordBean> resetPasswordCheck(String username, String mobile, String captcha, String idNumber) {
        // No token is involved; like login, this uses getService().
        return getService().resetPasswordCheck(username, mobile, captcha, idNumber).compose(applySchedulers());
    }

    /**
     * 忘记密码
     */
    public Observable<BaseBean> resetPassword(String id, String password) {
        Observable observable = null;
        try {
            String result = RSAEncrypUtil.RSAEncode(password,"MIGfMA0GCStFIRc2KPODLTBGA0RBVDCNhPBYrAPl07SJYMqUj26TWbf+Eoh0mnvMEgHe45P4jEYI4SSB3O3HDJtLyBBk5DA5HPFtGdgtPC+yJqC9RrE1MAMnOpuWx+p330QqS9PCMydFLjZAgiQ5PDmIs/34vAJuHRy1y9H0QQvNv7Xp3/GhP4IjoM11CfPBCkRT3PJM1vhncekeDVARVBDS");
            // Unlike login and updatePassword, the cipher text is not run through Uri.encode. On
            // failure the exception is printed and null is returned.
            observable = getService().resetPassword(id, result).compose(applySchedulers());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return observable;
    }

    /**
     * 获取题目列表
     */
    public Observable<ExamList> getExamList(int type, String name, int isShare, int page, int size) {
        // The paging keys are always sent; the filters below are optional.
        Map<String, String> map = new HashMap<>();
        map.put("pageNumber", "" + page);
        map.put("pageSize", "" + size);
        if (!TextUtils.isEmpty(name))
            map.put("searchKey", name);
        // Zero is a real share value, so only a negative isShare leaves the key out.
        if (isShare >= 0){
            map.put("share", ""+isShare);
        }
        // Unlike share, type is left out when it is 0. For example, getExamList(0, null, 0, 1, 20)
        // sends pageNumber=1, pageSize=20 and share=0, with no type.
        if (type > 0){
            map.put("type", ""+type);
        }
        return serviceOld.getExamList(map).compose(applySchedulers());
    }

    /**
     * 获取题目内容
     */
    public Observable<ExamDetailInfo> getExamContent(long questionId) {
        return serviceOld.getExamContent(questionId).compose(applySchedulers());
    }

    /**
     * 公布问题
     */
    public Observable<PushExamBean> pushQuestion(long snapshotId, long questionId) {
        // Emits a PushExamBean rather than the generic BaseJWSBean returned by the publish calls.
        return serviceOld.pushQuestion(snapshotId, questionId).compose(applySchedulers());
    }

    /**
     * 公布问卷统计
     * @param snapshotId
     * @param vid
     * @return
     */
    public Observable<BaseJWSBean> publishQuestionStatistics(long snapshotId, long vid) {
        return serviceOld.publishQuestionStatistics(snapshotId, vid).compose(applySchedulers());
    }

    /**
     * 公布答案
     * @param snapshotId
     * @param qid
     * @return
     */
    public Observable<BaseJWSBean> publishQuestionAnswer(long snapshotId, long qid) {
        return serviceOld.publishQuestionAnswer(snapshotId, qid).compose(applySchedulers());
    }


    /**
     * 问卷，口令，实验截图
     */
    public Observable<JWTeacherCoursewareInfo> getQuestionSource(long snapshotId, long contentId, int type) {
        // type selects the kind of material; it is forwarded unchanged.
        return serviceOld.getQuestionSource(snapshotId, contentId, type).compose(applySchedulers());
    }

    /**
     * 获取图集信息
     */
    public Observable<JWStoreInfo> getStoreByQrcode(String qrcode, int uId, int sId) {
        // uId and sId are ints forwarded alongside the qrcode string.
        return serviceOld.getStoreByQrcode(qrcode, uId, sId).compose(applySchedulers());
    }


    /**
     * ppt批注信息
     */
    public Observable<HashMap<String, String>> getPptRemarks(String furl) {
        // 5 is a fixed literal. serviceTemp must already have been built by initTempRetrofit
        // against the URL the caller wants, otherwise this line throws NullPointerException.
        return serviceTemp.getPptRemarks(5, furl).compose(applySchedulers());
    }

    /**
     * 事件上报
     */
    public Observable<BaseBean> updateAppEvent(String token, String event, String msg, String crashReport) {
        // These defaults are sent when there is no UserInfoBean. When one exists, its getters
        // replace all four values, even if they return null.
        String originId = "0";
        String userName = "未知";
        String schoolId = "0";
        String schoolName = "未知学校";
        UserInfoBean userInfoBean = TeacherApplication.getUserInfoBean();
        if (userInfoBean != null){
            originId = userInfoBean.getOriginId();
            userName = userInfoBean.getName();
            schoolId = userInfoBean.getSchoolId();
            schoolName = userInfoBean.getSchoolName();
        }
        // Device model, system version and app version come from the fully qualified
        // ZZAndroidInfoUil in libraryutils, not the same-named class imported from this app's
        // utils package.
        String deviceModel = com.welsania.libraryutils.ZZAndroidInfoUil.getDeviceName();
        String deviceSystemVersion = com.welsania.libraryutils.ZZAndroidInfoUil.getSystemVersion();
        String appVersion = String.valueOf(com.welsania.libraryutils.ZZAndroidInfoUil.getVersionName(TeacherApplication.getTeacherApplication()));
        // Read from the app cache under a fixed key, and whatever is stored there is sent as is.
        String deviceResolution = CacheUtils.getInstance().getACache().getAsString("common_display_metrics");
        // All twelve arguments are Strings, so swapping two of them still compiles; the order must
        // match APIService.updateAppEvent exactly. "1003" is a fixed literal.
        return getService().updateAppEvent(event, msg, schoolId, schoolName, originId, userName, deviceModel, deviceSystemVersion, "1003", appVersion, deviceResolution, crashReport).compose(applySchedulers());
    }

    /**
     * 根据班级查教员
     * @param token
     * @return
     */
    public Observable<List<RoomsBean>> getListWithRoom(String token) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        return getService(versionTokenRetrofitFactory, token).getListWithRoom().compose(applySchedulers());
    }

    /**
     * 获取学部列表
     * @param token
     * @return
     */
    public Observable<List<AcdemyBean>> getUserAcdemy(String token) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        return getService(versionTokenRetrofitFactory, token).getUserAcdemy().compose(applySchedulers());
    }

    /**
     * 获取课堂列表
     * @param token
     * @return
     */
    public Observable<List<LiveCourseBean>> getLiveCourse(String token, int buildId, int roomId, String name) {
        // Every filter is optional, so with an empty name and non-positive ids the map is sent
        // empty.
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(name))
            map.put("roomName", name);
        if (buildId > 0)
            map.put("buildingId", buildId + "");
        if (roomId > 0)
            map.put("roomId", roomId + "");
        return getService(versionTokenRetrofitFactory, token).getLiveCourse(map).compose(applySchedulers());
    }

    /**
     * 获取教学评估列表
     * @param token
     * @return
     */
    public Observable<EmotionCourseList> getEmotionCourse(String token, int itemId, String name, int status, int roomid, int type, int pageNumber, int pageSize) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        // The map values are Object because evaluateStatus is sent as a Boolean while the other
        // values are strings.
        Map<String, Object> map = new HashMap<>();
        if (itemId > 0)
            map.put("acdemyId", itemId + "");
        if (!TextUtils.isEmpty(name))
            map.put("courseName", name);
        // status 1 sends true, any other positive status sends false, and 0 or below leaves the
        // key out. For example, status 2 gives evaluateStatus=false.
        if (status > 0)
            map.put("evaluateStatus", status == 1);
        if (roomid > 0)
            map.put("roomId", roomid + "");
        if (type > 0)
            map.put("queryType", type + "");
        // The paging keys here are "current" and "size", not the pageNumber and pageSize used by
        // the other list calls.
        map.put("current", pageNumber + "");
        map.put("size", pageSize + "");
        return getService(versionTokenRetrofitFactory, token).getEmotionCourse(map).compose(applySchedulers());
    }

    /**
     * 行政获取教学评估统计
     * @param token
     * @param id
     * @return
     */
    public Observable<EvaluationData> getAdminEvaluationStatistics(String token, int id) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        return getService(versionTokenRetrofitFactory, token).getAdminEvaluationStatistics(id).compose(applySchedulers());
    }

    /**
     * 行政保存教学评估统计
     * @param token
     * @param item
     * @param score1
     * @param score2
     * @return
     */
    public Observable<EvaluationResult> saveAdminEvaluation(String token, long item, String score1, String score2) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        // score1 and score2 are strings and pass through unparsed.
        return getService(versionTokenRetrofitFactory, token).saveAdminEvaluation(item, score1, score2).compose(applySchedulers());
    }


    /**
     * 获取教学评估出勤率
     * @param token
     * @param id
     * @return
     */
    public Observable<AttendancePercentInfo> getAttendancePercent(String token, int id) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        return getService(versionTokenRetrofitFactory, token).getAttendancePercent(id).compose(applySchedulers());
    }

    /**
     * 获取教学评估动态
     * @param token
     * @param snapshotId
     * @param forAdmin
     * @return
     */
    public Observable<List<CourseDynamicBean>> getTeacherRecordList(String token, int snapshotId, boolean forAdmin) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        // forAdmin is forwarded as a boolean alongside the snapshot id.
        return getService(versionTokenRetrofitFactory, token).getTeacherRecordList(snapshotId, forAdmin).compose(applySchedulers());
    }

    /**
     * 扫码登录
     * @param token
     * @param qrCode
     * @return
     */
    public Observable<BaseBean> loginByQRCode(String token, String qrCode) {
        VersionTokenRetrofitFactory versionTokenRetrofitFactory = new VersionTokenRetrofitFactory();
        // Same null-on-failure contract as login. qrCode is RSA-encoded with the shared key but,
        // like resetPassword's password, not Uri-encoded.
        Observable observable = null;
        try {
            String result = RSAEncrypUtil.RSAEncode(qrCode,"MIGfMA0GCStFIRc2KPODLTBGA0RBVDCNhPBYrAPl07SJYMqUj26TWbf+Eoh0mnvMEgHe45P4jEYI4SSB3O3HDJtLyBBk5DA5HPFtGdgtPC+yJqC9RrE1MAMnOpuWx+p330QqS9PCMydFLjZAgiQ5PDmIs/34vAJuHRy1y9H0QQvNv7Xp3/GhP4IjoM11CfPBCkRT3PJM1vhncekeDVARVBDS");
            observable = getService(versionTokenRetrofitFactory, token).loginByQRCode(result).compose(applySchedulers());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return observable;

    }

    /**
     * Non-static inner class, so creating one needs an enclosing instance, as in getInstance().new
     * APIException(code, msg).
     */
    public class APIException extends RetrofitUtil.APIException {
        public String code;
        public String message;

        /**
         * Keeps its own copies of code and message, which hide any same-named fields in the parent
         * exception type; the super call still receives both values.
         */
        public APIException(String code, String message){
            super(code, message);
            this.code = code;
            this.message = message;
        }

        /**
         * Returns this class's message field, so callers always see the string passed to the
         * constructor, however the parent stores its own copy.
         */
        @Override
        public String getMessage() {
            return message;
        }
    }

}
