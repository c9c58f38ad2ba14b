/*
 * A lazily created singleton model for the class-control screen that fetches the student list,
 * auto-scene and smart IoT status, and class store info from the API service. Each request
 * subscribes to an Rx observable and forwards the emitted value or error to an
 * OnModelRequestListener. The student list and the QR string are also written into static
 * LanServer fields. Each subscription is added to compositeSubscription, and clear calls the base
 * clear and resets the singleton. The poll answer lists are static, so they outlive any one
 * instance.
 */
package net.torromex.smartclass.teacher.classcontrol.main;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.base.BaseModel;
import net.torromex.smartclass.teacher.classcontrol.main.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.JWStoreInfo;
import net.torromex.smartclass.teacher.net.bean.StudentInfo;
import net.torromex.smartclass.teacher.net.bean.iot.IOTBean;
import net.torromex.smartclass.teacher.net.bean.iot.SceneBean;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlApplicationScreen;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public class ClassMainModel extends BaseModel implements ClassMainContract.Model {
    /**
     * Reset to null by clear, so the next getInstance builds a new model.
     */
    private static ClassMainModel instance;
    //学生答案集合
    public static List<ControlApplicationScreen> studentPollInfoList;//本地保存最新答案
    public static List<ControlApplicationScreen> studentPollInfoHistoryList;//本地保存历史答案
    //分组答案集合
    public static List<List<ControlApplicationScreen>> groupPollInfoList;//本地保存最新答案
    public static List<List<ControlApplicationScreen>> groupHisPollInfoList;//本地保存历史答案

    /**
     * The outer check skips the lock once an instance exists, and the inner check stops two
     * threads that both saw null from each creating a model.
     */
    public static ClassMainModel getInstance(){
        if(instance == null){
            synchronized (ClassMainModel.class){
                if(instance == null){
                    instance = new ClassMainModel();
                }
            }
        }
        return instance;
    }
    private ClassMainModel(){
        // After clear, a new instance keeps the answers already in studentPollInfoList instead of
        // replacing it with an empty list.
        if (studentPollInfoList==null){
            studentPollInfoList = new ArrayList<>();
        }
        if (studentPollInfoHistoryList==null){
            studentPollInfoHistoryList = new ArrayList<>();
        }
    }

    @Override
    public void clear() {
        super.clear();
        // Only the static reference is cleared; a caller still holding the old model keeps using
        // it.
        instance = null;
    }

    @Override
    public List<ControlApplicationScreen> getStudentPollInfoList() {
        return studentPollInfoList;
    }

    @Override
    public void getStudentList(final OnModelRequestListener l) {
        // Uses whatever LanServer.mSnapshotId holds at call time.
        Subscription s = apiServiceManage.getStudentList(LanServer.mSnapshotId)
                .subscribe(new Subscriber<List<StudentInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (l != null){
                            l.onError(e);
                        }
                    }

                    @Override
                    public void onNext(List<StudentInfo> studentInfos) {
                        //保存当前课堂学生
                        LanServer.mStudentInfoList = studentInfos;
                        //回调
                        if (l != null){
                            l.onSuccess(studentInfos);
                        }
                    }
                });
        // Kept with the model's other requests in compositeSubscription.
        compositeSubscription.add(s);
    }

    @Override
    public void checkAutoScene(final OnModelRequestListener l) {
        // Scene and IoT checks are keyed by LanServer.RainBoxId rather than by the snapshot id.
        Subscription s = apiServiceManage.checkAutoScene(LanServer.RainBoxId)
                .subscribe(new Subscriber<SceneBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (l != null){
                            l.onError(e);
                        }
                    }

                    @Override
                    public void onNext(SceneBean sceneBean) {
                        if(l != null){
                            l.onSuccess(sceneBean);
                        }
                    }
                });
        compositeSubscription.add(s);
    }

    @Override
    public void checkSmartIOT(final OnModelRequestListener l) {
        Subscription s = apiServiceManage.checkSmartiot(LanServer.RainBoxId)
                .subscribe(new Subscriber<IOTBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(l != null){
                            l.onError(e);
                        }
                    }

                    @Override
                    public void onNext(IOTBean iotBean) {
                        if(l != null){
                            l.onSuccess(iotBean);
                        }
                    }
                });
        compositeSubscription.add(s);
    }

    /**
     * 获取课堂存储信息，保存二维码
     */
    @Override
    public void checkClassStatus(final OnModelRequestListener l) {
        // Goes through APIServiceManage.getInstance() instead of the apiServiceManage field that
        // the other requests use.
        Subscription getStudentListSub = APIServiceManage.getInstance().getStore(LanServer.mSnapshotId).
                subscribe(new Action1<JWStoreInfo>() {
                    @Override
                    public void call(JWStoreInfo result) {
                        // A null result or a null listener skips both saving the QR string and the
                        // callback, so without a listener mQrcodeStr is never updated, unlike the
                        // student list.
                        if (result != null && l !=null) {
                            LanServer.mQrcodeStr = result.qrCodeStr;
                            l.onSuccess(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (l != null) {
                            l.onError(throwable);
                        }
                    }
                });
        compositeSubscription.add(getStudentListSub);
    }

}
