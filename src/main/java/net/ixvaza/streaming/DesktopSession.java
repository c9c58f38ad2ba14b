package net.ixvaza.streaming;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The mirrored screen as one RTSP session: its SDP, and the start and stop of its video stream,
 * which the Callback hears about on the main thread.
 */
public class DesktopSession {

    public static final int STREAM_VIDEO = 1;
    public static final int ERROR_START_FAILED = 1;

    public interface Callback {
        void onBitrateUpdate(long bitrate);

        void onSessionError(int reason, int streamType, Exception e);

        void onPreviewStarted();

        void onSessionConfigured();

        void onSessionStarted();

        void onSessionStopped();
    }

    private final MediaStream mVideoStream;
    private final Callback mCallback;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final long mTimestamp = System.currentTimeMillis();

    /**
     * videoStream is null when the session has no video encoder.
     */
    DesktopSession(MediaStream videoStream, Callback callback) {
        mVideoStream = videoStream;
        mCallback = callback;
    }

    /**
     * The SDP (RFC 4566) for DESCRIBE; origin is the address the client reached.
     */
    public String getSessionDescription(String origin) {
        StringBuilder sdp = new StringBuilder()
                .append("v=0\r\n")
                .append("o=- ").append(mTimestamp).append(' ').append(mTimestamp).append(" IN IP4 ").append(origin).append("\r\n")
                .append("s=Desktop\r\n")
                .append("c=IN IP4 0.0.0.0\r\n")
                .append("t=0 0\r\n");
        if (mVideoStream != null) {
            sdp.append(mVideoStream.getSessionDescription()).append("a=control:trackID=0\r\n");
        }
        post(new Runnable() {
            @Override
            public void run() {
                mCallback.onSessionConfigured();
            }
        });
        return sdp.toString();
    }

    /**
     * Starts the video into the interleaved channel of an RTSP connection, unless it runs already.
     */
    public synchronized void start(OutputStream out, int channel) throws IOException {
        if (mVideoStream == null || mVideoStream.mStreaming) {
            return;
        }
        try {
            mVideoStream.setDestination(out, channel);
            mVideoStream.start();
        } catch (final IOException | RuntimeException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onSessionError(ERROR_START_FAILED, STREAM_VIDEO, e);
                }
            });
            throw e;
        }
        post(new Runnable() {
            @Override
            public void run() {
                mCallback.onSessionStarted();
            }
        });
    }

    public synchronized void stop() {
        if (mVideoStream == null || !mVideoStream.mStreaming) {
            return;
        }
        mVideoStream.stop();
        post(new Runnable() {
            @Override
            public void run() {
                mCallback.onSessionStopped();
            }
        });
    }

    private void post(Runnable runnable) {
        if (mCallback != null) {
            mMainHandler.post(runnable);
        }
    }
}
