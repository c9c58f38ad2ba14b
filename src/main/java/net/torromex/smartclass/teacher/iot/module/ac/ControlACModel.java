/*
 * Loads the air-conditioner list over the LAN service and sends on/off, mode and temperature
 * commands to the first air conditioner in that list. It is a lazily created singleton that holds
 * the list. loadACs replaces the list's contents, and each command reads the list's first entry
 * together with the environment from ControlModel, so loadACs must succeed before any command can
 * reach a device. Each request's subscription goes into the inherited compositeSubscription, and
 * results reach the caller through OnModelRequestListener, with the local ACBean updated only
 * after the server replies.
 */
package net.torromex.smartclass.teacher.iot.module.ac;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.base.BaseModel;
import net.torromex.smartclass.teacher.iot.ControlModel;
import net.torromex.smartclass.teacher.iot.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;
import net.torromex.smartclass.teacher.net.bean.iot.ACBean;
import net.torromex.smartclass.teacher.net.bean.iot.ACBeans;
import net.torromex.smartclass.teacher.net.bean.iot.EnvBean;
import net.torromex.smartclass.teacher.net.lannet.LanServer;

import rx.Subscriber;
import rx.Subscription;

/**
 * 控制空调 Model
 */
public class ControlACModel extends BaseModel implements ControlACContract.Model {

    /**
     * Shared instance; clear() sets it back to null so the next getInstance() creates a new model.
     */
    private static ControlACModel instance;

    /**
     * Filled by loadACs; every command targets only its first entry.
     */
    private List<ACBean> acList;//空调设备列表
    //open ac command
    private static final String COMMAND_AC_OPEN = "BAS_KT_01_01";
    //close ac command
    private static final String COMMAND_AC_CLOSE = "BAS_KT_01_00";
    //ac hot mode command
    private static final String COMMAND_AC_MODE_HOT = "BAS_KT_03_01";
    //ac cold mode command
    private static final String COMMAND_AC_MODE_COLD = "BAS_KT_03_00";
    //ac set temp command
    private static final String COMMAND_AC_TEMP_PREFIX = "BAS_KT_02_";//前缀

    public static ControlACModel getInstance() {
        // The instance is created on first use, with the null check repeated inside the class
        // lock.
        if (instance == null) {
            synchronized (ControlACModel.class) {
                if (instance == null) {
                    instance = new ControlACModel();
                }
            }
        }
        return instance;
    }

    private ControlACModel() {
        acList = new ArrayList<>();
    }

    @Override
    public void clear() {
        // After BaseModel's clear, the list is emptied and dropped and the singleton is reset.
        // This instance then holds a null list, so callers must obtain a new model through
        // getInstance() before loading again.
        super.clear();
        if (acList != null) {
            acList.clear();
            acList = null;
        }
        instance = null;
    }

    @Override
    public List<ACBean> getACs() {
        return acList;
    }

