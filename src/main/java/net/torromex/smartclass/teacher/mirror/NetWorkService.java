/*
 * Watches connectivity, Wi-Fi and cellular signal strength and measured throughput, reports a
 * status key by broadcast and by toasts that are held back when repeated, and sends a periodic
 * heartbeat when a "send_heartbeat" event turns it on. onStartCommand registers a receiver for the
 * custom start/stop actions and connectivity changes, a telephony signal listener and a one-second
 * screen timer. The start/stop actions set three flags that keep a 500 ms RefreshTask running.
 * Every status path goes through updateNetStatus, which holds back an unchanged status for five
 * minutes. Broadcasts reuse receiverIntent, which onStartCommand creates.
 */
package net.torromex.smartclass.teacher.mirror;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.quamenix.info.libraryapi.RxEvent.RxManager;
import com.quamenix.info.libraryapi.net.bean.BaseBean;
import com.welsania.libraryutils.logger.Logger;

import java.text.DecimalFormat;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.net.APIServiceManage;

import rx.functions.Action1;

public class NetWorkService extends Service {

    /**
     * Time in ms after which an unchanged status may toast again: 1000*60*5 is 300000 ms, five
     * minutes.
     */
    private final int duration = 1000 * 60 * 5;
    /**
     * Sampling interval in ms that turns a byte delta into bytes per second; it must match the 500
     * ms rate given in startNetSpeedThread, or every speed is scaled wrongly.
     */
    private final long period = 500;
    /**
     * Time of the last recorded status; it starts at zero, which isOverTime treats as already
     * expired.
     */
    private long lastTime;
    /**
     * Last status key passed to updateNetStatus; it starts empty, so the first real status always
     * counts as a change.
     */
    private String lastNetState = "";
    /**
     * These three flags are set by start actions and cleared by stop actions; the sampler keeps
     * running while any one is true, and they choose the low-speed threshold in RefreshTask.
     */
    private boolean isMonitorStart = false;
    private boolean isUploadFile = false;
    private boolean isUploadPic = false;

    /**
     * Returns no binder, so clients drive the service only through start commands and the
     * broadcast actions declared below.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("NetworkSpeedService", "NetWorkService start");
        if (heartbeatService == null) {
            heartbeatService = new ScheduledThreadPoolExecutor(1);
        }
        // The event carries a Boolean. True creates and schedules the task on first use, to run
        // every 10 s after a 10 s delay. False only makes later runs skip the upload, because the
        // task is never cancelled or recreated.
        mRxManager.on("send_heartbeat",new Action1<Object>(){

            @Override
            public void call(Object o) {
                // The payload must be a Boolean; any other type makes this cast throw inside the
                // callback.
                isSendHeartbeat = (boolean) o;
                if (isSendHeartbeat) {
                    if (sendHeartbeatTask == null) {
                        sendHeartbeatTask = new SendHeartbeatTask();
                        heartbeatService.scheduleWithFixedDelay(sendHeartbeatTask, 1000 * 10, 1000 * 10, TimeUnit.MILLISECONDS);
                    }
                }
            }
        });
    }

    private RxManager mRxManager = new RxManager();
    private boolean isSendHeartbeat = false;
    private SendHeartbeatTask sendHeartbeatTask;
    private ScheduledExecutorService heartbeatService;
    /**
     * Each run checks isSendHeartbeat again, so turning the switch off and on pauses and resumes
     * sending without touching the schedule.
     */
    class SendHeartbeatTask implements Runnable {
        @Override
        public void run() {
            if (isSendHeartbeat) {
                APIServiceManage apiServiceManage = APIServiceManage.getInstance();
                if (apiServiceManage!= null) {
                    // The request sends the current token, an event key, a label and an empty last
                    // argument; success and failure are only logged.
                    apiServiceManage.updateAppEvent(TeacherApplication.getToken(), "app_event_heartbeat", "应用心跳", "").subscribe(new Action1<BaseBean>() {
                        @Override
                        public void call(BaseBean baseBean) {
                            Logger.d("发送是否成功--》" + baseBean.success);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.d("发送失败");
                        }
                    });
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("NetworkSpeedService", "NetWorkService onStartCommand 12");
        // Each setup step has a null check, so repeated start commands register the receiver, the
        // signal listener and the screen timer only once.
        if (netWorkStateReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(NET_SPEED_MONITOR_START);
            intentFilter.addAction(NET_SPEED_MONITOR_STOP);
            intentFilter.addAction(NET_SPEED_UP_FILE_START);
            intentFilter.addAction(NET_SPEED_UP_FILE_STOP);
            intentFilter.addAction(NET_SPEED_UP_PIC_START);
            intentFilter.addAction(NET_SPEED_UP_PIC_STOP);
            intentFilter.addAction(NET_WIFI_RSSI_ACTION);
            // CONNECTIVITY_ACTION is added so that system network changes reach checkWifiState
            // alongside the custom actions.
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            netWorkStateReceiver = new NetWorkStateReceiver();
            registerReceiver(netWorkStateReceiver, intentFilter);
            Log.i("NetworkSpeedService", "registerReceiver ...");
        }

        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            mListener = new PhoneStatListener();
            mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
        if (checkScreenInfo == null) {
            checkScreenInfo = new ScheduledThreadPoolExecutor(1);
            checkScreenInfo.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    getScreenInfo();
                }
            }, 1000, 1000, TimeUnit.MILLISECONDS);
        }
        // receiverIntent is built again on every start command and then reused by every broadcast;
        // checkWifiState, checkWifiRssi and RefreshTask need it to be set first.
        receiverIntent = new Intent();
        receiverIntent.setAction(NET_SPEED_RECEIVER_ACTION);
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Called once a second by the checkScreenInfo timer.
     */
    private void getScreenInfo() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
    }

