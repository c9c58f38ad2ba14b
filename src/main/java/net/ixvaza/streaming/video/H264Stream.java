package net.ixvaza.streaming.video;

import android.util.Base64;

import java.io.IOException;

import net.ixvaza.streaming.Common;

/**
 * The screen as H.264 for SDP (RFC 6184). The SPS and PPS come from the running stream; before it
 * runs, from the preferences, where each stop keeps them for the screen size it encoded.
 */
public class H264Stream extends DesktopStream {

    /**
     * The preference key of the size being encoded, set as each start configures the stream.
     */
    private String mKey;

    @Override
    public synchronized void configure() throws IllegalStateException, IOException {
        super.configure();
        mKey = getKey();
    }

    @Override
    public synchronized String getSessionDescription() throws IllegalStateException {
        String parameters = getParameters();
        if (parameters == null && mSettings != null) {
            parameters = mSettings.getString(getKey(), null);
        }
        return "m=video 0 RTP/AVP 96\r\n"
                + "a=rtpmap:96 H264/90000\r\n"
                + "a=fmtp:96 packetization-mode=1" + (parameters == null ? "" : ";" + parameters) + "\r\n";
    }

    @Override
    public synchronized void stop() {
        String parameters = getParameters();
        if (parameters != null && mSettings != null && mKey != null) {
            mSettings.edit().putString(mKey, parameters).apply();
        }
        super.stop();
    }

    private static String getKey() {
        return "h264-" + Common.DEFAULT_SCREEN_WIDTH + "x" + Common.DEFAULT_SCREEN_HEIGHT;
    }

    /**
     * profile-level-id and sprop-parameter-sets from the SPS and PPS the encoder sent, or null.
     */
    private String getParameters() {
        byte[] sps = mPacketizer.getSps();
        byte[] pps = mPacketizer.getPps();
        if (sps == null || pps == null || sps.length < 4) {
            return null;
        }
        return String.format("profile-level-id=%02x%02x%02x;sprop-parameter-sets=%s,%s", sps[1], sps[2], sps[3],
                Base64.encodeToString(sps, Base64.NO_WRAP), Base64.encodeToString(pps, Base64.NO_WRAP));
    }
}
