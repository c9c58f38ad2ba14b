package net.torromex.smartclass.teacher.common.bean;

import android.graphics.Rect;

import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * One picture of a courseware or exam grid, handed to the picture preview. bounds is where its
 * thumbnail sits on screen; it is not serialized.
 */
public class UserViewInfo implements IThumbViewInfo {

    private String url;
    private transient Rect bounds;

    public UserViewInfo(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }
}
