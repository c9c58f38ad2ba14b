package net.torromex.smartclass.teacher.classcontrol.adapter;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Shows a message image at the full width of its view, with the height following the bitmap's
 * aspect ratio.
 */
public class MsgImageTarget extends BitmapImageViewTarget {

    public MsgImageTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Bitmap resource) {
        int width = view.getWidth();
        if (resource != null && width > 0 && resource.getWidth() > 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = width * resource.getHeight() / resource.getWidth();
            view.setLayoutParams(params);
        }
        super.setResource(resource);
    }
}
