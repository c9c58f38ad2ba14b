package net.torromex.smartclass.teacher.tab.nav;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A tab of the main bottom bar: an icon above the title.
 */
public class NavigationButton extends CourseNavigationButton {

    public NavigationButton(Context context) {
        super(context);
    }

    public NavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int iconRes, int titleRes, Class<?> clx) {
        init(titleRes, clx);
        mTitle.setTextSize(12);
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
    }
}
