/*
 * Connects the light-control view to the shared ControlLightModel and keeps a count of open lights
 * to choose the state of the all-on/all-off group. A load resets and recounts that count from the
 * beans. Each successful single command moves the count by one, and the open-all and close-all
 * commands set it outright. Each command first shows the view's waiting state and then ends it
 * through a success or failure callback.
 */
package net.torromex.smartclass.teacher.iot.module.light;

import java.util.List;

import net.torromex.smartclass.teacher.iot.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.net.bean.iot.LightBean;

public class ControlLightPresenter implements ControlLightContract.Presenter<LightBean> {

    //已打开的灯数量
    private int lightOpenCount = 0;

    private ControlLightContract.View view;
    /**
     * The shared ControlLightModel singleton, so every presenter works on the same cached list.
     */
    private ControlLightContract.Model model;

    public ControlLightPresenter(ControlLightContract.View view) {
        this.view = view;
        model = ControlLightModel.getInstance();
    }

    @Override
    public void onDestroy() {
        model.clear();
    }

    @Override
    public List<LightBean> getData() {
        return model.getLights();
    }

    @Override
    public void loadLights() {
        // Resetting the count before recounting keeps each reload from adding to the previous
        // total.
        lightOpenCount = 0;
        view.onLoadStart();
        model.loadLights(new OnModelRequestListener() {
            @Override
            public void onSuccess() {
                List<LightBean> lightBeans = model.getLights();
                if (lightBeans.size() == 0)
                    view.onEmpty();
                else {
                    for (LightBean bean : lightBeans) {
                        if (bean.isLightOpen()) {
                            lightOpenCount++;
                        }
                    }
                    // With 5 lights: 5 open gives all open, 0 open gives all closed, and 3 open
                    // gives a mixed state.
                    if (lightOpenCount == lightBeans.size()) {
                        view.onSwitchAllStatus(true, false);
                    } else if (lightOpenCount == 0) {
                        view.onSwitchAllStatus(false, true);
                    } else {
                        view.onSwitchAllStatus(false, false);
                    }
                    view.onLoadSuccess();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed load shows the empty view before passing the error on.
                view.onEmpty();
                view.onRequestError(throwable);
            }
        });
    }

    @Override
    public void openLight(final int position) {
        view.onExecuteStart();
        model.openLight(position, new OnModelRequestListener() {
            @Override
            public void onSuccess() {
                lightOpenCount++;
                // With 4 lights and 3 open, a successful open makes the count 4, which equals the
                // size, so the group shows all open.
                if (lightOpenCount == model.getLights().size()) {
                    view.onSwitchAllStatus(true, false);
                } else {
                    view.onSwitchAllStatus(false, false);
                }
                view.onExecuteSuccess(position);
            }

            @Override
            public void onError(Throwable throwable) {
                view.onRequestError(throwable);
                view.onExecuteFail(position);
            }
        });
    }

    @Override
    public void closeLight(final int position) {
        view.onExecuteStart();
        model.closeLight(position, new OnModelRequestListener() {
            @Override
            public void onSuccess() {
                lightOpenCount--;
                // With 1 light open, a successful close brings the count to 0, so the group shows
                // all closed.
                if (lightOpenCount == 0) {
                    view.onSwitchAllStatus(false, true);
                } else {
                    view.onSwitchAllStatus(false, false);
                }
                view.onExecuteSuccess(position);
            }

            @Override
            public void onError(Throwable throwable) {
                view.onRequestError(throwable);
                view.onExecuteFail(position);
            }
        });
    }

    @Override
    public void openAll() {
        view.onExecuteStart();
        model.openAllLight(new OnModelRequestListener() {
            @Override
            public void onSuccess() {
                // The count is set directly from the list size; the group needs no update, because
                // it already shows the button the user pressed.
                lightOpenCount = model.getLights().size();
                view.onExecuteAllSuccess();
            }

            @Override
            public void onError(Throwable throwable) {
                view.onRequestError(throwable);
                view.onExecuteAllFail();
            }
        });
    }

    @Override
    public void closeAll() {
        view.onExecuteStart();
        model.closeAllLight(new OnModelRequestListener() {
            @Override
            public void onSuccess() {
                lightOpenCount = 0;
                view.onExecuteAllSuccess();
            }

            @Override
            public void onError(Throwable throwable) {
                view.onRequestError(throwable);
                view.onExecuteAllFail();
            }
        });
    }
}
