/*
 * Defines the View, Model and Presenter contracts for the main class-control screen. The View
 * exposes screen, recording, barrage, sync and popup toggles, along with getters for its Context,
 * FragmentManager and view state. The Model runs asynchronous lookups that report through
 * OnModelRequestListener and hands out the latest poll answers. The Presenter starts and stops the
 * class, registers events and reacts to clicks from the view.
 */
package net.torromex.smartclass.teacher.classcontrol.main;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import java.util.List;

import net.torromex.smartclass.teacher.classcontrol.main.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlApplicationScreen;

public interface ClassMainContract {
    /**
     * The screen side, which the presenter calls to switch entries, dialogs and screen modes on or
     * off.
     */
    interface View {
        //主视图显示广播
        void onMainScreenBroadcasting();

        //主视图广播准备
        void onMainScreenBroadcastReady();

        //主屏开关切换
        void onMainScreenSwitch(boolean open);

        //副屏开关切换
        void onViceScreenSwitch(boolean open);

        //设置录制状态视图
        void setRecordingViewState();
        //显示录制对话框
        void showRecordDialog();
        //隐藏录制对话框
        void hideRecordDialog();
        //显示网络异常对话框
        void showNetErrorDialog();
        //隐藏网络异常对话框
        void hideNetErrorDialog();
        //显示课堂弹幕发送
        void sendBarrage(String msg, int type);
        //设置课堂总弹幕开关
        void setBarrage(boolean open);
        //设置同步教学开启状态
        void setSynch(boolean open);
        //显示返回按钮
        void showBtnBack(boolean show);
        //显示摄像头投影入口
        void showFpEntry(boolean show);
        //显示环境光入口
        void showEnvEntry(boolean show);

        //显示课件反馈
        void showCoursewareFeedbackEntry(boolean show);
        //显示课堂录制
        void showRecordEntry(boolean show);

        //返回组件所在activity
        Context getContext();
        //获取显示状态
        int getViewState();
        //获取FragmentManager
        FragmentManager getCusFragmentManager();

        //显示辅屏模式
        void setSecondaryScreen(boolean open);

        //刷新发布答案
        void refreshPoll();

        //视图状态
        int VIEW_STATE_COURSEWARE = 1;
        /**
         * getViewState is meant to return one of these two constants: 0 while the overview is
         * shown and 1 while courseware is shown.
         */
        int VIEW_STATE_OVERVIEW = 0;

        //************************************************************
        //弹出显示部分***********************************************
        //************************************************************
        //显示显示二维码
        void showQRView(boolean banner, boolean show);
        //隐藏显示二维码
        void hideQRMenu();

        //隐藏学生管理
        void hideStudentPopup();
        //隐藏屏幕弹窗
        void hideScreenPopup();

        void showWaiting();
        void hideWaiting();

        void startClass(boolean start);
        void onClassStarted();
        void onClassStopped();

        void onInfoLoaded(boolean result);

        void toggleMenu();

        void onGotoCoursewareFragment();

        void onViewOverview();
        void onViewCourseware();

        void onBackOverviewFragment();

    }
    /**
     * Request methods return nothing and deliver their result or failure later through the
     * listener they are given.
     */
    interface Model{
        List<ControlApplicationScreen> getStudentPollInfoList();
        void getStudentList(OnModelRequestListener listener);
        void checkAutoScene(OnModelRequestListener listener);
        void checkSmartIOT(OnModelRequestListener listener);
        void checkClassStatus(OnModelRequestListener l);
        /**
         * In ClassMainModel this also drops the singleton, so the next getInstance returns a new
         * model.
         */
        void clear();

    }

    /**
     * Driven by the View. init, initData and registerEvents are the setup entry points, and clear
     * is the teardown counterpart.
     */
    interface Presenter{
        void init();
        void initData(Intent intent);
        void registerEvents();
        void startClass();
        void checkStartEvent(boolean isForce);
        void onRecordConfirm();
        void stopClass();
        void clear();

        /**
         * 标注状态下点击退出标注
         */
        void onAnnotationClick();

        void onAnswerClick(FragmentManager fragmentManager);

        void setViceScreenState();

        boolean isInClass();

    }
}
