/*
 * Declares the view, presenter and model roles for the curtain control screen, with the presenter
 * between the other two. Model calls report back through OnModelRequestListener, and the position
 * arguments index into the list returned by getCurtains.
 */
package net.torromex.smartclass.teacher.iot.module.curtain;

import android.content.Context;

import java.util.List;

import net.torromex.smartclass.teacher.iot.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.net.bean.iot.CurtainBean;

public interface ControlCurtainContract {


    interface View{

        Context getContext();

        void onLoadStart();

        void onLoadSuccess();

        void onExecuteStart();

        /**
         * position is the list index the command was issued for, so the view can refresh that one
         * row.
         */
        void onExecuteSuccess(int position);

        void onExecuteFail(int position);

        void onRequestError(Throwable e);

        void onEmpty();
    }

    interface Presenter<T>{

        void onDestroy();

        List<T> getData();

        void loadCurtains();

        void openCurtain(int position);

        void closeCurtain(int position);
    }

    interface Model {

        void clear();

        List<CurtainBean> getCurtains();

        void loadCurtains(OnModelRequestListener listener);

        void openCurtain(int position, OnModelRequestListener listener);

        void closeCurtain(int position, OnModelRequestListener listener);
    }
}
