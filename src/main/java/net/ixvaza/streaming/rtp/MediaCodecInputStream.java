package net.ixvaza.streaming.rtp;

import android.annotation.SuppressLint;
import android.media.MediaCodec;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * The output of a started encoder, one output buffer after the other. A read never goes past the
 * buffer it is in and available() is what is left of that buffer, so a reader keeps each buffer
 * (an access unit, or the SPS and PPS) whole. The stream ends when closed or when the reading
 * thread is interrupted.
 */
public class MediaCodecInputStream extends InputStream {

    private static final long TIMEOUT_US = 500000;

    private final MediaCodec mMediaCodec;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private ByteBuffer mBuffer;
    private int mIndex = -1;
    private volatile boolean mClosed = false;

    public MediaCodecInputStream(MediaCodec mediaCodec) {
        mMediaCodec = mediaCodec;
    }

    /**
     * Describes the buffer being read; presentationTimeUs is its time.
     */
    public MediaCodec.BufferInfo getLastBufferInfo() {
        return mBufferInfo;
    }

    @Override
    public int read() {
        byte[] b = new byte[1];
        return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
    }

    @SuppressLint("NewApi")
    @Override
    public int read(byte[] b, int off, int len) {
        while (mIndex < 0) {
            if (mClosed || Thread.currentThread().isInterrupted()) {
                return -1;
            }
            int index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            if (index >= 0 && mBufferInfo.size == 0) {
                mMediaCodec.releaseOutputBuffer(index, false);
            } else if (index >= 0) {
                mBuffer = mMediaCodec.getOutputBuffer(index);
                mBuffer.position(mBufferInfo.offset);
                mBuffer.limit(mBufferInfo.offset + mBufferInfo.size);
                mIndex = index;
            }
        }
        int n = Math.min(len, mBuffer.remaining());
        mBuffer.get(b, off, n);
        if (!mBuffer.hasRemaining()) {
            mMediaCodec.releaseOutputBuffer(mIndex, false);
            mIndex = -1;
        }
        return n;
    }

    @Override
    public int available() {
        return mIndex < 0 ? 0 : mBuffer.remaining();
    }

    @Override
    public void close() {
        mClosed = true;
    }
}
