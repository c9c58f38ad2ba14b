package net.torromex.smartclass.teacher.tab.nav;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.torromex.smartclass.teacher.R;

/**
 * A tab of a navigation bar. It names the fragment class of its panel and keeps that fragment once
 * it has been created; its title is highlighted while the tab is selected.
 */
public class CourseNavigationButton extends FrameLayout {

    protected TextView mTitle;
    private Class<?> mClx;
    private String mTag;
    private Fragment mFragment;

    public CourseNavigationButton(Context context) {
        this(context, null);
    }

    public CourseNavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(15);
        mTitle.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{getResources().getColor(R.color.orange), getResources().getColor(R.color.text_default)}));
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * The fragment tag is the class name, so each panel class has one fragment.
     */
    public void init(int titleRes, Class<?> clx) {
        mTitle.setText(titleRes);
        mClx = clx;
        mTag = clx.getName();
    }

    public Class<?> getClx() {
        return mClx;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    public String getTag() {
        return mTag;
    }
}
