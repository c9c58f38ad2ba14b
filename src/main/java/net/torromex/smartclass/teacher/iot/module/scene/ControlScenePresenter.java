/*
 * Connects the scene view to ControlSceneModel, forwarding load and execute requests and turning
 * each listener result into view callbacks. Each request first signals its start to the view; then
 * the model's listener picks the final callback.
 */
package net.torromex.smartclass.teacher.iot.module.scene;

import java.util.List;

import net.torromex.smartclass.teacher.iot.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.net.bean.iot.SceneBean;

public class ControlScenePresenter implements ControlSceneContract.Presenter<SceneBean> {
    private ControlSceneContract.View view;
    private ControlSceneContract.Model model;

    public ControlScenePresenter(ControlSceneContract.View view) {
        this.view = view;
        model = ControlSceneModel.getInstance();
    }

    @Override
    public void onDestroy() {
        model.clear();
    }

    @Override
    public List<SceneBean> getData() {
        return model.getScenes();
    }

    @Override
    public void loadScenes() {
        view.onLoadStart();
        model.loadScenes(new OnModelRequestListener() {
            @Override
            public void onSuccess() {
                // A successful load with zero scenes is reported as empty rather than as success.
                if (model.getScenes().size() == 0) {
                    view.onEmpty();
                } else {
                    view.onLoadSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                // On error the empty layout is shown and refreshing stops before the error is
                // passed on.
                view.onEmpty();
                view.onRequestError(e);
            }
        });
    }

    @Override
    public void openScene(int position) {
        view.onExecuteStart();
        model.openScene(position, new OnModelRequestListener() {
            @Override
            public void onSuccess() {
                view.onExecuteSuccess();
            }

            @Override
            public void onError(Throwable e) {
                // The error is reported before the waiting dialog is hidden.
                view.onRequestError(e);
                view.onExecuteFail();
            }
        });
    }
}
