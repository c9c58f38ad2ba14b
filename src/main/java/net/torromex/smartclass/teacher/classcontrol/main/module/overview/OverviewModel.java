/*
 * Fetches the teaching overview for the current LAN snapshot and hands it to the caller's
 * listener. One lazily created instance is shared. Each request's subscription goes into the
 * inherited compositeSubscription, so the base clear can cancel it.
 */
package net.torromex.smartclass.teacher.classcontrol.main.module.overview;

import net.torromex.smartclass.teacher.base.BaseModel;
import net.torromex.smartclass.teacher.classcontrol.main.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.net.bean.TeachingInfo;
import net.torromex.smartclass.teacher.net.lannet.LanServer;

import rx.Subscriber;
import rx.Subscription;

public class OverviewModel extends BaseModel implements OverviewContract.Model {

    private static OverviewModel instance;

    private OverviewModel() {}

    /**
     * Double-checked lock: of the callers that find instance null, only the first to enter the
     * lock creates it.
     */
    public static OverviewModel getInstance() {
        if (instance == null) {
            synchronized (OverviewModel.class) {
                if (instance == null) {
                    instance = new OverviewModel();
                }
            }
        }
        return instance;
    }

    @Override
    public void clear() {
        // After the base clear, nulling the static field makes the next getInstance() build a new
        // model.
        super.clear();
        instance = null;
    }

    @Override
    public void getTeachingOverview(final OnModelRequestListener l) {
        // Reads LanServer.mSnapshotId at call time, so the request uses whichever snapshot is
        // current then.
        Subscription subscription = apiServiceManage.getTeachingInfo(LanServer.mSnapshotId)
                .subscribe(new Subscriber<TeachingInfo>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // A null listener means errors and results are simply dropped.
                        if (l != null) l.onError(e);
                    }

                    @Override
                    public void onNext(TeachingInfo teachingInfo) {
                        if (l != null) l.onSuccess(teachingInfo);
                    }
                });
        compositeSubscription.add(subscription);
    }

}
