/*
 * Singleton that tracks elapsed recording time in milliseconds from state changes and a one-second
 * Timer, posting "event_recording_change" with "time" through RxManager after each change. A
 * PC-side elapsed time and resume time, set through the two setters before a start, resume or
 * pause, replace the locally counted value once and are then cleared. clear() resets the state and
 * drops the singleton, so the next getInstance builds a fresh one.
 */
package net.torromex.smartclass.teacher.utils;

import com.quamenix.info.libraryapi.RxEvent.RxManager;

import java.util.Timer;
import java.util.TimerTask;

import net.torromex.smartclass.teacher.net.lannet.LanServer;

/**
 * 录制时长的计算
 */

public class RecordHelper {
    public static final int RECORD_STATUS_STOP = 0; //停止录制
    public static final int RECORD_STATUS_START = 1;//开始录制
    public static final int RECORD_STATUS_PAUSE = 2;// 暂停
    public static final int RECORD_STATUS_RESUME = 3;//恢复录制

    private static RecordHelper recordHelper;

    private RxManager mRxManager;
    private Timer timer;
    private TimerTask timerTask;

    private double pcLastResumeTime = 0;//PC端上次恢复录制的时间
    private double pcLastTimeLong = 0;//PC端上次记录的录制时长

    private double recordTimeLong = 0;//已经录制的时间毫秒数
    private int recordState = -1;//当前录制的状态
    private double lastCalculateTime = 0;
    /**
     * Initial delay of the next timer after a resume, so the first tick completes the second that
     * a pause cut short.
     */
    private long offsetDelay = 1000;

    private RecordHelper() {
        if (mRxManager == null) {
            mRxManager = new RxManager();
        }

        init();
    }

    public static RecordHelper getInstance() {
        if (recordHelper == null) {
            synchronized (RecordHelper.class) {
                if (recordHelper == null) {
                    recordHelper = new RecordHelper();
                }
            }
        }
        return recordHelper;
    }
    public synchronized void init() {
        pcLastResumeTime = 0;
        pcLastTimeLong = 0;
        recordTimeLong = 0;
        lastCalculateTime = 0;
        recordState = -1;
        offsetDelay=1000;
        stopTimer();
    }

    public void clear() {
        init();
        if (mRxManager != null) {
            mRxManager.clear();
            mRxManager = null;
        }
        if (recordHelper != null) {
            recordHelper = null;
        }
    }

    public int getRecordState() {
        return recordState;
    }

    public synchronized double getRecordTimeLong() {
        return recordTimeLong;
    }

    public synchronized void setRecordState(int recordState) {
        this.recordState = recordState;
        // Any unknown state is handled like a stop, though recordState keeps the unknown value.
        switch (this.recordState) {
            case RECORD_STATUS_START:
                onStart();
                break;
            case RECORD_STATUS_RESUME:
                onResume();
                break;
            case RECORD_STATUS_PAUSE:
                onPause();
                break;
            case RECORD_STATUS_STOP:
                onStop();
                break;
            default:
                onStop();
                break;
        }
    }

    /**
     * 开始计算时间
     */
    private void onStart() {
        recordTimeLong = 0;
        if (pcLastResumeTime != 0)//有PC端记录的时间，需要校正已录制时长
        {

            // Example: PC elapsed time 60000, 15000 ms since the PC resume time and a
            // time_difference of 2000 give 73000.
            recordTimeLong = pcLastTimeLong + System.currentTimeMillis() - pcLastResumeTime - LanServer.time_difference;

            pcLastResumeTime = 0;
            pcLastTimeLong = 0;
        }
        mRxManager.post("event_recording_change", "time");
        startTimer();
    }

    /**
     * 恢复时间的计算
     */
    private void onResume() {
        // Unlike onStart, the correction here is gated on the PC elapsed time being set.
        if (pcLastTimeLong != 0)//有PC端记录的时间，需要校正已录制时长
        {

            recordTimeLong = pcLastTimeLong + System.currentTimeMillis() - pcLastResumeTime - LanServer.time_difference;

            pcLastResumeTime = 0;
            pcLastTimeLong = 0;
        }
        mRxManager.post("event_recording_change", "time");
        startTimer();
    }

    private void onPause() {
        if (pcLastTimeLong != 0)//有PC端记录的时间，直接使用
        {

            recordTimeLong = pcLastTimeLong;

            pcLastTimeLong = 0;
            pcLastResumeTime = 0;
        } else if (lastCalculateTime != 0) {
            // Adds the part since the last tick that the timer has not yet counted.
            recordTimeLong += System.currentTimeMillis() - lastCalculateTime;
        }
        //记录下次计时的延迟，补足暂停前未满一秒的部分
        if (lastCalculateTime!=0){
            // A pause 300 ms after the last tick gives a delay of 700; a tick more than a second
            // late is clamped to 0.
            offsetDelay= Math.max(0L, (long) (1000-System.currentTimeMillis()+lastCalculateTime));
        }else{
            offsetDelay=1000;
        }
        stopTimer();
        mRxManager.post("event_recording_change", "time");
    }

    private void onStop() {
        recordTimeLong = 0;
        offsetDelay=1000;
        stopTimer();
        mRxManager.post("event_recording_change", "time");
    }


    private void startTimer() {
        // A running timer is left as is and lastCalculateTime is not reset, so a second start
        // schedules no extra task.
        if (timer != null && timerTask != null) {//如果计时还没停止，就不再重复开始计时
            return;
        }
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    synchronized (RecordHelper.this) {
                        // A task that has already been replaced is ignored because it is no longer
                        // timerTask, and ticks only count while started or resumed.
                        if (timerTask == this && (recordState==RECORD_STATUS_START||recordState==RECORD_STATUS_RESUME)){
                            recordTimeLong += (System.currentTimeMillis()-lastCalculateTime);
                            lastCalculateTime=System.currentTimeMillis();
                            mRxManager.post("event_recording_change", "time");
                        }
                    }
                }
            };
        }
        if (timer!=null&& timerTask!=null){
            timer.schedule(timerTask, offsetDelay, 1000);
        }
        // setRecordState holds this object's lock while calling here, so a tick, which takes the
        // same lock, cannot read lastCalculateTime before it is set, even with a zero delay.
        lastCalculateTime=System.currentTimeMillis();
    }

    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            // A cancelled Timer cannot schedule again, so both are dropped and startTimer builds
            // new ones.
            timer.cancel();
            timer = null;
        }
        lastCalculateTime=0;
    }

    public void setPcLastResumeTime(double pcLastResumeTime) {
        this.pcLastResumeTime = pcLastResumeTime;
    }

    public void setPcLastTimeLong(double pcLastTimeLong) {
        this.pcLastTimeLong = pcLastTimeLong;
    }
}
