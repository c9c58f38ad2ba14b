/*
 * Defines the view, presenter and model roles for listing scenes and running one by list position.
 * The presenter calls the model with a listener and reports back through load callbacks (start,
 * success, empty, error) and execute callbacks (start, success, fail).
 */
package net.torromex.smartclass.teacher.iot.module.scene;

import android.content.Context;

import java.util.List;

import net.torromex.smartclass.teacher.iot.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.net.bean.iot.SceneBean;

public interface ControlSceneContract {
    interface View {

        void onLoadStart();

        void onLoadSuccess();

        void onExecuteStart();

        void onExecuteSuccess();

        void onExecuteFail();

        void onRequestError(Throwable e);

        void onEmpty();

        Context getContext();
    }

    interface Presenter<T> {

        void onDestroy();

        /**
         * 获取数据
         *
         * @return 全部数据
         */
        List<T> getData();

        void loadScenes();

        /**
         * position indexes the list returned by getData, which the model uses as is.
         */
        void openScene(int position);
    }

    interface Model {
        void clear();

        List<SceneBean> getScenes();

        void loadScenes(OnModelRequestListener listener);

        void openScene(int position, OnModelRequestListener listener);
    }
}