    @Override
    public void loadACs(final OnModelRequestListener listener) {
        // Requests the air-conditioner list for LanServer.RainBoxId; the subscription is kept in
        // compositeSubscription along with the command requests.
        Subscription subscription = apiServiceManage.getACList(LanServer.RainBoxId)
                .subscribe(new Subscriber<ACBeans>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A null listener is allowed; the result is then dropped.
                        if (listener != null)
                            listener.onError(e);
                    }

                    @Override
                    public void onNext(ACBeans acBeans) {
                        // The old entries are removed before the new ones are added, so the same
                        // list object that getACs returns mirrors the latest successful reply.
                        acList.clear();
                        acList.addAll(acBeans.airConditionList);
                        if (listener != null)
                            listener.onSuccess();
                    }
                });
        compositeSubscription.add(subscription);
    }

    @Override
    public void openAC(final OnModelRequestListener listener) {
        // Commands go to the first air conditioner only; an empty list gives null and leads to the
        // else branch below.
        final ACBean bean = acList.isEmpty() ? null : acList.get(0);
        // The environment supplies smartisysCode for the command; when it is null, no command is
        // sent either.
        EnvBean env = ControlModel.getInstance().getEvn();
        if (bean != null && env != null) {
            Subscription subscription = apiServiceManage.sendCommand(LanServer.RainBoxId,
                    env.smartisysCode, bean.code, COMMAND_AC_OPEN)
                    .subscribe(new Subscriber<BaseJWSBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (listener != null) listener.onError(e);
                        }

                        @Override
                        public void onNext(BaseJWSBean baseBean) {
                            // Local state changes only after the server answers, so a failed
                            // request leaves the bean as it was.
                            bean.setACOpen();//set local state
                            if (listener != null) listener.onSuccess();
                        }
                    });
            compositeSubscription.add(subscription);
        } else {
            // With no device or no environment, no request is made and the listener receives a
            // plain Throwable with no message.
            if (listener != null) listener.onError(new Throwable());
        }
    }

    @Override
    public void closeAC(final OnModelRequestListener listener) {
        // Same flow as openAC but with the close command; on success the bean is marked closed.
        final ACBean bean = acList.isEmpty() ? null : acList.get(0);
        EnvBean env = ControlModel.getInstance().getEvn();
        if (bean != null && env != null) {
            Subscription subscription = apiServiceManage.sendCommand(LanServer.RainBoxId,
                    env.smartisysCode, bean.code, COMMAND_AC_CLOSE)
                    .subscribe(new Subscriber<BaseJWSBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (listener != null) listener.onError(e);
                        }

                        @Override
                        public void onNext(BaseJWSBean baseBean) {
                            bean.setACClose();//set local state
                            if (listener != null) listener.onSuccess();
                        }
                    });
            compositeSubscription.add(subscription);
        } else {
            if (listener != null) listener.onError(new Throwable());
        }
    }

    @Override
    public void setACModeHot(final OnModelRequestListener listener) {
        // Same flow as openAC but with the hot-mode command.
        final ACBean bean = acList.isEmpty() ? null : acList.get(0);
        EnvBean env = ControlModel.getInstance().getEvn();
        if (bean != null && env != null) {
            Subscription subscription = apiServiceManage.sendCommand(LanServer.RainBoxId,
                    env.smartisysCode, bean.code, COMMAND_AC_MODE_HOT)
                    .subscribe(new Subscriber<BaseJWSBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (listener != null) listener.onError(e);
                        }

                        @Override
                        public void onNext(BaseJWSBean baseBean) {
                            bean.setACModeHot();//set local state
                            if (listener != null) listener.onSuccess();
                        }
                    });
            compositeSubscription.add(subscription);
        } else {
            if (listener != null) listener.onError(new Throwable());
        }
    }

    @Override
    public void setACModeCode(final OnModelRequestListener listener) {
        // Sends the cold-mode command with the same checks as openAC; on success the bean is set
        // to cold mode.
        final ACBean bean = acList.isEmpty() ? null : acList.get(0);
        EnvBean env = ControlModel.getInstance().getEvn();
        if (bean != null && env != null) {
            Subscription subscription = apiServiceManage.sendCommand(LanServer.RainBoxId,
                    env.smartisysCode, bean.code, COMMAND_AC_MODE_COLD)
                    .subscribe(new Subscriber<BaseJWSBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (listener != null) listener.onError(e);
                        }

                        @Override
                        public void onNext(BaseJWSBean baseBean) {
                            bean.setACModeCold();//set local state
                            if (listener != null) listener.onSuccess();
                        }
                    });
            compositeSubscription.add(subscription);
        } else {
            if (listener != null) listener.onError(new Throwable());
        }
    }

    @Override
    public void setACTemp(final int temp, final OnModelRequestListener listener) {
        final ACBean bean = acList.isEmpty() ? null : acList.get(0);
        EnvBean env = ControlModel.getInstance().getEvn();
        if (bean != null && env != null) {
            String tepmStr;
            // The value is padded to two digits: 5 becomes 05 and 26 stays 26, giving BAS_KT_02_05
            // and BAS_KT_02_26; a value of 100 or more gives three digits.
            if (temp < 10)//格式化温度成两位,不足补零(正常空调温度满足条件)
                tepmStr = "0" + String.valueOf(temp);
            else
                tepmStr = String.valueOf(temp);
            Subscription subscription = apiServiceManage.sendCommand(LanServer.RainBoxId,
                    env.smartisysCode, bean.code, COMMAND_AC_TEMP_PREFIX + tepmStr)
                    .subscribe(new Subscriber<BaseJWSBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (listener != null) listener.onError(e);
                        }

                        @Override
                        public void onNext(BaseJWSBean baseBean) {
                            // The requested temperature is stored in the bean only once the
                            // command succeeds.
                            bean.setACTemp(temp);
                            if (listener != null) listener.onSuccess();
                        }
                    });
            compositeSubscription.add(subscription);
        } else {
            if (listener != null) listener.onError(new Throwable());
        }
    }
}
