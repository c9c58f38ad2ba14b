/*
 * Defines the three roles of the control screen. The View receives load progress, readings and
 * toasts. The Model fetches and caches environment data. The Presenter joins the two and handles
 * the auto-scene switch.
 */
package net.torromex.smartclass.teacher.iot;

import android.content.Context;

import net.torromex.smartclass.teacher.iot.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.net.bean.iot.EnvBean;

/**
 * 物联网主页面管理
 */

public interface ControlContract {

    interface View {
        Context getContext();
        void onLoadStart();
        void onLoadSuccess();
        void onRequestError(Throwable e);
        void onTemperature(int value);
        void onHumidity(int value);
        void onPM(int value);
        void onCO2(int value);
        void onStatus(int value);
        void onToastAutoSceneOpen();
        void onToastAutoSceneClose();
    }

    interface Model {
        void loadEnv(OnModelRequestListener listener);
        
        void clear();

        EnvBean getEvn();
    }

    interface Presenter {
        void loadEnv();
        
        void onDestroy();

        boolean getAutoSceneStatus();

        void setAutoSceneStatus(boolean status);
    }
}
