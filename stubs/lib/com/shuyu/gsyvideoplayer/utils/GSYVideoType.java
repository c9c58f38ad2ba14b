// Stand-in for com.shuyu.gsyvideoplayer.utils.GSYVideoType of the GSYVideoPlayer fork (not served by any registry).
package com.shuyu.gsyvideoplayer.utils;

/**
 * Process-wide player settings: how the picture is sized in its container and which render view
 * is used. This stand-in renders through a TextureView only.
 */
public class GSYVideoType {
    public static final int TEXTURE = 0;

    /** Keep the video's own aspect ratio. */
    public static final int SCREEN_TYPE_DEFAULT = 0;
    public static final int SCREEN_TYPE_16_9 = 1;
    public static final int SCREEN_TYPE_4_3 = 2;
    /** Fill the whole container. */
    public static final int SCREEN_TYPE_FULL = 4;

    private static int renderType = TEXTURE;
    private static int showType = SCREEN_TYPE_DEFAULT;

    public static void setRenderType(int type) {
        renderType = type;
    }

    public static int getRenderType() {
        return renderType;
    }

    public static void setShowType(int type) {
        showType = type;
    }

    public static int getShowType() {
        return showType;
    }
}
