// Stand-in for ZoomPreviewPicture (com.previewlibrary.GPreviewBuilder), written from this app's
// calls: collects the pictures, start index and options and starts the preview activity.
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.view.BasePhotoFragment;

import java.util.ArrayList;
import java.util.List;

public final class GPreviewBuilder {

    static final String KEY_DATA = "imagePaths";
    static final String KEY_INDEX = "position";
    static final String KEY_TYPE = "type";
    static final String KEY_SINGLE_FLING = "isSingleFling";
    static final String KEY_FRAGMENT = "className";

    private final Activity activity;
    private final Intent intent = new Intent();

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public GPreviewBuilder to(Class<? extends GPreviewActivity> className) {
        intent.setClass(activity, className);
        return this;
    }

    public GPreviewBuilder setUserFragment(Class<? extends BasePhotoFragment> className) {
        intent.putExtra(KEY_FRAGMENT, className);
        return this;
    }

    public GPreviewBuilder setData(List<? extends IThumbViewInfo> imgUrls) {
        intent.putExtra(KEY_DATA, new ArrayList<IThumbViewInfo>(imgUrls));
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int currentIndex) {
        intent.putExtra(KEY_INDEX, currentIndex);
        return this;
    }

    public GPreviewBuilder setType(IndicatorType type) {
        intent.putExtra(KEY_TYPE, type);
        return this;
    }

    /** true: a tap on the picture closes the preview. */
    public GPreviewBuilder setSingleFling(boolean isSingleFling) {
        intent.putExtra(KEY_SINGLE_FLING, isSingleFling);
        return this;
    }

    public void start() {
        activity.startActivity(intent);
    }

    /** Dot: one dot per picture, the current one filled; Number: "current/total". */
    public enum IndicatorType {
        Dot, Number
    }
}
