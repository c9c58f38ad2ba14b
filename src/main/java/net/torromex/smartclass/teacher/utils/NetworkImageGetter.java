/*
 * Supplies the drawables Html asks for when it meets img tags in the text of one TextView.
 * getDrawable returns an empty LevelListDrawable at once and starts a Glide bitmap load; when the
 * bitmap arrives it becomes level 1, gets bounds no wider than the view's content width, and the
 * text is set again so the image is laid out.
 */
package net.torromex.smartclass.teacher.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Images of HTML text shown in a TextView: each starts empty, is loaded by Glide and, once
 * there, fills at most the view's width and the text is laid out again.
 */
public class NetworkImageGetter implements Html.ImageGetter {
    private final TextView mTextView;

    public NetworkImageGetter(TextView textView) {
        mTextView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Html keeps this drawable in the text, so filling it later shows the image without
        // another call here; until then its bounds are empty and it takes no space.
        final LevelListDrawable drawable = new LevelListDrawable();
        Glide.with(mTextView.getContext()).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Example: a 1200x800 image in a 1000 px view with 20 px padding each side gets
                // maxWidth 960 and shows 960x640. Before layout maxWidth is 0 or less and the
                // image keeps its own size.
                int maxWidth = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
                if (maxWidth > 0 && width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                drawable.addLevel(1, 1, new BitmapDrawable(mTextView.getResources(), bitmap));
                drawable.setBounds(0, 0, width, height);
                drawable.setLevel(1);
                // Setting the same text again makes the TextView lay out its spans anew with the
                // new bounds.
                mTextView.setText(mTextView.getText());
            }
        });
        return drawable;
    }
}
