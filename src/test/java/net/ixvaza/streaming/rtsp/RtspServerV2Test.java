/*
 * Runs RtspServerV2 as a Robolectric service on a free local port and talks RTSP/1.0 to it over a
 * plain socket. startMirror builds the shared session first, then starts the service, then writes
 * the port setting and connects. request numbers each message by CSeq, and readAnswer parses the
 * status, headers and body. Session callbacks are recorded in events so the test can check which
 * ones fired across both service runs. @After checks that destroying the service clears
 * RtspServerV2.isRunning.
 */
package net.ixvaza.streaming.rtsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixvaza.streaming.DesktopSession;
import net.ixvaza.streaming.SessionBuilder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RtspServerV2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final DesktopSession.Callback callback = new DesktopSession.Callback() {
        public void onBitrateUpdate(long bitrate) {}
        public void onSessionError(int reason, int streamType, Exception e) { events.add("error"); }
        public void onPreviewStarted() {}
        public void onSessionConfigured() { events.add("configured"); }
        public void onSessionStarted() { events.add("started"); }
        public void onSessionStopped() { events.add("stopped"); }
    };
    private ServiceController<RtspServerV2> controller;
    private String url;
    private Socket socket;
    private BufferedReader in;
    /**
     * Counts requests across both service runs in a test, and each answer must echo the current
     * value.
     */
    private int cseq;

    /** A capture grant as MediaProjectionManager gives it; its system side answers nothing. */
    private MediaProjection projection() throws Exception {
        // IMediaProjection is not public, so it is loaded by name. The proxy answers true for
        // boolean methods, 0 for int ones and null for everything else.
        Class<?> impl = Class.forName("android.media.projection.IMediaProjection");
        Object system = Proxy.newProxyInstance(impl.getClassLoader(), new Class<?>[]{impl},
                (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? (Object) 0 : null);
        // The (Context, IMediaProjection) constructor is reached by reflection so that it can wrap
        // the proxy.
        MediaProjection projection = MediaProjection.class.getConstructor(android.content.Context.class, impl).newInstance(app, system);
        projection.registerCallback(new MediaProjection.Callback() {}, null);
        return projection;
    }

    /** As MirrorActivity.startMirrorService and startMirror: the session, the service, then the port. */
    private void startMirror(MediaProjection projection) throws Exception {
        SessionBuilder.getInstance().setContext(app).setMediaProjection(projection)
                .setAudioEncoder(0).setVideoEncoder(1).setCallback1(callback).buildV2();
        Intent intent = new Intent(app, RtspServerV2.class);
        // This is false here, since audio encoder 0 is set above.
        intent.putExtra("isOpenAudio", SessionBuilder.getInstance().getAudioEncoder() != 0);
        intent.putExtra("isOverTCP", true);
        intent.putExtra("screenName", "Screen 1");
        intent.putExtra("screenId", "screen-1");
        controller = Robolectric.buildService(RtspServerV2.class, intent).create().startCommand(0, 1);
        int port;
        // Port 0 makes the system pick a free port, and the listener is closed at once so the
        // server can bind that number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("rtsp_port", String.valueOf(port)).commit();
        url = "rtsp://127.0.0.1:" + port;
        socket = new Socket("127.0.0.1", port);
        // A 10-second read timeout makes a missing answer fail the test instead of hanging it.
        socket.setSoTimeout(10000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
    }

    /** Sends one request and reads its answer: the headers by name, and "status" and "body". */
    private Map<String, String> request(String method, String target, String headers) throws Exception {
        cseq++;
        // The headers argument must end each header with CRLF, and the extra CRLF ends the header
        // block.
        socket.getOutputStream().write((method + " " + url + target + " RTSP/1.0\r\nCSeq: " + cseq + "\r\n" + headers + "\r\n").getBytes("UTF-8"));
        Map<String, String> answer = readAnswer(in);
        assertEquals(String.valueOf(cseq), answer.get("CSeq"));
        return answer;
    }

    /** Reads one answer of the server: the headers by name, and "status" and "body". */
    public static Map<String, String> readAnswer(BufferedReader in) throws Exception {
        Map<String, String> answer = new HashMap<>();
        answer.put("status", in.readLine());
        // Header lines stop at the first empty line, and each one splits at its first colon, so a
        // value may itself contain colons.
        for (String line; !(line = in.readLine()).isEmpty(); ) {
            answer.put(line.substring(0, line.indexOf(':')), line.substring(line.indexOf(':') + 1).trim());
        }
        // Every answer must carry Content-Length, even when it is 0; without it, parseInt gets
        // null and throws.
        char[] body = new char[Integer.parseInt(answer.get("Content-Length"))];
        for (int n = 0; n < body.length; ) {
            // read may return fewer chars than asked for, so it loops until the body is full.
            n += in.read(body, n, body.length - n);
        }
        answer.put("body", new String(body));
        return answer;
    }

    @After
    public void stopService() throws Exception {
        // Closes the last run's socket and service; the test reassigns both when it starts its
        // second run.
        socket.close();
        controller.destroy();
        assertFalse(RtspServerV2.isRunning);
    }

    /**
     * What the mirroring job (MirrorJobsTest: DESCRIBE, SETUP and PLAY from the app's start, and
     * a dropped connection) leaves out: the methods offered, a transport it cannot serve, a start
     * that fails, and the teardown.
     */
    @Test
    public void refusesWhatItCannotServeAndTearsDown() throws Exception {
        // Without a capture grant the encoder cannot start: PLAY says so, and the server goes on.
        startMirror(null);
        assertTrue(request("OPTIONS", "", "").get("Public").contains("DESCRIBE,SETUP,TEARDOWN,PLAY"));
        // Only interleaved TCP transport is served, so a UDP client_port request gets 461.
        assertEquals("RTSP/1.0 461 Unsupported Transport",
                request("SETUP", "/trackID=0", "Transport: RTP/AVP;unicast;client_port=5000-5001\r\n").get("status"));
        request("SETUP", "/trackID=0", "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n");
        // The failed PLAY leaves the connection usable, and the next OPTIONS still gets 200.
        assertEquals("RTSP/1.0 500 Internal Server Error", request("PLAY", "", "").get("status"));
        assertEquals("RTSP/1.0 200 OK", request("OPTIONS", "", "").get("status"));
        // Ends the first run so the second one starts a new service on a new port.
        socket.close();
        controller.destroy();

        // cseq is not reset, so the numbering continues from the first run.
        startMirror(projection());
        // The Session id from SETUP is sent with PLAY and TEARDOWN, and TEARDOWN echoes it back.
        String session = request("SETUP", "/trackID=0", "Transport: RTP/AVP/TCP;unicast;interleaved=2-3\r\n").get("Session");
        assertEquals("RTSP/1.0 200 OK", request("PLAY", "", "Session: " + session + "\r\n").get("status"));
        Map<String, String> teardown = request("TEARDOWN", "", "Session: " + session + "\r\n");
        assertEquals("RTSP/1.0 200 OK", teardown.get("status"));
        assertEquals(session, teardown.get("Session"));
        // Runs what is pending on the main looper, so callbacks delivered through it are recorded
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The error is the first run's failed PLAY. "started" and "stopped" come from the second
        // run's PLAY and TEARDOWN, and "configured" is not recorded in either run.
        assertEquals("[error, started, stopped]", events.toString());
    }
}
