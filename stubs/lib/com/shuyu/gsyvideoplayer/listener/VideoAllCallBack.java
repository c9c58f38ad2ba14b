// Stand-in for com.shuyu.gsyvideoplayer.listener.VideoAllCallBack of the GSYVideoPlayer fork (not served by any registry).
package com.shuyu.gsyvideoplayer.listener;

/**
 * Player events for the screen that shows the player. objects carries the title and the player
 * view.
 */
public interface VideoAllCallBack {
    void onPrepared(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onPlayError(String url, Object... objects);

    /** The user paused with the start button. */
    void onClickStop(String url, Object... objects);

    /** The user resumed with the start button. */
    void onClickResume(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);

    void onSmallToFullscreen(String url, Object... objects);
}
