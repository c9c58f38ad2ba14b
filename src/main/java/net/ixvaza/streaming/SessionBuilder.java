package net.ixvaza.streaming;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.preference.PreferenceManager;

import net.ixvaza.streaming.video.H264Stream;

/**
 * Holds the settings of the next session; buildV2 makes it, and RtspServerV2 serves it.
 */
public class SessionBuilder {

    public static final int VIDEO_H264 = 1;

    private static final SessionBuilder INSTANCE = new SessionBuilder();

    private Context mContext;
    private MediaProjection mMediaProjection;
    private int mAudioEncoder;
    private int mVideoEncoder;
    private DesktopSession.Callback mCallback;
    private DesktopSession mSession;

    public static SessionBuilder getInstance() {
        return INSTANCE;
    }

    public SessionBuilder setContext(Context context) {
        mContext = context;
        return this;
    }

    public SessionBuilder setMediaProjection(MediaProjection mediaProjection) {
        mMediaProjection = mediaProjection;
        return this;
    }

    /**
     * Read back for the service's isOpenAudio; the sessions built here carry video only.
     */
    public SessionBuilder setAudioEncoder(int audioEncoder) {
        mAudioEncoder = audioEncoder;
        return this;
    }

    public SessionBuilder setVideoEncoder(int videoEncoder) {
        mVideoEncoder = videoEncoder;
        return this;
    }

    public SessionBuilder setCallback1(DesktopSession.Callback callback) {
        mCallback = callback;
        return this;
    }

    public int getAudioEncoder() {
        return mAudioEncoder;
    }

    /**
     * The session that buildV2 made last.
     */
    public DesktopSession getSession() {
        return mSession;
    }

    /**
     * A session of the screen, as H.264 when that is the video encoder.
     */
    public void buildV2() {
        H264Stream video = null;
        if (mVideoEncoder == VIDEO_H264) {
            video = new H264Stream();
            video.setPreferences(PreferenceManager.getDefaultSharedPreferences(mContext));
            video.setMediaProjectionManager(mMediaProjection);
        }
        mSession = new DesktopSession(video, mCallback);
    }
}
