// Stand-in for com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer of the GSYVideoPlayer fork (not served by any registry).
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.base.StandardBaseGSYVideoPlayer;

/**
 * The standard player with the default layout of its base.
 */
public class StandardGSYVideoPlayer extends StandardBaseGSYVideoPlayer {

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
