// Stand-in for com.shuyu.gsyvideoplayer.render.view.GSYTextureView of the GSYVideoPlayer fork (not served by any registry).
package com.shuyu.gsyvideoplayer.render.view;

import android.content.Context;
import android.view.TextureView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

/**
 * The TextureView the video is drawn into, sized inside its container by GSYVideoType's show type.
 */
public class GSYTextureView extends TextureView {

    public GSYTextureView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        float ratio = 0;
        int videoWidth = GSYVideoManager.instance().getVideoWidth();
        int videoHeight = GSYVideoManager.instance().getVideoHeight();
        if (GSYVideoType.getShowType() == GSYVideoType.SCREEN_TYPE_16_9) {
            ratio = 16f / 9f;
        } else if (GSYVideoType.getShowType() == GSYVideoType.SCREEN_TYPE_4_3) {
            ratio = 4f / 3f;
        } else if (GSYVideoType.getShowType() == GSYVideoType.SCREEN_TYPE_DEFAULT && videoWidth > 0 && videoHeight > 0) {
            ratio = (float) videoWidth / videoHeight;
        }
        // SCREEN_TYPE_FULL leaves ratio at 0 here, so the picture is stretched over the whole
        // container, while GSYVideoPlayer's full type keeps the video's ratio and crops instead.
        if (ratio > 0 && width > 0 && height > 0) {
            if (width > height * ratio) {
                width = (int) (height * ratio);
            } else {
                height = (int) (width / ratio);
            }
        }
        setMeasuredDimension(width, height);
    }
}
