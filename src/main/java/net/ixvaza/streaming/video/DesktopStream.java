/*
 * Streams the device screen as H.264: a MediaProjection renders into a virtual display, which
 * draws onto the input surface of a MediaCodec AVC encoder. The encoder's output is wrapped in a
 * MediaCodecInputStream and passed to the packetizer. setMediaProjectionManager must be called
 * before encoding starts, because the projection is used without a null check. resetFormat
 * rebuilds the encoder and display in place when orientation changes. stop releases the encoder,
 * surface and projection, then stops the packetizer. Subclasses provide the session description.
 */
package net.ixvaza.streaming.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;

import net.ixvaza.streaming.Common;
import net.ixvaza.streaming.MediaStream;
import net.ixvaza.streaming.rtp.MediaCodecInputStream;

/**
 * Don't use this class directly.
 */
public abstract class DesktopStream extends MediaStream {

    protected SharedPreferences mSettings = null;
    private VirtualDisplay mVirtualDisplay;
    private MediaCodec mVideoEncoder;
    private Surface mInputSurface;
    private MediaProjection mMediaProjection;
    /**
     * Both encodeWithMediaCodecMethod2 and resetFormat draw on the projection stored here.
     */
    public void setMediaProjectionManager(MediaProjection mMediaProjection) {
        this.mMediaProjection = mMediaProjection;
        this.mMode = 1;
    }
    @Override
    protected void encodeWithMediaRecorder() throws IOException {
        return;
    }

    @Override
    protected void encodeWithMediaCodec() throws IOException {
        // Encoding always goes through the surface-based path, so no camera or buffer input is
        // involved.
        encodeWithMediaCodecMethod2();
    }

    @Override
    public synchronized void configure() throws IllegalStateException, IOException {
        super.configure();
    }
    /**
     * Rebuilds the encoder for a new orientation, and does nothing until a projection is set and
     * encoding has started. The
     * encoder stays at DEFAULT_SCREEN_WIDTH x DEFAULT_SCREEN_HEIGHT; only the virtual display
     * swaps its sides when isLand is false.
     */
    @SuppressLint({ "InlinedApi", "NewApi" })
    public synchronized void resetFormat(boolean isLand) {
        if (mMediaProjection != null && mVideoEncoder != null) {
            // MediaCodec.stop returns the codec to the uninitialized state, which configure
            // requires; configuring a running codec would throw.
            mVideoEncoder.stop();
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
            }
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,Common.DEFAULT_SCREEN_WIDTH, Common.DEFAULT_SCREEN_HEIGHT);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 20);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            mVideoEncoder.configure(format, null, null,MediaCodec.CONFIGURE_FLAG_ENCODE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // The old surface belonged to the previous configuration and cannot feed the new
                // one, so it is released before a fresh one is created.
                if (mInputSurface != null) {
                    mInputSurface.release();
                }
                mInputSurface = mVideoEncoder.createInputSurface();
            }

            // When isLand is false, width and height are swapped, so a portrait display is drawn
            // onto the fixed-size encoder surface.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("Recording Display2",
                    isLand ? Common.DEFAULT_SCREEN_WIDTH : Common.DEFAULT_SCREEN_HEIGHT,
                    isLand ? Common.DEFAULT_SCREEN_HEIGHT : Common.DEFAULT_SCREEN_WIDTH,
                    Common.DEFAULT_SCREEN_DPI,
                    0 /*flags*/,
                    mInputSurface, null /*callback*/, null /*handler*/);

            mVideoEncoder.start();
            try {
                // The new input stream wraps the reconfigured encoder. Failures are only printed,
                // and mStreaming keeps its value.
                mPacketizer.setInputStream(new MediaCodecInputStream(mVideoEncoder));
                mPacketizer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }
    @SuppressLint({ "InlinedApi", "NewApi" })
    protected void encodeWithMediaCodecMethod2() throws RuntimeException, IOException {
        // COLOR_FormatSurface makes the encoder take frames from a Surface rather than buffers.
        // 2,000,000 bit/s at 20 fps with an I-frame interval of 1 gives one key frame per second.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, Common.DEFAULT_SCREEN_WIDTH, Common.DEFAULT_SCREEN_HEIGHT);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 20);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        try {
            mVideoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mVideoEncoder.configure(format, null, null,MediaCodec.CONFIGURE_FLAG_ENCODE);
            // createInputSurface exists only from API 18; on older versions mInputSurface stays
            // null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mInputSurface = mVideoEncoder.createInputSurface();
            }
        }catch ( IOException e){
            // releaseEncoders also stops and clears the projection, so a retry needs a new call to
            // setMediaProjectionManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                releaseEncoders();
            }
            throw e;
        }
        // The display is created after the surface exists, because it renders straight into it at
        // the fixed landscape size.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("Recording Display",
                Common.DEFAULT_SCREEN_WIDTH, Common.DEFAULT_SCREEN_HEIGHT, Common.DEFAULT_SCREEN_DPI,
                0/*flags*/, mInputSurface,
                null /*callback*/, null /*handler*/);
        mVideoEncoder.start();
        try {
            mPacketizer.setInputStream(new MediaCodecInputStream(mVideoEncoder));
            mPacketizer.start();
        } catch (Exception e) {
            // On failure the encoder, surface and projection are released and the cause is
            // rethrown as an IOException; mStreaming stays false.
            releaseEncoders();
            throw new IOException(e);
        }
        // The flag is set only after every step has succeeded, and stop checks it before releasing
        // anything.
        mStreaming = true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void releaseEncoders() {
        if (mVideoEncoder != null) {
            mVideoEncoder.stop();
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }


    @Override
    public synchronized void stop() {
        if (mStreaming ) {
            try {
                // The encoder is released before the packetizer stops. Any exception is only
                // printed, so the flag below is still cleared.
                releaseEncoders();
                mPacketizer.stop();
                if (mPacketizer.getInputStream() != null) {
                    ((MediaCodecInputStream) mPacketizer.getInputStream()).close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mStreaming =false;
    }

    @Override
    public abstract String getSessionDescription() throws IllegalStateException;

    public void setPreferences(SharedPreferences prefs) {
        mSettings = prefs;
    }

}
