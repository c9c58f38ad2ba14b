package net.torromex.smartclass.teacher.player;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

/**
 * Adapter for the player callbacks: every event is accepted and ignored here, so a screen
 * overrides only the events it handles.
 */
public class GsyVideoListener implements VideoAllCallBack {

    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
    }

    @Override
    public void onPlayError(String url, Object... objects) {
    }

    @Override
    public void onClickStop(String url, Object... objects) {
    }

    @Override
    public void onClickResume(String url, Object... objects) {
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
    }

    @Override
    public void onSmallToFullscreen(String url, Object... objects) {
    }
}
