/*
 * An Android service that accepts RTSP clients and streams the session over their own connections.
 * onCreate opens a server socket, and one thread accepts on it. Each accepted socket gets a
 * Connection thread, which parses requests with Request.read and answers each with respond before
 * reading the next. PLAY hands the connection's output stream and interleaved channel to the
 * session, so responses and media share one socket. onDestroy closes the server socket and every
 * client socket from mSockets, and the threads then end on their own.
 */
package net.ixvaza.streaming.rtsp;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ixvaza.streaming.DesktopSession;
import net.ixvaza.streaming.SessionBuilder;

/**
 * Serves the session that SessionBuilder built last over RTSP (RFC 2326): OPTIONS, DESCRIBE,
 * SETUP, PLAY and TEARDOWN, the RTP interleaved on the RTSP connection. It listens on the port of
 * the preference "rtsp_port" (2040 until set) and moves when that changes. A connection that
 * drops while playing stops the session and is broadcast as mirror.rtsp.network.disconnect.
 */
public class RtspServerV2 extends Service {

    private static final String TAG = "RtspServerV2";
    public static final String ACTION_NETWORK_DISCONNECT = "mirror.rtsp.network.disconnect";
    private static final String KEY_PORT = "rtsp_port";

    /**
     * True from onCreate until the end of onDestroy; it is static, so other code can check it
     * without binding.
     */
    public static boolean isRunning = false;
    /**
     * Taken from the extras of each start intent; null when an extra is absent.
     */
    public static String screenName;
    public static String screenId;

    private SharedPreferences mPreferences;
    private ServerSocket mServerSocket;
    /**
     * Every open client socket: added in the Connection constructor and removed when that thread
     * ends. The accept, connection and service threads all lock on the list itself.
     */
    private final List<Socket> mSockets = new ArrayList<>();
    /**
     * Set first in onDestroy, so connection threads that end because their socket was closed
     * neither stop the session again nor broadcast a disconnect.
     */
    private volatile boolean mStopping = false;

