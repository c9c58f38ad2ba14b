/*
 * Runs NetWorkService as the system would after a launch and checks what it broadcasts and which
 * toasts it shows. start resets the app's state, launches it, and builds the service from the
 * first service-start intent. network sets the shadowed connectivity state and Wi-Fi RSSI that the
 * service is given to read when a broadcast reaches it. status reads the NET_STATUS extra of the
 * newest NET_SPEED_RECEIVER_ACTION broadcast, and toast reads the text of the newest toast; each
 * test destroys the service at its end.
 */
package net.torromex.smartclass.teacher.mirror;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quamenix.info.libraryapi.net.bean.UserInfoBean;

import java.util.List;
import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.login.LoginActivity;
import net.torromex.smartclass.teacher.main.MainFragmentActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The network monitor the start launches tells the app of a lost network, the Wi-Fi signal and a slow link, and sends the heartbeat once signed in. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkJobsTest {
    private final Application app = AppFlow.app();
    /**
     * Built in start from the intent the app sent, so each test drives the service exactly as the
     * app asked for it.
     */
    private ServiceController<NetWorkService> service;

    /** From the launcher: the start asks for the monitor, which the system then runs. */
    @Before
    public void start() throws Exception {
        AppFlow.freshState();
        AppFlow.setSchoolAddress();
        AppFlow.launch(true);
        // The assertion requires that the first service the launch starts is the monitor.
        Intent asked = shadowOf(app).getNextStartedService();
        assertEquals(NetWorkService.class.getName(), asked.getComponent().getClassName());
        // The service is created and started with flags 0 and start id 1, the arguments the system
        // would pass for that intent.
        service = Robolectric.buildService(NetWorkService.class, asked).create().startCommand(0, 1);
    }

    private void network(boolean connected, int rssi) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is Wi-Fi, subtype 0, available, and connected or disconnected as both
        // its detailed and coarse state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // RSSI is in dBm; the tests use -127 while disconnected, -80 for the weak case and -50 for
        // the strong one.
        shadowOf(wifi).setRssi(rssi);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /** The status of the monitor's latest broadcast. */
    private String status() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The list is walked from its end, so the newest monitor broadcast wins; null means the
        // monitor has sent none yet.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (NetWorkService.NET_SPEED_RECEIVER_ACTION.equals(sent.get(i).getAction())) {
                return sent.get(i).getStringExtra(NetWorkService.NET_STATUS);
            }
        }
        return null;
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast with a custom view has its text read from R.id.toast_message, a plain toast
        // through the shadow, and no toast at all gives null.
        return toast == null ? null : toast.getView() != null
                ? ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void connectivitySignalAndSpeedAreBroadcast() throws Exception {
        // The loss is reported through the platform's connectivity broadcast, which the service is
        // expected to receive.
        network(false, -127);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppFlow.idle();
        assertEquals(NetWorkService.NET_DISCONNECT, status());
        assertEquals("当前网络已断开！", toast());

        // Reconnected at -80 dBm, the service must report NET_RSSI_BAD and warn with a toast.
        network(true, -80);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppFlow.idle();
        assertEquals(NetWorkService.NET_RSSI_BAD, status());
        assertEquals("当前网络信号较差！", toast());

        network(true, -50);
        // NET_WIFI_RSSI_ACTION makes the service read the signal again without any change in
        // connectivity.
        app.sendBroadcast(new Intent(NetWorkService.NET_WIFI_RSSI_ACTION));
        AppFlow.idle();
        assertEquals(NetWorkService.NET_RSSI_GOOD, status());
        assertEquals("当前网络信号较差！", toast()); // a good signal is not announced

        // a picture upload watches the speed: four slow samples in a row make a slow link
        app.sendBroadcast(new Intent(NetWorkService.NET_SPEED_UP_PIC_START));
        // The speed samples arrive over time, so the status is polled for up to 5 s until it reads
        // NET_SPEED_LOW.
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NetWorkService.NET_SPEED_LOW.equals(status());
            }
        }, 5000);
        assertEquals("当前网速较差！", toast());
        // The upload is ended before the service is destroyed, so the speed watch stops first.
        app.sendBroadcast(new Intent(NetWorkService.NET_SPEED_UP_PIC_STOP));
        service.destroy();
    }

    /** The latest heartbeat the stand-in received (logs/app/event), or null. */
    private static JsonObject heartbeat() {
        JsonObject last = null;
        // The server's appEvents table is a JSON array in arrival order, so the last heartbeat
        // found in it is the newest one.
        for (JsonElement event : JsonParser.parseString(AppFlow.server().table("appEvents")).getAsJsonArray()) {
            if ("app_event_heartbeat".equals(event.getAsJsonObject().get("type").getAsString())) {
                last = event.getAsJsonObject();
            }
        }
        return last;
    }

    /**
     * Signed in, the main screen starts the monitor's heartbeat, sent every 10 s
     * with the teacher's data (the stand-in keeps the query, not the token header).
     */
    @Test
    public void signedInTheMonitorSendsTheTeachersHeartbeatEveryTenSeconds() throws Exception {
        // The launch leads to the login screen, and the credentials below are those of teacher
        // 501.
        LoginActivity login = AppFlow.follow(LoginActivity.class, 8000);
        ((TextView) login.findViewById(R.id.login_ed_accout)).setText("13800000501");
        ((TextView) login.findViewById(R.id.login_ed_pwd)).setText("secret1");
        login.findViewById(R.id.tv_login).performClick();
        AppFlow.follow(MainFragmentActivity.class, 10000);
        // After the main screen opens, the application holds the signed-in user whose fields the
        // heartbeat must carry.
        UserInfoBean teacher = TeacherApplication.getUserInfoBean();

        // Waiting up to 15 s covers more than one 10 s period, so at least one heartbeat should
        // have been sent.
        AppFlow.waitUntil(() -> heartbeat() != null, 15000);
        assertEquals(teacher.getName(), heartbeat().get("userName").getAsString());
        // userID holds the user's origin id, not any other id field of the user.
        assertEquals(teacher.getOriginId(), heartbeat().get("userID").getAsString());
        service.destroy();
    }
}
