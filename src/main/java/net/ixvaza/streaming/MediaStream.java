package net.ixvaza.streaming;

import java.io.IOException;
import java.io.OutputStream;

import net.ixvaza.streaming.rtp.H264Packetizer;

/**
 * One medium of a session: a subclass encodes it, through MediaRecorder or MediaCodec as mMode
 * says, and hands the encoder's output to mPacketizer, which sends it as RTP.
 */
public abstract class MediaStream {

    public static final byte MODE_MEDIARECORDER_API = 0;
    public static final byte MODE_MEDIACODEC_API = 1;

    protected H264Packetizer mPacketizer = new H264Packetizer();
    protected boolean mStreaming = false;
    protected byte mMode = MODE_MEDIARECORDER_API;

    /**
     * The packets go to the interleaved channel of an RTSP connection.
     */
    public void setDestination(OutputStream out, int channel) {
        mPacketizer.setDestination(out, channel);
    }

    /**
     * Runs before each start; the parameters cannot change while the stream runs.
     */
    public synchronized void configure() throws IllegalStateException, IOException {
        if (mStreaming) {
            throw new IllegalStateException("Can't be configured while streaming.");
        }
    }

    public synchronized void start() throws IllegalStateException, IOException {
        configure();
        if (mMode == MODE_MEDIACODEC_API) {
            encodeWithMediaCodec();
        } else {
            encodeWithMediaRecorder();
        }
    }

    public abstract void stop();

    protected abstract void encodeWithMediaRecorder() throws IOException;

    protected abstract void encodeWithMediaCodec() throws IOException;

    /**
     * The media part of the SDP, for DESCRIBE.
     */
    public abstract String getSessionDescription() throws IllegalStateException;
}
