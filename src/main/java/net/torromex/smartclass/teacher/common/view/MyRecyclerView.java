package net.torromex.smartclass.teacher.common.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The random-pick list of the subjective answers. Unlike MyListView it keeps its own height and
 * scrolling: the pick animation scrolls it to the chosen row.
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
