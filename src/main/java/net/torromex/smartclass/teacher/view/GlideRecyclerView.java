/*
 * RecyclerView that pauses Glide image requests while the list is dragged or flung and resumes
 * them once scrolling stops, so images load only for rows that come to rest. Each constructor ends
 * in the three-argument one, which attaches the listener once.
 */
package net.torromex.smartclass.teacher.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;

public class GlideRecyclerView extends RecyclerView {
    public GlideRecyclerView(Context context) {
        this(context, null);
    }

    public GlideRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlideRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnScrollListener(new ImageAutoLoadScrollListener());
    }


    /**
     * Inner, not static, so getContext() here is the enclosing view's context.
     */
    public class ImageAutoLoadScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // DRAGGING and SETTLING both pause and only IDLE resumes, so a drag that turns into a
            // fling stays paused until the list stops.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    // Any exception from Glide is printed and swallowed, so a scroll event never
                    // crashes the list.
                    try {
                        if (getContext() != null)
                            Glide.with(getContext()).pauseRequests();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    try {
                        if (getContext() != null)
                            Glide.with(getContext()).resumeRequests();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    try {
                        if (getContext() != null)
                            Glide.with(getContext()).pauseRequests();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    }
}
