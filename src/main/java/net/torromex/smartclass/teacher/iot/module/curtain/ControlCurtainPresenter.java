/*
 * Connects the curtain fragment to the shared curtain model: it starts loads and commands, then
 * turns each listener callback into view calls. A load with no curtains and a failed load both end
 * in the empty state. Commands pass the row position back to the view so a failure can rebind just
 * that row.
 */
package net.torromex.smartclass.teacher.iot.module.curtain;

import java.util.List;

import net.torromex.smartclass.teacher.iot.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.net.bean.iot.CurtainBean;

public class ControlCurtainPresenter implements ControlCurtainContract.Presenter<CurtainBean> {


    private ControlCurtainContract.View view;
    private ControlCurtainContract.Model model;

    public ControlCurtainPresenter(ControlCurtainContract.View view) {
        this.view = view;
        this.model = ControlCurtainModel.getInstance();
    }

    @Override
    public void onDestroy() {
        // Clears the shared model, which also drops its singleton instance and its list.
        model.clear();
    }

    @Override
    public List<CurtainBean> getData() {
        return model.getCurtains();
    }

    @Override
    public void loadCurtains() {
        view.onLoadStart();
        model.loadCurtains(new OnModelRequestListener() {
            @Override
            public void onSuccess() {
                // The size is read after onNext has rebuilt the list, so it reflects this load.
                if (model.getCurtains().size() == 0)
                    view.onEmpty();
                else
                    view.onLoadSuccess();
            }

            @Override
            public void onError(Throwable throwable) {
                view.onEmpty();
                view.onRequestError(throwable);
            }
        });
    }

    @Override
    public void openCurtain(int position) {
        view.onExecuteStart();
        model.openCurtain(position, new OnModelRequestListener() {
            @Override
            public void onSuccess() {
                view.onExecuteSuccess(position);
            }

            @Override
            public void onError(Throwable throwable) {
                // The error is reported first, then onExecuteFail rebinds the row and hides the
                // dialog.
                view.onRequestError(throwable);
                view.onExecuteFail(position);
            }
        });
    }

    @Override
    public void closeCurtain(int position) {
        view.onExecuteStart();
        model.closeCurtain(position, new OnModelRequestListener() {

            @Override
            public void onSuccess() {
                view.onExecuteSuccess(position);
            }

            @Override
            public void onError(Throwable throwable) {
                // Same order as openCurtain: report the error, then restore the row.
                view.onRequestError(throwable);
                view.onExecuteFail(position);
            }
        });
    }
}
