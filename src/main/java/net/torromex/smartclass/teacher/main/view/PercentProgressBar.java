package net.torromex.smartclass.teacher.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The study progress bar of a course row: a horizontal bar of 0 to 100 percent.
 */
public class PercentProgressBar extends ProgressBar {

    public PercentProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
