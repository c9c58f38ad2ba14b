/*
 * Drives the mirroring flow end to end under Robolectric, starting each test from the classroom
 * tools screen that toTools opens. A ClassPeer joined to the room's group waits for the app's
 * android_mirror_start and android_mirror_stop messages and emits the room's answers. The test
 * builds the RtspServerV2 service the app asks for by hand and then talks to it over a real
 * socket. open picks the main screen, mirror answers the microphone, capture and orientation
 * prompts and returns the start message, and pull plays the PC's DESCRIBE, SETUP and PLAY against
 * the address in it. The socket, its reader and the CSeq counter are shared by every request of
 * one test, and leave releases them after each test.
 */
package net.torromex.smartclass.teacher.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.Map;

import net.ixvaza.streaming.Common;
import net.ixvaza.streaming.rtsp.RtspServerV2;
import net.ixvaza.streaming.rtsp.RtspServerV2Test;
import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.ClassPeer;
import net.torromex.smartclass.teacher.HostMediaProjection;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.acp.AcpActivity;
import net.torromex.smartclass.teacher.common.SwitchMirrorOrientationActivity;
import net.torromex.smartclass.teacher.homework.CourseToolsActivity;
import net.torromex.smartclass.teacher.usercenter.MirrorResetDialogActivity;
import net.torromex.smartclass.teacher.vicescreen.CloseMirrorTipActivity;
import net.torromex.smartclass.teacher.vicescreen.SelectScreenListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * On a phone: from the classroom tools, this device's screen is mirrored to a screen of the
 * room, which pulls it over RTSP; the PC's answers, the stop and the reset prompt. The test plays
 * the system (permission, capture consent, services), the room's box and the PC's RTSP client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaProjection.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorJobsTest {
    /**
     * Its shadow gives the activities and services the app started outside an activity, and the
     * stopped services.
     */
    private final Application app = AppFlow.app();
    /**
     * Not final, because aDroppedMirroringIsResetThenStopped closes this peer and joins a new one
     * in the middle of the test.
     */
    private ClassPeer box;
    private CourseToolsActivity tools;
    /**
     * Assigned only by mirror, when the app's RtspServerV2 start intent is found; leave destroys
     * it only while RtspServerV2.isRunning is set.
     */
    private ServiceController<RtspServerV2> server;
    /**
     * Opened by the first request and reused by later ones, so DESCRIBE, SETUP and PLAY share one
     * RTSP connection and its interleaved channels.
     */
    private Socket rtsp;
    private BufferedReader in;
    /**
     * Starts at 0 and is pre-incremented in request, so the first request sends CSeq 1, the second
     * 2, and so on.
     */
    private int cseq;

    @Before
    public void toTools() throws Exception {
        tools = AppFlow.toolsFromStart();
        // The peer joins with the two message types that box.await waits for later; the later
        // rejoin repeats these exact arguments.
        box = new ClassPeer().join("join_box_group", "vice_B-301", "android_mirror_start", "android_mirror_stop");
        // the device's Wi-Fi address is the host's loopback
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @After
    public void leave() throws Exception {
        box.close();
        if (rtsp != null) {
            rtsp.close();
        }
        // The flag is false once serviceStopped has destroyed the service, as the tests assert, so
        // a controller is not destroyed twice.
        if (RtspServerV2.isRunning) {
            server.destroy();
        }
        AppFlow.closeScreens();
    }

    /** Tools → 镜像投屏 → the main screen of the room → the mirror screen. */
    private MirrorActivity open() throws Exception {
        ((RecyclerView) tools.findViewById(R.id.rv_course_tools)).findViewHolderForAdapterPosition(2).itemView.performClick();
        // The course tool at adapter position 2 leads to the screen picker, which request lists
        // the room's screens.
        SelectScreenListActivity select = AppFlow.follow(SelectScreenListActivity.class, 5000);
        SelectScreenListActivity.SelectScreenListDialog list = (SelectScreenListActivity.SelectScreenListDialog)
                select.getSupportFragmentManager().findFragmentByTag(SelectScreenListActivity.SelectScreenListDialog.class.getName());
        // The screens are laid out in this GridView inside the picker's dialog fragment, found by
        // its class-name tag.
        GridView grid = list.getDialog().findViewById(R.id.gw_screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list's first fill
        AppFlow.waitUntil(() -> grid.getChildCount() == 3, 5000); // the room's screens arrived
        // the screen chosen last time comes preselected (a tap on it would clear the choice)
        if (list.mSelectScreenInfo == null) {
            // Position 2 is the main screen among the three; the position and id passed are both
            // 2.
            grid.performItemClick(grid.getChildAt(2), 2, 2);
        }
        // Whether preselected or tapped, the choice must be the main screen, which later messages
        // carry as screenId.
        assertEquals("main_screen", list.mSelectScreenInfo.screenId);
        AppFlow.idle();
        Screens.save(list.getDialog().getWindow().getDecorView(), "mirror-select-screen");
        // Confirming the choice opens MirrorActivity, which the caller then drives through mirror
        // or microphone.
        list.getDialog().findViewById(R.id.tv_confirm).performClick();
        return AppFlow.follow(MirrorActivity.class, 5000);
    }

    /** The capture grant the system's consent dialog hands back: a token whose system side answers nothing. */
    private static Intent consent() throws Exception {
        // The interface is loaded by name because it is hidden from the public SDK.
        Class<?> impl = Class.forName("android.media.projection.IMediaProjection");
        // Every call into the proxy returns true for boolean methods, 0 for int methods and null
        // otherwise, so the app's calls to the system side of the projection do nothing.
        Object system = Proxy.newProxyInstance(impl.getClassLoader(), new Class<?>[]{impl},
                (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? (Object) 0 : null);
        Binder token = new Binder();
        // attachInterface makes queryLocalInterface on this binder return the proxy for that
        // descriptor, so the stub's asInterface yields the proxy without any IPC.
        token.attachInterface((IInterface) system, impl.getName());
        Bundle extras = new Bundle();
        // The consent result carries the projection token as a binder under this extra.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /** The mirror screen asks for the capture consent and the microphone: the microphone's question is answered; returns the consent's. */
    private ShadowActivity.IntentForResult microphone(MirrorActivity mirror, boolean grant) throws Exception {
        // The capture request comes first, from the activity's own queue, so it must be taken
        // before the permission prompt is answered.
        ShadowActivity.IntentForResult capture = shadowOf(mirror).getNextStartedActivityForResult();
        // the consent is answered through the activity's result; earlier questions are done with
        Intent next;
        // App-level starts before the first AcpActivity intent, including intents with no
        // component, are thrown away; the AcpActivity intent is left in the queue for
        // answerPermissions.
        while ((next = shadowOf(app).peekNextStartedActivity()) != null
                && (next.getComponent() == null || !AcpActivity.class.getName().equals(next.getComponent().getClassName()))) {
            shadowOf(app).getNextStartedActivity();
        }
        // grant false refuses the microphone, which refusalsEndIt... expects to finish the mirror
        // screen at once.
        AppFlow.answerPermissions(grant);
        return capture;
    }

    /** The audio permission and the capture consent given, the orientation chosen: the app starts the server and announces it. */
    private JSONObject mirror(MirrorActivity mirror, boolean vertical) throws Exception {
        ShadowActivity.IntentForResult capture = microphone(mirror, true);
        // RESULT_OK together with consent()'s token stands for the user accepting screen capture.
        shadowOf(mirror).receiveResult(capture.intent, Activity.RESULT_OK, consent());
        AppFlow.idle();
        // The orientation choice is asked only after the capture consent is given.
        SwitchMirrorOrientationActivity orientation = AppFlow.follow(SwitchMirrorOrientationActivity.class, 3000);
        Screens.save(orientation.getWindow().getDecorView(), "orientation");
        orientation.findViewById(vertical ? R.id.rb_vertical_mode : R.id.rb_horizontal_mode).performClick();
        orientation.findViewById(R.id.dialog_switch_confirm).performClick();
        // The result of the orientation screen is relayed by hand to the request the mirror screen
        // made, with the result code and intent that screen set when it was confirmed.
        ShadowActivity.IntentForResult asked = shadowOf(mirror).getNextStartedActivityForResult();
        shadowOf(mirror).receiveResult(asked.intent, shadowOf(orientation).getResultCode(), shadowOf(orientation).getResultIntent());
        AppFlow.idle();
        Intent service;
        // Earlier service starts are skipped until the RtspServerV2 intent comes up.
        do {
            service = shadowOf(app).getNextStartedService(); // past the network monitor the start asked for
        } while (!RtspServerV2.class.getName().equals(service.getComponent().getClassName()));
        // The service is created and started with flags 0 and start id 1, as the system would do
        // for the intent the app sent.
        server = Robolectric.buildService(RtspServerV2.class, service).create().startCommand(0, 1);
        // The start message is awaited for up to 8 s and parsed; its addr is what pull connects
        // to.
        return new JSONObject(box.await("android_mirror_start", 8000));
    }

    /** The PC's RTSP client: one request and its answer (headers by name, "status" and "body"). */
    private Map<String, String> request(String addr, String method, String headers) throws Exception {
        if (rtsp == null) {
            String[] hostPort = addr.substring("rtsp://".length()).split(":");
            rtsp = new Socket(hostPort[0], Integer.parseInt(hostPort[1]));
            // With a 10 s read timeout, a missing answer fails the read instead of hanging the
            // test.
            rtsp.setSoTimeout(10000);
            in = new BufferedReader(new InputStreamReader(rtsp.getInputStream(), "UTF-8"));
        }
        // Each header in headers must end in CRLF, and the final CRLF ends the block; the first
        // DESCRIBE sends "DESCRIBE addr RTSP/1.0", "CSeq: 1", "Accept: application/sdp" and then
        // an empty line.
        rtsp.getOutputStream().write((method + " " + addr + " RTSP/1.0\r\nCSeq: " + (++cseq) + "\r\n" + headers + "\r\n").getBytes("UTF-8"));
        // The answer is parsed into a map: the status line under "status", each header by its name
        // and the content under "body".
        return RtspServerV2Test.readAnswer(in);
    }

    /** The PC pulls the stream: its description, the setup over the RTSP connection, and play. */
    private String pull(String addr) throws Exception {
        Map<String, String> describe = request(addr, "DESCRIBE", "Accept: application/sdp\r\n");
        assertEquals("RTSP/1.0 200 OK", describe.get("status"));
        assertEquals("application/sdp", describe.get("Content-Type"));
        // Track 0 is set up with interleaved TCP channels 0-1, so RTP would arrive on this same
        // socket; the server must echo that Transport back.
        Map<String, String> setup = request(addr + "/trackID=0", "SETUP", "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n");
        assertEquals("RTSP/1.0 200 OK", setup.get("status"));
        assertEquals("RTP/AVP/TCP;unicast;interleaved=0-1", setup.get("Transport"));
        // PLAY must carry the session id that SETUP returned.
        assertEquals("RTSP/1.0 200 OK", request(addr, "PLAY", "Session: " + setup.get("Session") + "\r\n").get("status"));
        return describe.get("body");
    }

    @Test
    public void theScreenIsMirroredToTheChosenScreen() throws Exception {
        MirrorActivity mirror = open();
        JSONObject start = mirror(mirror, false);
        // The message names the chosen screen and the signed-in teacher, whose userId is 501.
        assertEquals("main_screen", start.getString("screenId"));
        assertEquals("Wang Lin", start.getString("name"));
        assertEquals("501", start.getString("userId"));
        // The address must use the same port the server stored under rtsp_port in the default
        // preferences.
        String port = PreferenceManager.getDefaultSharedPreferences(app).getString("rtsp_port", "");
        assertEquals("rtsp://127.0.0.1:" + port, start.getString("addr"));
        // mirror(mirror, false) chose horizontal mode, which shows as a width greater than the
        // height in Common's defaults.
        assertTrue(Common.DEFAULT_SCREEN_WIDTH > Common.DEFAULT_SCREEN_HEIGHT); // landscape chosen
        assertEquals("已连接到Main screen", AppFlow.text(mirror, R.id.tv_status));
        Screens.save(mirror.getWindow().getDecorView(), "mirroring");

        String sdp = pull(start.getString("addr"));
        assertTrue(sdp, sdp.contains(" IN IP4 127.0.0.1\r\n") && sdp.contains("m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000"));
        assertTrue(RtspServerV2.isRunning);
        assertFalse(mirror.isFinishing());
    }

    /** The system ends the RTSP service the app asked to stop; false when it asked none. */
    private boolean serviceStopped() {
        // Stopped-service intents are drained until RtspServerV2's, and any others are discarded;
        // the service is destroyed here because nothing else plays the system's part in stopping
        // it.
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            if (RtspServerV2.class.getName().equals(stopped.getComponent().getClassName())) {
                server.destroy();
                return true;
            }
        }
        return false;
    }

    @Test
    public void aDroppedMirroringIsResetThenStopped() throws Exception {
        // This flow chooses vertical mode; the address is kept so the dropped connection can be
        // replayed.
        String addr = mirror(open(), true).getString("addr");
        pull(addr);
        // the PC's connection drops while the stream plays: the mirroring stops and, after 2 s, the reset prompt asks
        rtsp.close();
        // Polling serviceStopped destroys the server as soon as the app asks for it to stop.
        AppFlow.waitUntil(() -> serviceStopped(), 5000);
        // The main looper is advanced by the 2 s the app waits before it shows the reset prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MirrorResetDialogActivity prompt = AppFlow.follow(MirrorResetDialogActivity.class, 3000);
        Screens.save(prompt.getWindow().getDecorView(), "reset-prompt");
        box.close();
        // A new peer, joined exactly as in toTools, is the one that receives the second start
        // message.
        box = new ClassPeer().join("join_box_group", "vice_B-301", "android_mirror_start", "android_mirror_stop");
        // The reset action reopens MirrorActivity, which then repeats the consent and orientation
        // steps.
        prompt.findViewById(R.id.tv_mirror_reset).performClick();
        MirrorActivity again = AppFlow.follow(MirrorActivity.class, 3000);
        // The address from the second start is kept to check that the later stop message names it.
        String readdr = mirror(again, true).getString("addr");
        // The static screenId of the restarted server still names the chosen screen.
        assertEquals("main_screen", RtspServerV2.screenId);

        // the PC closes its window: the mirror screen goes, the stream stays up
        box.emit("vice_B-301", "pc_mirror_close", new JSONObject().put("screenId", "main_screen").put("userId", "501"));
        // pc_mirror_close for this screen and user 501 closes only the mirror screen; the next
        // assertion shows the server is still running.
        AppFlow.waitUntil(() -> again.isFinishing(), 5000);
        assertTrue(RtspServerV2.isRunning);

        // another tool while mirroring asks to stop it first
        ((RecyclerView) tools.findViewById(R.id.rv_course_tools)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The tool at adapter position 1 is interrupted by the close-mirror prompt while mirroring
        // is on.
        CloseMirrorTipActivity tip = AppFlow.follow(CloseMirrorTipActivity.class, 3000);
        Screens.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "close-mirror");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_close).performClick();
        // Closing the mirroring sends a stop message carrying the same addr, screen and user as
        // the second start.
        JSONObject stop = new JSONObject(box.await("android_mirror_stop", 5000));
        assertEquals(readdr, stop.getString("addr"));
        assertEquals("main_screen", stop.getString("screenId"));
        assertEquals("501", stop.getString("userId"));
        // The app also stopped the RTSP service; serviceStopped destroys it, after which isRunning
        // is false.
        assertTrue(serviceStopped());
        assertFalse(RtspServerV2.isRunning);
        assertTrue(tip.isFinishing());
    }

    @Test
    public void refusalsEndItAndOnlyABusyAnswerForThisAddressStopsIt() throws Exception {
        MirrorActivity refused = open();
        // Refusing the microphone finishes the mirror screen before any capture consent is given.
        microphone(refused, false);
        assertTrue(refused.isFinishing());

        refused = open();
        // The microphone is granted but the capture consent comes back RESULT_CANCELED with no
        // data.
        shadowOf(refused).receiveResult(microphone(refused, true).intent, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing()); // no capture consent
        assertFalse(RtspServerV2.isRunning);

        MirrorActivity mirror = open();
        String addr = mirror(mirror, true).getString("addr");
        // None of these four messages may end the mirroring: allow for this address, forbidden for
        // this screen, a PC close from a different user (502), and busy for another address (port
        // 1).
        box.emit("vice_B-301", "mirror_allow", new JSONObject().put("addr", addr));
        box.emit("vice_B-301", "mirror_forbidden", new JSONObject().put("screenId", "main_screen").put("forbidden", "1"));
        box.emit("vice_B-301", "pc_mirror_close", new JSONObject().put("screenId", "main_screen").put("userId", "502"));
        box.emit("vice_B-301", "mirror_busy", new JSONObject().put("addr", "rtsp://127.0.0.1:1"));
        // The sleep gives the peer's messages time to arrive before idle runs their handlers.
        Thread.sleep(1000);
        AppFlow.idle();
        assertFalse(mirror.isFinishing());
        // False means the app asked for no RtspServerV2 stop after these messages.
        assertFalse(serviceStopped());

        // Only busy for the announced address finishes the mirror screen and stops the service.
        box.emit("vice_B-301", "mirror_busy", new JSONObject().put("addr", addr));
        AppFlow.waitUntil(() -> mirror.isFinishing(), 5000);
        assertTrue(serviceStopped());
    }
}
