/*
 * Sets a view's four margins by passing them on unchanged to CommonUtil.
 */
package net.torromex.smartclass.teacher.utils;

import android.view.View;

public class ViewUtil {

    public static void setViewMargin(View view, int left, int top, int right, int bottom) {
        CommonUtil.setViewMarginLayoutParams(view, left, top, right, bottom);
    }
}
