/*
 * Splits air-conditioner control into three roles: the view shows load and command results, the
 * presenter turns user actions into calls on the model, and the model sends the requests and
 * reports back through OnModelRequestListener.
 */
package net.torromex.smartclass.teacher.iot.module.ac;

import android.content.Context;

import java.util.List;

import net.torromex.smartclass.teacher.iot.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.net.bean.iot.ACBean;

/**
 * 控制空调约定类
 */
public interface ControlACContract {

    /**
     * Callbacks the presenter uses to drive the screen; getContext gives the presenter the hosting
     * context.
     */
    interface View {

        Context getContext();

        // 数据加载中
        void onLoadStart();

        // 空调加载完毕
        void onLoadSuccess();

        // 空调开关请求中
        void onExecuteStart();

        // 空调开关成功
        void onExecuteSwitchSuccess(boolean isOpen);

        // 空调开关失败
        void onExecuteSwitchFail();

        // 调节温度成功
        void onExecuteTempSuccess();

        // 调节温度失败
        void onExecuteTempFail();

        // 空调切换制冷/制热成功
        void onExecuteModeSuccess();

        // 空调切换制冷/制热失败
        void onExecuteModeFail();

        // 网络请求错误
        void onRequestError(Throwable e);

        // 确定当前空调是开还是关
        void onSwitch(boolean isOpen);

        // 确定当前空调的温度是多少
        void onTemp(int curTemp);

        // 确定当前空调的模式
        void onMode(int curMode);

        // 没有设备
        void onEmpty();
    }

    /**
     * T is the item type returned by getData.
     */
    interface Presenter<T> {

        void onDestroy();
        // 加载空调
        void loadACs();

        // Presenter 需要弄些数据出来
        List<T> getData();

        // 打开空调
        void openAC();

        // 关闭空调
        void closeAC();

        // 调整温度
        void addTemp();

        /**
         * Lowers the temperature; the counterpart of addTemp.
         */
        void minusTemp();

        // 设置冷暖
        void setModeCold();

        void setModeHot();
    }

    /**
     * Each request reports back through OnModelRequestListener, and getACs returns the list that
     * loadACs fills.
     */
    interface Model {

        // 加载空调
        void loadACs(OnModelRequestListener listener);

        // 得到空调集合
        List<ACBean> getACs();

        void clear();
        // 打开空调
        void openAC(OnModelRequestListener listener);

        // 关闭空调
        void closeAC(OnModelRequestListener listener);

        // 调整温度
        void setACTemp(int temp, OnModelRequestListener listener);

        // 模式为热
        void setACModeHot(OnModelRequestListener listener);

        // 模式为冷
        void setACModeCode(OnModelRequestListener listener);

    }
}