    private final SharedPreferences.OnSharedPreferenceChangeListener mPortListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Runs on the thread that delivers the change; listen is synchronized, so reopening
            // never overlaps another reopen.
            if (KEY_PORT.equals(key)) {
                listen();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mPreferences.registerOnSharedPreferenceChangeListener(mPortListener);
        listen();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            screenName = intent.getStringExtra("screenName");
            screenId = intent.getStringExtra("screenId");
        }
        // The service is not recreated after the system kills it, but the null check still guards
        // a missing intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mStopping = true;
        mPreferences.unregisterOnSharedPreferenceChangeListener(mPortListener);
        // Closing the server socket makes its blocked accept throw, which ends the accept thread.
        closeQuietly(mServerSocket);
        synchronized (mSockets) {
            // Closing a socket makes its connection's read fail. That thread's removal locks
            // mSockets, so it waits until this loop is done.
            for (Socket socket : mSockets) {
                closeQuietly(socket);
            }
        }
        DesktopSession session = SessionBuilder.getInstance().getSession();
        if (session != null) {
            session.stop();
        }
        isRunning = false;
        super.onDestroy();
    }

    /**
     * (Re)opens the listening socket on the port of the preference.
     */
    private synchronized void listen() {
        // The old socket is closed first, so its accept thread ends; on the first call it is null
        // and skipped.
        closeQuietly(mServerSocket);
        int port = Integer.parseInt(mPreferences.getString(KEY_PORT, "2040"));
        try {
            // If opening fails, mServerSocket still holds the closed previous socket, and nothing
            // listens until the port preference changes again.
            final ServerSocket serverSocket = new ServerSocket(port);
            mServerSocket = serverSocket;
            // Each thread captures its own serverSocket, so an old thread stops on its own socket
            // closing, not on the new one's.
            new Thread(TAG) {
                @Override
                public void run() {
                    try {
                        while (true) {
                            new Connection(serverSocket.accept()).start();
                        }
                    } catch (IOException e) {
                        Log.d(TAG, "Stopped listening on " + serverSocket.getLocalPort());
                    }
                }
            }.start();
        } catch (IOException e) {
            Log.e(TAG, "Cannot listen on port " + port, e);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * One client: its requests are answered in order on its own thread.
     */
    private class Connection extends Thread {

        private final Socket mSocket;
        private final OutputStream mOutput;
        /**
         * A non-negative random int in hex; the mask clears the sign bit, e.g. -1 becomes
         * 7fffffff.
         */
        private final String mSessionId = Integer.toHexString(new Random().nextInt() & 0x7FFFFFFF);
        private boolean mSetUp = false;
        private boolean mPlaying = false;
        /**
         * RTP goes on this interleaved channel and RTCP on mChannel + 1; it stays 0 until SETUP.
         */
        private int mChannel = 0;

        Connection(Socket socket) throws IOException {
            super(TAG + " connection");
            mSocket = socket;
            mOutput = socket.getOutputStream();
            synchronized (mSockets) {
                mSockets.add(socket);
            }
        }

        @Override
        public void run() {
            // Read once per connection, so a session built later is not seen here; a null session
            // answers everything except OPTIONS with 454.
            DesktopSession session = SessionBuilder.getInstance().getSession();
            try {
                DataInputStream input = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));
                Request request;
                while ((request = Request.read(input)) != null) {
                    respond(session, request);
                }
            } catch (IOException | RuntimeException e) {
                Log.d(TAG, "Connection ended: " + e);
            }
            closeQuietly(mSocket);
            synchronized (mSockets) {
                mSockets.remove(mSocket);
            }
            // Only a connection whose PLAY succeeded and that was not torn down stops the session
            // when it drops.
            if (mPlaying && !mStopping) {
                session.stop();
                sendBroadcast(new Intent(ACTION_NETWORK_DISCONNECT));
            }
        }

        private void respond(DesktopSession session, Request request) throws IOException {
            String status = "200 OK";
            String headers = "";
            String body = "";
            // Checked first, so the branches below can use the session without a null check.
            if (session == null && !"OPTIONS".equals(request.method)) {
                status = "454 Session Not Found";
            } else if ("OPTIONS".equals(request.method)) {
                headers = "Public: DESCRIBE,SETUP,TEARDOWN,PLAY,OPTIONS\r\n";
            } else if ("DESCRIBE".equals(request.method)) {
                body = session.getSessionDescription(mSocket.getLocalAddress().getHostAddress());
                headers = "Content-Base: " + request.uri + (request.uri.endsWith("/") ? "" : "/") + "\r\n"
                        + "Content-Type: application/sdp\r\n";
            } else if ("SETUP".equals(request.method)) {
                String transport = request.headers.get("transport");
                if (transport == null || !transport.contains("TCP")) {
                    status = "461 Unsupported Transport";
                } else {
                    Matcher matcher = Pattern.compile("interleaved=(\\d+)").matcher(transport);
                    // For example, "RTP/AVP/TCP;interleaved=2-3" gives channel 2 and the reply
                    // interleaved=2-3; with no interleaved parameter, 0-1 is used.
                    mChannel = matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
                    mSetUp = true;
                    headers = "Transport: RTP/AVP/TCP;unicast;interleaved=" + mChannel + "-" + (mChannel + 1) + "\r\n";
                }
            } else if ("PLAY".equals(request.method)) {
                try {
                    // The session writes its media to the same stream that carries the RTSP
                    // responses.
                    session.start(mOutput, mChannel);
                    mPlaying = true;
                    headers = "Range: npt=0.000-\r\n";
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "The stream did not start", e);
                    status = "500 Internal Server Error";
                }
            } else if ("TEARDOWN".equals(request.method)) {
                // Stops the shared session even if this connection never sent PLAY.
                session.stop();
                mPlaying = false;
            } else {
                status = "501 Not Implemented";
            }
            byte[] content = body.getBytes("UTF-8");
            String cseq = request.headers.get("cseq");
            // The Session header appears only after a successful SETUP. CSeq is echoed back, or 0
            // when the client sent none.
            String response = "RTSP/1.0 " + status + "\r\n"
                    + "CSeq: " + (cseq == null ? "0" : cseq) + "\r\n"
                    + (mSetUp ? "Session: " + mSessionId + "\r\n" : "")
                    + headers
                    + "Content-Length: " + content.length + "\r\n\r\n";
            // Head and body are written as one unit under the stream's lock, so another writer
            // holding the same lock cannot split them.
            synchronized (mOutput) {
                mOutput.write(response.getBytes("UTF-8"));
                mOutput.write(content);
            }
        }
    }

    /**
     * An RTSP request: the method, the URI and the headers, their names in lower case.
     */
    private static class Request {
        String method;
        String uri;
        final Map<String, String> headers = new HashMap<>();

        /**
         * The next request, past the interleaved frames (RTCP) the client sends; null at the end.
         */
        static Request read(DataInputStream input) throws IOException {
            String line = "";
            // Blank lines between requests are skipped until a non-empty request line arrives.
            while (line.isEmpty()) {
                int c = input.read();
                if (c < 0) {
                    return null;
                }
                // An interleaved frame is a channel byte, then a two-byte big-endian length, then
                // the payload, which is discarded; e.g. 0x01 0x00 0x2C skips 44 bytes.
                if (c == '$') {
                    input.readUnsignedByte();
                    input.readFully(new byte[input.readUnsignedShort()]);
                } else {
                    // The first character was already consumed, so it is put back in front of the
                    // rest of the line.
                    line = ((char) c + readLine(input)).trim();
                }
            }
            String[] parts = line.split(" ");
            Request request = new Request();
            request.method = parts[0];
            request.uri = parts.length > 1 ? parts[1] : "";
            // Headers continue until the blank line. Lines with no colon, or a colon in first
            // place, are ignored; for a repeated name the last value wins.
            while (!(line = readLine(input)).isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    // Names are lower-cased, so lookups such as "cseq" match whatever case the
                    // client used.
                    request.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            String length = request.headers.get("content-length");
            if (length != null) {
                int remaining = Integer.parseInt(length);
                // The body is read and dropped in chunks of up to 4096 bytes, e.g. 10000 as 4096,
                // 4096 and 1808; a length of 0 reads nothing.
                byte[] buffer = new byte[Math.min(remaining, 4096)];
                while (remaining > 0) {
                    int count = Math.min(remaining, buffer.length);
                    input.readFully(buffer, 0, count);
                    remaining -= count;
                }
            }
            return request;
        }

        /**
         * The rest of a line without its CR LF.
         */
        private static String readLine(DataInputStream input) throws IOException {
            StringBuilder line = new StringBuilder();
            int c;
            // Stops at LF or at the end of the stream, so a last line without LF is returned as
            // far as it got; CR is dropped wherever it appears.
            while ((c = input.read()) >= 0 && c != '\n') {
                if (c != '\r') {
                    line.append((char) c);
                }
            }
            return line.toString();
        }
    }
}
