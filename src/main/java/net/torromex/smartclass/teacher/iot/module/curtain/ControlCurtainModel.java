/*
 * Holds the curtain list and sends requests through the base model's apiServiceManage, with one
 * lazily created shared instance. A load asks for the window description of LanServer.RainBoxId
 * and rebuilds the list from its two flags in a fixed order. Open and close look up a curtain by
 * list position, send a command with its type and an action of 1 or 0, and store that action as
 * its status on success. Every subscription is added to compositeSubscription.
 */
package net.torromex.smartclass.teacher.iot.module.curtain;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.base.BaseModel;
import net.torromex.smartclass.teacher.iot.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;
import net.torromex.smartclass.teacher.net.bean.iot.CurtainBean;
import net.torromex.smartclass.teacher.net.bean.iot.WindowBean;
import net.torromex.smartclass.teacher.net.lannet.LanServer;

import rx.Subscriber;
import rx.Subscription;

public class ControlCurtainModel extends BaseModel implements ControlCurtainContract.Model {


    /**
     * Shared instance. clear() sets it to null, so the next getInstance call builds a new model
     * with a new list.
     */
    private static ControlCurtainModel instance;

    private List<CurtainBean> curtainList = new ArrayList<>();

    /**
     * Double-checked creation: the second null check inside the lock stops two threads from each
     * building an instance.
     */
    public static ControlCurtainModel getInstance() {
        if (instance == null) {
            synchronized (ControlCurtainModel.class) {
                if (instance == null) {
                    instance = new ControlCurtainModel();
                }
            }
        }
        return instance;
    }

    private ControlCurtainModel() {
        super();
    }

    @Override
    public void clear() {
        super.clear();
        // After clear, getCurtains on this object returns null; getInstance then builds a new
        // model.
        if (curtainList != null) {
            curtainList.clear();
            curtainList = null;
        }
        instance = null;
    }

    @Override
    public List<CurtainBean> getCurtains() {
        return curtainList;
    }

    @Override
    public void loadCurtains(final OnModelRequestListener listener) {

        Subscription subscription = apiServiceManage.getWindow(LanServer.RainBoxId).subscribe(new Subscriber<WindowBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (listener != null)
                    listener.onError(e);
            }

            @Override
            public void onNext(WindowBean windowBean) {

                // Clearing in place keeps the same list object that callers may hold from
                // getCurtains and removes the curtains of an earlier load.
                curtainList.clear();
                // status -1: state not known yet
                if (windowBean.hasCL) {
                    CurtainBean curtainBean = new CurtainBean();
                    // The order is fixed: the type 1 curtain, if present, comes first, then type
                    // 2. For example, both flags true gives [type 1, type 2], while only hasJL
                    // gives [type 2] at index 0.
                    curtainBean.type = 1;
                    curtainBean.status = -1;
                    curtainList.add(curtainBean);
                }
                if (windowBean.hasJL) {
                    CurtainBean curtainBean = new CurtainBean();
                    curtainBean.type = 2;
                    curtainBean.status = -1;
                    curtainList.add(curtainBean);
                }

                // onSuccess is called even when both flags are false, and the presenter then shows
                // the empty state.
                if (listener != null)
                    listener.onSuccess();
            }
        });

        compositeSubscription.add(subscription);
    }

    @Override
    public void openCurtain(int position, final OnModelRequestListener listener) {

        // position must be a valid index, because ArrayList.get throws for an out-of-range value
        // before any request is sent.
        final CurtainBean curtainBean = curtainList.get(position);
        if (curtainBean != null) {

            // The curtain's type selects which curtain is driven, and action 1 means open.
            Subscription subscription = apiServiceManage
                    .sendWindowCommand(LanServer.RainBoxId, curtainBean.type, 1)
                    .subscribe(new Subscriber<BaseJWSBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (listener != null)
                                listener.onError(e);
                        }

                        @Override
                        public void onNext(BaseJWSBean baseBean) {

                            // Status changes only after the device answers, so a failed command
                            // leaves the earlier status in place.
                            curtainBean.status = 1;

                            if (listener != null)
                                listener.onSuccess();
                        }
                    });

            compositeSubscription.add(subscription);
        }else {
            // A null element at a valid index is reported to the listener as a failure.
            if (listener != null)
                listener.onError(new Throwable());
        }
    }

    @Override
    public void closeCurtain(int position, final OnModelRequestListener listener) {

        // Same flow as openCurtain, but with action 0 and status 0 stored on success.
        final CurtainBean curtainBean = curtainList.get(position);
        if (curtainBean != null) {

            Subscription subscription = apiServiceManage
                    .sendWindowCommand(LanServer.RainBoxId, curtainBean.type, 0)
                    .subscribe(new Subscriber<BaseJWSBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (listener != null)
                                listener.onError(e);
                        }

                        @Override
                        public void onNext(BaseJWSBean baseBean) {

                            curtainBean.status = 0;

                            if (listener != null)
                                listener.onSuccess();
                        }
                    });

            compositeSubscription.add(subscription);
        }else {
            if (listener != null)
                listener.onError(new Throwable());
        }
    }
}
