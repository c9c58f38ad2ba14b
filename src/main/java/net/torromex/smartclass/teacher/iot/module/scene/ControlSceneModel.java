/*
 * Keeps the scene list in a process-wide singleton and talks to the server through
 * apiServiceManage with RxJava subscribers. loadScenes replaces the list contents with the
 * server's reply, and openScene sends the id of the scene at a list position. Both report through
 * an OnModelRequestListener and add their subscriptions to compositeSubscription. clear tears the
 * singleton down, so the next getInstance starts with an empty list.
 */
package net.torromex.smartclass.teacher.iot.module.scene;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.base.BaseModel;
import net.torromex.smartclass.teacher.iot.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;
import net.torromex.smartclass.teacher.net.bean.iot.SceneBean;
import net.torromex.smartclass.teacher.net.bean.iot.SceneBeans;
import net.torromex.smartclass.teacher.net.lannet.LanServer;

import rx.Subscriber;
import rx.Subscription;

public class ControlSceneModel extends BaseModel implements ControlSceneContract.Model {

    /**
     * Shared by every presenter that calls getInstance; clear resets it to null.
     */
    private static ControlSceneModel instance;
    private List<SceneBean> sceneList;

    public static ControlSceneModel getInstance() {
        // Double-checked creation: the outer check skips locking once built, and the inner one
        // stops two threads that both passed it from constructing twice.
        if (instance == null) {
            synchronized (ControlSceneModel.class) {
                if (instance == null) {
                    instance = new ControlSceneModel();
                }
            }
        }
        return instance;
    }

    private ControlSceneModel() {
        sceneList = new ArrayList<>();
    }

    @Override
    public void clear() {
        super.clear();
        // Empties and drops this instance's list; a reference obtained earlier from getScenes is
        // left empty.
        if (sceneList != null) {
            sceneList.clear();
            sceneList = null;
        }

        // The next getInstance builds a new model instead of reusing this one.
        instance = null;
    }

    @Override
    public List<SceneBean> getScenes() {
        return sceneList;
    }

    @Override
    public void loadScenes(final OnModelRequestListener listener) {
        // The request is made for LanServer.RainBoxId.
        Subscription subscription = apiServiceManage.getSceneList(LanServer.RainBoxId)
                .subscribe(new Subscriber<SceneBeans>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }

                    @Override
                    public void onNext(SceneBeans sceneBeans) {
                        // The list is cleared and refilled rather than replaced, so the reference
                        // handed out by getScenes stays current.
                        sceneList.clear();
                        sceneList.addAll(sceneBeans.sceneList);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
        compositeSubscription.add(subscription);
    }

    @Override
    public void openScene(int position, final OnModelRequestListener listener) {
        // position indexes the list as last loaded; a null entry reports an error without sending
        // any request.
        SceneBean sceneBean = sceneList.get(position);
        if (sceneBean != null) {
            Subscription subscription = apiServiceManage.sendSceneId(sceneBean.sceneId)
                    .subscribe(new Subscriber<BaseJWSBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (listener != null) {
                                listener.onError(e);
                            }
                        }

                        @Override
                        public void onNext(BaseJWSBean baseBean) {
                            if (null != listener) {
                                listener.onSuccess();
                            }
                        }
                    });

            compositeSubscription.add(subscription);
        } else {
            if (null != listener) {
                listener.onError(new Throwable());
            }
        }
    }
}
