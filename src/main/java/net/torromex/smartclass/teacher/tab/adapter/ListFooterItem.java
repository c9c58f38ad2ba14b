/*
 * Holds a list footer's progress bar and status text and switches them between a loading state and
 * an ended state.
 */
package net.torromex.smartclass.teacher.tab.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表脚
 */
public class ListFooterItem {
    public ProgressBar progressBar;
    public TextView tv_state;

    public void setLoading() {
        progressBar.setVisibility(View.VISIBLE);
        tv_state.setText("加载更多");
        tv_state.setVisibility(View.VISIBLE);
    }

    public void setEnd() {
        progressBar.setVisibility(View.GONE);
        tv_state.setVisibility(View.GONE);
    }

    /**
     * The visibility of tv_state is left unchanged, so after setEnd() has hidden it this text
     * stays hidden; both fields must be assigned before any setter runs.
     */
    public void setEnd(String text) {
        progressBar.setVisibility(View.GONE);
        tv_state.setText(text);
    }
}
