/*
 * Adapts Glide to the preview library's loader interface. Each image loads as a bitmap into the
 * given ImageView, and success or failure is passed on to the library's MySimpleTarget.
 * clearMemory lets the library free Glide's memory cache.
 */
package net.torromex.smartclass.teacher.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

import net.torromex.smartclass.teacher.R;

/**
 * Glide loader for the picture preview, registered with ZoomMediaLoader at start-up.
 */
public class ImageLoader implements IZoomMediaLoader {

    @Override
    public void displayImage(Fragment context, String path, ImageView imageView, final MySimpleTarget simpleTarget) {
        // Binding Glide to the fragment ties the load to that fragment's lifecycle.
        Glide.with(context)
                .load(path)
                .asBitmap()
                .error(R.mipmap.default_image)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The super call puts the bitmap in the view before the library hears that
                        // it is ready.
                        super.onResourceReady(resource, glideAnimation);
                        simpleTarget.onResourceReady();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Super is not called, so this target does not place the error drawable
                        // itself. The drawable is handed to the library instead.
                        simpleTarget.onLoadFailed(errorDrawable);
                    }
                });
    }

    @Override
    public void clearMemory(Context c) {
        // Glide expects its memory cache to be cleared on the main thread.
        Glide.get(c).clearMemory();
    }
}
