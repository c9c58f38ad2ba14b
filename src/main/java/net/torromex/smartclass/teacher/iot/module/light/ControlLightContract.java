/*
 * Declares the three roles of the light-control screen and the calls between them. The Model holds
 * the light list and sends open and close commands, reporting each outcome through an
 * OnModelRequestListener. The Presenter turns user actions into model calls. The View receives
 * load, execute, error and empty callbacks from the presenter.
 */
package net.torromex.smartclass.teacher.iot.module.light;

import android.content.Context;

import java.util.List;

import net.torromex.smartclass.teacher.iot.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.net.bean.iot.LightBean;

public interface ControlLightContract {

    interface View {
        Context getContext();

        void onLoadStart();

        void onLoadSuccess();

        void onExecuteStart();

        /**
         * position is the adapter index of the light that the single-light command was sent for.
         */
        void onExecuteSuccess(int position);

        void onExecuteFail(int position);

        void onExecuteAllSuccess();

        void onExecuteAllFail();

        void onRequestError(Throwable throwable);

        void onEmpty();

        /**
         * The shown presenter sets at most one flag to true; both false stands for a mixed state.
         */
        void onSwitchAllStatus(boolean allOpen, boolean allClose);
    }

    interface Presenter<T> {
        List<T> getData();

        void loadLights();

        void openLight(int position);

        void closeLight(int position);

        void openAll();

        void closeAll();

        void onDestroy();
    }

    interface Model {
        List<LightBean> getLights();

        void loadLights(OnModelRequestListener listener);

        void openLight(int position, OnModelRequestListener listener);

        void closeLight(int position, OnModelRequestListener listener);

        void openAllLight(OnModelRequestListener listener);

        void closeAllLight(OnModelRequestListener listener);

        void clear();
    }

}
