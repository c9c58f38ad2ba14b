// Stand-in for ZoomPreviewPicture (com.previewlibrary.view.BasePhotoFragment), written from this
// app's calls: one page of the preview, holding its picture and loading it through the registered
// loader. The app's subclass supplies the page's views.
package com.previewlibrary.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.previewlibrary.ZoomMediaLoader;
import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.loader.MySimpleTarget;

public abstract class BasePhotoFragment extends Fragment {

    private static final String KEY_ITEM = "key_item";
    private static final String KEY_SINGLE_FLING = "isSingleFling";

    public static BasePhotoFragment getInstance(Context context, Class<? extends BasePhotoFragment> fragmentClass,
                                                IThumbViewInfo item, boolean isSingleFling) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_ITEM, item);
        args.putBoolean(KEY_SINGLE_FLING, isSingleFling);
        return (BasePhotoFragment) Fragment.instantiate(context, fragmentClass.getName(), args);
    }

    public IThumbViewInfo getBeanViewInfo() {
        return (IThumbViewInfo) getArguments().getSerializable(KEY_ITEM);
    }

    /** true when a tap on the picture should close the preview. */
    protected boolean isSingleFling() {
        return getArguments().getBoolean(KEY_SINGLE_FLING);
    }

    /** Loads this page's picture into imageView; loading is shown until it arrives or fails. */
    protected void loadImage(final ImageView imageView, final View loading) {
        loading.setVisibility(View.VISIBLE);
        ZoomMediaLoader.getInstance().getLoader().displayImage(this, getBeanViewInfo().getUrl(), imageView,
                new MySimpleTarget() {
                    @Override
                    public void onResourceReady() {
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        loading.setVisibility(View.GONE);
                        imageView.setImageDrawable(errorDrawable);
                    }
                });
    }
}
