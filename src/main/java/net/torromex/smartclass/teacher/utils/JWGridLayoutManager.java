package net.torromex.smartclass.teacher.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The grid layout manager of the slide-thumbnail strip.
 */
public class JWGridLayoutManager extends GridLayoutManager {

    public JWGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
