// Stand-in for com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener of the GSYVideoPlayer fork (not served by any registry).
package com.shuyu.gsyvideoplayer.listener;

/**
 * What the shared player in GSYVideoManager reports to the player view that is using it, on the
 * main thread.
 */
public interface GSYMediaPlayerListener {
    void onPrepared();

    void onAutoCompletion();

    void onError(int what, int extra);

    void onBufferingUpdate(int percent);

    void onVideoSizeChanged();

    /** The shared player was released or handed to another view. */
    void onReleased();
}