    @Override
    public void onDestroy() {
        Log.i("NetworkSpeedService", "NetWorkService onDestroy");
        super.onDestroy();
        unregisterReceiver(netWorkStateReceiver);
        // shutdownNow stops periodic sampling; setting the field to null matches the null checks
        // in startNetSpeedThread.
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }
        if (checkScreenInfo != null) {
            checkScreenInfo.shutdownNow();
            checkScreenInfo = null;
        }
        if (heartbeatService != null) {
            heartbeatService.shutdownNow();
        }
        // The heartbeat switch would otherwise still reach this service and schedule on the shut
        // down executor.
        mRxManager.clear();
        // LISTEN_NONE detaches the listener registered in onStartCommand, so no signal callbacks
        // arrive after the service is destroyed.
        if (mTelephonyManager != null && mListener != null) {
            mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Reports only whether the Wi-Fi network is connected, whichever network is active.
     */
    public boolean isWifiConnect() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifiInfo.isConnected();
    }


    /**
     * True only when an active network exists and is both reported as connected and in the
     * CONNECTED state; a null manager or no active network gives false.
     */
    public boolean isNetConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
            if (activeInfo != null && activeInfo.isConnected() && activeInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * When connected, the Wi-Fi RSSI decides the status even if the active network is mobile.
     * Otherwise a disconnect is broadcast, and it is toasted only while the app runs or mirror
     * monitoring is on.
     */
    public void checkWifiState() {
        if (isNetConnected()) {
            checkWifiRssi();
        } else {
            receiverIntent.putExtra(NET_STATUS, NET_DISCONNECT);
            sendBroadcast(receiverIntent);
            updateNetStatus(NET_DISCONNECT, TeacherApplication.getInstance().isRunning() || isMonitorStart);
        }
    }

    private ScheduledExecutorService executorService;
    private ScheduledExecutorService checkScreenInfo;

    /**
     * Sets the flag for the action, then creates the single sampling thread only if none exists,
     * so overlapping start actions share one RefreshTask and its counters; sampling starts with no
     * delay.
     */
    private void startNetSpeedThread(String intentAction) {
        if (NET_SPEED_MONITOR_START.equals(intentAction)) {
            isMonitorStart = true;
        } else if (NET_SPEED_UP_FILE_START.equals(intentAction)) {
            isUploadFile = true;
        } else if (NET_SPEED_UP_PIC_START.equals(intentAction)) {
            isUploadPic = true;
        }
        if (executorService == null) {
            executorService = new ScheduledThreadPoolExecutor(1);
            executorService.scheduleAtFixedRate(new RefreshTask(), 0, 500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Clears the flag for the action and shuts the sampler down only once all three flags are
     * false; the next start creates a new RefreshTask with fresh counters.
     */
    private void stopNetSpeedThread(String intentAction) {
        if (NET_SPEED_MONITOR_STOP.equals(intentAction)) {
            isMonitorStart = false;
        } else if (NET_SPEED_UP_FILE_STOP.equals(intentAction)) {
            isUploadFile = false;
        } else if (NET_SPEED_UP_PIC_STOP.equals(intentAction)) {
            isUploadPic = false;
        }
        if (!isMonitorStart && !isUploadFile && !isUploadPic) {
            if (executorService != null) {
                executorService.shutdownNow();
                executorService = null;
            }
        }
    }

    /**
     * Sorts the Wi-Fi RSSI in dBm: -65 is good, -80 is bad, and -100 or any value of 0 or more
     * falls to the last branch. Good never toasts but still records the state, so a later bad
     * reading counts as a change.
     */
    private void checkWifiRssi() {
        WifiManager mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
        int wifi = mWifiInfo.getRssi();//获取wifi信号强度
        if (wifi >= -70 && wifi < 0) {
            receiverIntent.putExtra(NET_STATUS, NET_RSSI_GOOD);
            sendBroadcast(receiverIntent);
            updateNetStatus(NET_RSSI_GOOD, false);
        } else if (wifi > -100 && wifi < -70) {
            receiverIntent.putExtra(NET_STATUS, NET_RSSI_BAD);
            sendBroadcast(receiverIntent);
            updateNetStatus(NET_RSSI_BAD, TeacherApplication.getInstance().isRunning() || isMonitorStart);
        } else {
            // The broadcast carries NET_DISCONNECT while the toast state is NET_WIFI_DISCONNECT,
            // so receivers get a general disconnect and the toast names Wi-Fi.
            receiverIntent.putExtra(NET_STATUS, NET_DISCONNECT);
            sendBroadcast(receiverIntent);
            updateNetStatus(NET_WIFI_DISCONNECT, TeacherApplication.getInstance().isRunning() || isMonitorStart);
        }
    }

    /**
     * Network classes that getNetworkState returns and PhoneStatListener switches on.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_MOBILE = 5;
    public TelephonyManager mTelephonyManager;

    /**
     * Returns NETWORK_NONE when no active network is available and NETWORK_WIFI when Wi-Fi is
     * connected or connecting. Otherwise it maps the telephony network type to 2G, 3G or 4G, and
     * to NETWORK_MOBILE for any type not listed.
     */
    public int getNetworkState() {
        int netType = NETWORK_NONE;
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return netType;
        }

        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            return netType;
        }

        // Wifi
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    netType = NETWORK_WIFI;
                    return netType;
                }
            }
        }
        // 如果不是wifi的情况, 手机
        netType = NETWORK_MOBILE;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int nSubType = telephonyManager.getNetworkType();
        switch (nSubType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN: // api level 8
                netType = NETWORK_2G;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD: // api level 11
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP: // api level 13
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                netType = NETWORK_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                netType = NETWORK_4G;
                break;
            default:
                netType = NETWORK_MOBILE;
        }
        return netType;
    }

    public PhoneStatListener mListener;
    /**
     * Action of the outgoing status broadcast. NET_STATUS is its extra key, and the net_* values
     * below are the status keys it carries and that updateNetStatus compares.
     */
    public static final String NET_SPEED_RECEIVER_ACTION = "net.torromex.net_speed_action";
    public static final String NET_SPEED_MONITOR_START = "net.torromex.net_speed_monitor_start";
    public static final String NET_SPEED_MONITOR_STOP = "net.torromex.net_speed_monitor_stop";
    public static final String NET_SPEED_UP_FILE_START = "net.torromex.net_speed_file_start";
    public static final String NET_SPEED_UP_FILE_STOP = "net.torromex.net_speed_file_stop";
    public static final String NET_SPEED_UP_PIC_START = "net.torromex.net_speed_pic_start";
    public static final String NET_SPEED_UP_PIC_STOP = "net.torromex.net_speed_pic_stop";
    public static final String NET_WIFI_RSSI_ACTION = "net.torromex.net_wifi_rssi";
    public static final String NET_SCREEN_INFO_ACTION = "net.torromex.screen_info";
    public static final String NET_STATUS = "net_status";
    public static final String NET_DISCONNECT = "net_disconnect";
    public static final String NET_WIFI_DISCONNECT = "net_wifi_disconnect";
    public static final String NET_SPEED_LOW = "net_speed_low";
    public static final String NET_SPEED_HIGH = "net_speed_high";
    public static final String NET_RSSI_BAD = "net_rssi_bad";
    public static final String NET_RSSI_GOOD = "net_rssi_good";


    private Intent receiverIntent;
    private NetWorkStateReceiver netWorkStateReceiver;

    /**
     * Created on the thread that builds the service, the main thread, so runnables posted from
     * RefreshTask broadcast and show toasts there.
     */
    private Handler handler = new Handler();
    private DecimalFormat showFloatFormat = new DecimalFormat("0.00");

    /**
     * A status toasts only when it differs from the last one or the five-minute window has passed.
     * Two bad readings one minute apart give one toast, and a third at minute six repeats it. When
     * isShow is false, the state and time are still recorded.
     */
    private void updateNetStatus(String state, boolean isShow) {
        if (!lastNetState.equals(state) || isOverTime()) {
            lastNetState = state;
            lastTime = System.currentTimeMillis();
            showToastInfo(getStringFromStatus(), isShow);
        }
    }

    /**
     * Maps the recorded status to its message; any other key gives an empty string.
     */
    private String getStringFromStatus() {
        if (lastNetState.equals(NET_DISCONNECT)) {
            return "当前网络已断开！";
        } else if (lastNetState.equals(NET_WIFI_DISCONNECT)) {
            return "当前WiFi已断开！";
        } else if (lastNetState.equals(NET_SPEED_LOW)) {
            return "当前网速较差！";
        } else if (lastNetState.equals(NET_SPEED_HIGH)) {
            return "当前网速很好！";
        } else if (lastNetState.equals(NET_RSSI_BAD)) {
            return "当前网络信号较差！";
        } else if (lastNetState.equals(NET_RSSI_GOOD)) {
            return "当前网络信号很好！";
        }
        return "";
    }

    /**
     * True before any status has been recorded (lastTime is 0) or once more than duration ms have
     * passed since the last recorded one.
     */
    private boolean isOverTime() {
        long currentTime = System.currentTimeMillis();
        return ((lastTime <= 0) || ((currentTime - lastTime) > duration));
    }

    /**
     * The toast is built and shown only when isShow is true; callers pass true for bad states only
     * while the app runs or mirror monitoring is on.
     */
    private void showToastInfo(String info, boolean isShow){
        if(isShow){
            Toast.makeText(this,info,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Connectivity and RSSI actions check the network again; the start/stop actions switch the
     * sampling flags.
     */
    public class NetWorkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                checkWifiState();
            } else if (NET_SPEED_MONITOR_START.equals(intent.getAction())) {
                // Mirror start clears both upload flags first, so an earlier upload no longer
                // shortens the threshold and a later mirror stop alone can shut the sampler down.
                isUploadPic = false;
                isUploadFile = false;
                Log.i("NetworkSpeedService", "run mirror start");
                startNetSpeedThread(intent.getAction());
            } else if (NET_SPEED_MONITOR_STOP.equals(intent.getAction())) {
                Log.i("NetworkSpeedService", "run mirror stop");
                stopNetSpeedThread(intent.getAction());
            } else if (NET_SPEED_UP_FILE_START.equals(intent.getAction())) {
                Log.i("NetworkSpeedService", "run file start");
                startNetSpeedThread(intent.getAction());
            } else if (NET_SPEED_UP_FILE_STOP.equals(intent.getAction())) {
                Log.i("NetworkSpeedService", "run file stop");
                stopNetSpeedThread(intent.getAction());
            } else if (NET_SPEED_UP_PIC_START.equals(intent.getAction())) {
                Log.i("NetworkSpeedService", "run pic start");
                startNetSpeedThread(intent.getAction());
            } else if (NET_SPEED_UP_PIC_STOP.equals(intent.getAction())) {
                Log.i("NetworkSpeedService", "run pic stop");
                stopNetSpeedThread(intent.getAction());
            } else if (NET_WIFI_RSSI_ACTION.equals(intent.getAction())) {
                checkWifiState();
            }
        }
    }

    /**
     * Checks the status again on every signal strength change; the raw readings are printed, then
     * used according to the network class from getNetworkState.
     */
    private class PhoneStatListener extends PhoneStateListener {

        @Override
        public void onSignalStrengthChanged(int asu) {
            super.onSignalStrengthChanged(asu);
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            boolean isM = false;
            int level = 0;
            // getLevel is only called from API 23 on; on older versions isM stays false and only
            // the dBm tests decide.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isM = true;
                level = signalStrength.getLevel();
                System.out.println("level====" + level);
            }
            int cdmaDbm = signalStrength.getCdmaDbm();
            int evdoDbm = signalStrength.getEvdoDbm();
            System.out.println("cdmaDbm=====" + cdmaDbm);
            System.out.println("evdoDbm=====" + evdoDbm);
            //获取gsm信号
            int gsmSignalStrength = signalStrength.getGsmSignalStrength();
            // GSM ASU converts to dBm as 2*asu-113. For example, asu 10 gives -93, which is above
            // -95, so a 2G link counts as good unless the level test fails.
            int dbm = (2 * gsmSignalStrength) - 113;
            System.out.println("dbm===========" + dbm);

            int netWorkType = getNetworkState();
            // NETWORK_MOBILE (5) matches no case, so a mobile type outside the listed ones leaves
            // the status unchanged.
            switch (netWorkType){
                case -1:
                    updateNetStatus(NET_DISCONNECT,TeacherApplication.getInstance().isRunning() || isMonitorStart);
                    break;
                case 0:
                    updateNetStatus(NET_DISCONNECT,TeacherApplication.getInstance().isRunning() || isMonitorStart);
                    break;
                case 1:
                    checkWifiRssi();
                    break;
                case 2:

                    if((isM && level<2) || dbm < -95) {
                        updateNetStatus(NET_RSSI_BAD, TeacherApplication.getInstance().isRunning() || isMonitorStart);
                    }else {
                        updateNetStatus(NET_RSSI_GOOD, false);
                    }
                    break;
                // 3G and 4G are both judged by the EVDO dBm falling below -90, or by a level below
                // 2 on API 23 or later.
                case 3:
                    if((isM && level<2) || evdoDbm < -90) {
                        updateNetStatus(NET_RSSI_BAD, TeacherApplication.getInstance().isRunning() || isMonitorStart);
                    }else {
                        updateNetStatus(NET_RSSI_GOOD, false);
                    }
                    break;
                case 4:
                    if((isM && level<2) || evdoDbm < -90) {
                        updateNetStatus(NET_RSSI_BAD, TeacherApplication.getInstance().isRunning() || isMonitorStart);
                    }else {
                        updateNetStatus(NET_RSSI_GOOD, false);
                    }
                    break;
            }
        }
    }

    /**
     * startNetSpeedThread creates one instance each time it builds the executor, so the counters
     * below start fresh with each new sampler.
     */
    class RefreshTask implements Runnable {
        private final float LOW_SPEED = 6;  //表示6kb/s
        private final int MAX = 16;  //连续低于LOW_SPEED的次数达到该值，则认为网速慢
        private int time ;
        private boolean isNetBad = false;  // 网速是否慢
        /**
         * Previous sample in bytes per second; starting at 1 makes the first comparison treat the
         * previous sample as slow.
         */
        private double rxtxSpeed = 1;
        /**
         * Starts at zero, so the first delta is the full counter sum since boot.
         */
        private long rxtxTotal = 0;  //单位b
        private int maxCount = MAX;

        @Override
        public void run() {
            Log.i("NetworkSpeedService", "run start");
            double tempSpeed;
            long lastTotal = rxtxTotal;
            long tempSum;

            // Total bytes received plus sent across all interfaces since boot.
            tempSum = TrafficStats.getTotalRxBytes()
                    + TrafficStats.getTotalTxBytes();

            long tempTotal = (tempSum - lastTotal);
            // The task runs every period ms and the byte delta is scaled to bytes per second in long
            // arithmetic, so any fraction is dropped before widening to double; a 1536-byte delta
            // gives 3072.
            tempSpeed = tempTotal * 1000 / period;
            rxtxTotal = tempSum;

            // time counts consecutive samples in which both this speed and the previous one are
            // under 6 kb/s, that is 6144 bytes/s; a single faster sample resets it.
            if(tempSpeed/1024 < LOW_SPEED && rxtxSpeed/1024 < LOW_SPEED) {
                time ++;
            }else {
                time = 0;
            }
            rxtxSpeed = tempSpeed;
            // The logged figure is the same sample in kb/s: 3072 / 1024 prints 3.00.
            Log.i("NetworkSpeedService", showFloatFormat.format(tempSpeed / 1024) + "kb/s");
            // The threshold is 4 samples (2 s at 500 ms) for a picture upload, 8 (4 s) for a file
            // upload and 16 (8 s) for mirror monitoring. Otherwise it is 100000000 samples, which
            // would take 50000000 seconds.
            if (isUploadPic) {
                maxCount = 8 / 2;
            } else if (isUploadFile) {
                maxCount = 16 / 2;
            } else if (isMonitorStart) {
                maxCount = 16;
            } else {
                maxCount = 100000000;
            }
            // Reaching the threshold resets time, so a steadily slow link reports again only after
            // another maxCount slow samples.
            if (time >= maxCount) {
                isNetBad = true;
                Log.i("NetworkSpeedService", "网速差 " + isNetBad);
                time = 0;
            } else {
                isNetBad = false;
            }

            if (isNetBad) {
                // The broadcast and toast are posted to handler so that they run on the main
                // thread, not on the executor thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        receiverIntent.putExtra(NET_STATUS, NET_SPEED_LOW);
                        sendBroadcast(receiverIntent);
                        updateNetStatus(NET_SPEED_LOW, TeacherApplication.getInstance().isRunning() || isMonitorStart);
                    }
                });
            }
        }
    }
}
