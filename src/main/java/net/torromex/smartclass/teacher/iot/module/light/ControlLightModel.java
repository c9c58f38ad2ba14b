/*
 * Holds the cached list of lights for the box LanServer.RainBoxId and sends light commands through
 * apiServiceManage. A load replaces the list's contents in place. Each command changes the cached
 * beans only in onNext, after the server replies, and then calls the listener's onSuccess. Errors
 * go to onError. Every subscription is added to the base model's compositeSubscription. A single
 * instance is shared through getInstance() until clear() resets it.
 */
package net.torromex.smartclass.teacher.iot.module.light;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.base.BaseModel;
import net.torromex.smartclass.teacher.iot.ControlModel;
import net.torromex.smartclass.teacher.iot.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;
import net.torromex.smartclass.teacher.net.bean.iot.EnvBean;
import net.torromex.smartclass.teacher.net.bean.iot.LightBean;
import net.torromex.smartclass.teacher.net.bean.iot.LightBeans;
import net.torromex.smartclass.teacher.net.lannet.LanServer;

import rx.Subscriber;
import rx.Subscription;

public class ControlLightModel extends BaseModel implements ControlLightContract.Model {

    /**
     * The shared instance; clear() sets it back to null.
     */
    private static ControlLightModel instance;

    /**
     * Command codes sent with a single light's code to open or close that light.
     */
    private static final String COMMAND_LIGHT_OPEN = "BAS_D_01_01";
    private static final String COMMAND_LIGHT_CLOSE = "BAS_D_01_00";

    /**
     * Cached lights. Its contents are replaced in place so that holders of this list, such as the
     * fragment's adapter, see each reload.
     */
    private List<LightBean> lightList = new ArrayList<>();

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static ControlLightModel getInstance() {
        if (instance == null) {
            synchronized (ControlLightModel.class) {
                if (instance == null) {
                    instance = new ControlLightModel();
                }
            }
        }
        return instance;
    }

    private ControlLightModel() {
        super();
    }

    @Override
    public void clear() {
        super.clear();
        if (lightList != null) {
            lightList.clear();
            lightList = null;
        }
        instance = null;
    }

    @Override
    public List<LightBean> getLights() {
        return lightList;
    }

    @Override
    public void loadLights(final OnModelRequestListener listener) {
        // onCompleted does nothing, so the listener is called only from onNext (success) or
        // onError.
        Subscription subscription = apiServiceManage.getLightList(LanServer.RainBoxId).subscribe(new Subscriber<LightBeans>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                if (listener != null)
                    listener.onError(throwable);
            }

            @Override
            public void onNext(LightBeans lightBeans) {
                // Cleared and refilled rather than reassigned, so existing references to lightList
                // stay valid.
                lightList.clear();
                lightList.addAll(lightBeans.lightList);
                if (listener != null)
                    listener.onSuccess();
            }
        });
        // Registered with the base model's compositeSubscription.
        compositeSubscription.add(subscription);
    }

    @Override
    public void openLight(int position, final OnModelRequestListener listener) {
        // position must index into lightList, or get() throws before any request is made.
        final LightBean bean = lightList.get(position);
        EnvBean envBean = ControlModel.getInstance().getEvn();
        // If the bean or the environment from ControlModel is missing, no request is sent and the
        // listener gets a bare Throwable, so the presenter reports an error and the row is
        // reverted.
        if (bean != null && envBean != null) {
            Subscription subscription = apiServiceManage.sendCommand(LanServer.RainBoxId,
                    envBean.smartisysCode, bean.code, COMMAND_LIGHT_OPEN).subscribe(new Subscriber<BaseJWSBean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    if (listener != null)
                        listener.onError(throwable);
                }

                @Override
                public void onNext(BaseJWSBean baseBean) {
                    // The cached bean is marked open only after the server replies.
                    bean.setLightOpen();
                    if (listener != null)
                        listener.onSuccess();
                }
            });
            compositeSubscription.add(subscription);
        } else if (listener != null) {
            listener.onError(new Throwable());
        }
    }

    @Override
    public void closeLight(int position, final OnModelRequestListener listener) {
        // Mirrors openLight: the same precondition on position, the same fallback, and the close
        // command code.
        final LightBean bean = lightList.get(position);
        EnvBean envBean = ControlModel.getInstance().getEvn();
        if (bean != null && envBean != null) {
            Subscription subscription = apiServiceManage.sendCommand(LanServer.RainBoxId,
                    envBean.smartisysCode, bean.code, COMMAND_LIGHT_CLOSE).subscribe(new Subscriber<BaseJWSBean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    if (listener != null)
                        listener.onError(throwable);
                }

                @Override
                public void onNext(BaseJWSBean baseBean) {
                    bean.setLightClose();
                    if (listener != null)
                        listener.onSuccess();
                }
            });
            compositeSubscription.add(subscription);
        } else if (listener != null) {
            listener.onError(new Throwable());
        }
    }

    @Override
    public void openAllLight(final OnModelRequestListener listener) {
        // Passes 1 to open every light; on success each cached bean is marked open without a
        // reload.
        Subscription subscription = apiServiceManage.sendAllLightCommand(LanServer.RainBoxId, 1).subscribe(new Subscriber<BaseJWSBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                if (listener != null)
                    listener.onError(throwable);
            }

            @Override
            public void onNext(BaseJWSBean baseBean) {
                for (LightBean bean : lightList) {
                    bean.setLightOpen();
                }
                if (listener != null)
                    listener.onSuccess();
            }
        });
        compositeSubscription.add(subscription);
    }

    @Override
    public void closeAllLight(final OnModelRequestListener listener) {
        // Passes 0 to close every light; on success each cached bean is marked closed.
        Subscription subscription = apiServiceManage.sendAllLightCommand(LanServer.RainBoxId, 0).subscribe(new Subscriber<BaseJWSBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                if (listener != null)
                    listener.onError(throwable);
            }

            @Override
            public void onNext(BaseJWSBean baseBean) {
                for (LightBean bean : lightList) {
                    bean.setLightClose();
                }
                if (listener != null)
                    listener.onSuccess();
            }
        });
        compositeSubscription.add(subscription);
    }
}
