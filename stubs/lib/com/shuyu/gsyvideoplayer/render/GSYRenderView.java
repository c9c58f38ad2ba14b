// Stand-in for com.shuyu.gsyvideoplayer.render.GSYRenderView of the GSYVideoPlayer fork (not served by any registry).
package com.shuyu.gsyvideoplayer.render;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.render.view.GSYTextureView;

/**
 * Puts the render view of one player into its container and hands its surface to the shared
 * player while that player view is the one playing.
 */
public class GSYRenderView implements TextureView.SurfaceTextureListener {
    private final GSYMediaPlayerListener owner;
    private GSYTextureView showView;
    private Surface surface;

    public GSYRenderView(GSYMediaPlayerListener owner) {
        this.owner = owner;
    }

    public void addView(ViewGroup container) {
        showView = new GSYTextureView(container.getContext());
        showView.setSurfaceTextureListener(this);
        container.removeAllViews();
        container.addView(showView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** Gives the surface to the shared player if it has one and its owner is playing. */
    public void attach() {
        if (surface != null && GSYVideoManager.instance().listener() == owner) {
            GSYVideoManager.instance().setDisplay(surface);
        }
    }

    public void requestLayout() {
        if (showView != null) {
            showView.requestLayout();
        }
    }

    /** The frame now shown, or null when nothing is drawn. */
    public Bitmap getBitmap() {
        return showView != null && showView.isAvailable() ? showView.getBitmap() : null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        attach();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (GSYVideoManager.instance().listener() == owner) {
            GSYVideoManager.instance().setDisplay(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        // the surface stays the same
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        // each new frame needs nothing here
    }
}
