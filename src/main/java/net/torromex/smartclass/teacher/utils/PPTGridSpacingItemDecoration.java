package net.torromex.smartclass.teacher.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts spacing px above and below each slide thumbnail, which centres the one-row strip.
 */
public class PPTGridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public PPTGridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = spacing;
        outRect.bottom = spacing;
    }
}
