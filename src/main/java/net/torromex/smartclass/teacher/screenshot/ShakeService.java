/*
 * Watches the accelerometer while the service is started and, on a shake strong enough while the
 * app's feedback switch is on, vibrates and opens ScreenShotActivity. When an
 * "event_screenshot_success" event arrives through the RxManager bus, it opens the feedback dialog
 * activity with the current screen orientation. onCreate obtains the sensor and vibrator services,
 * onStartCommand registers the sensor listener and the event subscription, and onDestroy releases
 * both. The sensor listener and the event callback share the isShake flag, so only one screenshot
 * flow runs until the success event re-arms detection.
 */
package net.torromex.smartclass.teacher.screenshot;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.Toast;

import com.quamenix.info.libraryapi.RxEvent.RxManager;
import com.welsania.libraryutils.logger.Logger;

import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.usercenter.FeedbackDialogActivity;

import rx.functions.Action1;

public class ShakeService extends Service {
    public static final String TAG = "ShakeService";
    /**
     * Holds the screenshot-success subscription made in onStartCommand; onDestroy clears it.
     */
    protected RxManager mRxManager = new RxManager();
    private SensorManager mSensorManager;//传感器管理器
    private Vibrator mVibrator;//手机震动
    /**
     * All four start at 0, so the first event always passes the interval check and its whole
     * reading counts as the change; a phone at rest (about 9.8 on one axis from gravity) stays far
     * below the threshold.
     */
    private long LastTime;
    private float LastX;
    private float LastY;
    private float LastZ;
    //速度阈值，当摇晃速度达到这值后产生作用
    private int mSpeed = 3000;
    //两次检测的时间间隔
    private int mInterval = 120;
    private SoundPool mSoundPool;//声音池
    /**
     * Set on the first detected shake while the feedback switch is on, and cleared only by the
     * screenshot-success event. Until then, every further shake is ignored.
     */
    private boolean isShake = false;
    private Intent activityIntent;


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and only runs through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the sensor callbacks registered in onStartCommand; mSensorManager was set in
        // onCreate, so this relies on onCreate having run.
        mSensorManager.unregisterListener(mShakeListener);
        mRxManager.clear();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The last argument is the sampling period in microseconds: 50000 is 50 ms. This runs on
        // every start command, not once in onCreate, so the event listener of an earlier start is
        // dropped first.
        mSensorManager.registerListener(mShakeListener, mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 50000);
        mRxManager.remove("event_screenshot_success", null);
        // Opens the feedback screen first and then clears isShake, so the next shake can start a
        // new screenshot flow.
        mRxManager.on("event_screenshot_success", new Action1<Object>() {
            @Override
            public void call(Object o) {//截图成功，跳转反馈activity
                startFeedbackDialogActivity();
                isShake=false;
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }

    protected void handleShakeAction() {
        Toast.makeText(getApplicationContext(), "shake success", Toast.LENGTH_LONG).show();
    }




    private final SensorEventListener mShakeListener = new SensorEventListener() {
        private static final int BUFFER = 5;
        private static final float SENSITIVITY = 16.0F;
        private float[] gravity = new float[3];
        private float average = 0.0F;
        private int fill = 0;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            long NowTime = System.currentTimeMillis();
            // With events about every 50 ms, those at 50 and 100 ms after an accepted event are
            // dropped and the one at 150 ms is taken.
            if (NowTime - LastTime < mInterval) {
                return;
            }
            LastTime = NowTime;
            // 现在的时间变成last时间
            final float NowX = event.values[0]; // x轴的加速度
            final float NowY = event.values[1]; // y轴的加速度
            final float NowZ = event.values[2]; // z轴的加速度
            float DeltaX = NowX - LastX; // 变化的差值
            float DeltaY = NowY - LastY;
            float DeltaZ = NowZ - LastZ;
            LastX = NowX;
            LastY = NowY;
            LastZ = NowZ;
            // 现在的速度等于根号下 三个轴的速度相加的差值平方 除以时间  乘以一万
            double NowSpeed = Math.sqrt(DeltaX * DeltaX + DeltaY * DeltaY
                    + DeltaZ * DeltaZ) / mInterval * 10000;
            // 如果现在的速度大于 给定的mSpeed则执行shake操作
            if (NowSpeed >= mSpeed) {
                // mInterval is divided in instead of the real time gap, so the threshold of 3000
                // needs a combined change of at least 3000 × 120 / 10000 = 36 between accepted
                // samples; deltas 30, 20, 0 give √1300 ≈ 36.06, about 3005, which passes.
                if (!isShake) {
                    Logger.d("onSensorChanged: 摇动");
                    // With the switch off, the method returns before isShake is set, so every
                    // later shake is checked again.
                    if (!TeacherApplication.isFeedbackSwitch()){
                        return;
                    }
                    isShake = true;
                    // Vibration and the activity start run on a new thread; if either throws, the
                    // exception is only printed and isShake stays true until a screenshot-success
                    // event arrives.
                    Thread thread = new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Logger.d(TAG,"onSensorChanged: 摇动");
                                mVibrator.vibrate(300);//震动提示
                                activityIntent = new Intent(ShakeService.this, ScreenShotActivity.class);
                                // A service context has no task of its own, so starting an
                                // activity from it needs FLAG_ACTIVITY_NEW_TASK.
                                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(activityIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    };
                    thread.start();
                }
            }
        }
    };

    private void startFeedbackDialogActivity() {
        // The orientation value, Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE, is
        // passed to the dialog as the "orientation" int extra.
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        Intent feedback=new Intent(this,FeedbackDialogActivity.class);
        feedback.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        feedback.putExtra("orientation",ori);
        startActivity(feedback);
    }
}
