package com.welsania.libraryui.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsania.libraryui.R;
import com.welsania.libraryui.filter.adapter.MenuAdapter;
import com.welsania.libraryui.filter.util.UIUtil;

/**
 * Filter bar. A row of tabs (titles from a MenuAdapter) sits on top; the views declared inside
 * this one in a layout (the filtered content) sit below it. Clicking a tab drops the adapter's
 * view for that tab over the content on a dimmed background; clicking the tab again or the
 * background closes it.
 */
public class DropDownMenu extends RelativeLayout implements View.OnClickListener {

    private final LinearLayout tabBar;
    private final FrameLayout container;
    private View[] menuViews = new View[0];
    private int currentPosition = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabBar = new LinearLayout(context);
        tabBar.setId(View.generateViewId());
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        tabBar.setBackgroundResource(R.drawable.layer_filter_white);
        container = new FrameLayout(context);
        container.setBackgroundResource(R.color.lib_filter_mask);
        container.setVisibility(GONE);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachBars();
    }

    /** Puts the tabs above, and the drop-down over, whatever the layout placed inside. */
    private void attachBars() {
        if (tabBar.getParent() != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            params.addRule(BELOW, tabBar.getId());
        }
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.lib_filter_tab_height)));
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerParams.addRule(BELOW, tabBar.getId());
        addView(container, containerParams);
    }

    public void setMenuAdapter(MenuAdapter adapter) {
        setMenuAdapter(adapter, 0);
    }

    /**
     * Builds one tab per adapter position, tabWidthDp wide each (0: the tabs share the width),
     * then the drop-down view of every position.
     */
    public void setMenuAdapter(MenuAdapter adapter, int tabWidthDp) {
        attachBars();
        close();
        tabBar.removeAllViews();
        container.removeAllViews();
        int count = adapter.getMenuCount();
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = tabWidthDp > 0
                    ? new LinearLayout.LayoutParams(UIUtil.dp(getContext(), tabWidthDp), ViewGroup.LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            tabBar.addView(createTab(adapter.getMenuTitle(i), i), params);
        }
        // Tabs exist before the views are built: building one may already report a choice.
        menuViews = new View[count];
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i, container);
            if (view == null) {
                continue;
            }
            menuViews[i] = view;
            view.setVisibility(GONE);
            view.setClickable(true);
            if (view.getParent() == null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = adapter.getBottomMargin(i);
                container.addView(view, params);
            }
        }
    }

    private TextView createTab(String title, int position) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setTag(position);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setTextColor(getResources().getColorStateList(R.color.lib_filter_text_color));
        tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lib_filter_arrow_down, 0);
        tab.setCompoundDrawablePadding(UIUtil.dp(getContext(), 4));
        tab.setOnClickListener(this);
        return tab;
    }

    @Override
    public void onClick(View tab) {
        int position = (Integer) tab.getTag();
        if (position == currentPosition) {
            close();
        } else {
            show(position);
        }
    }

    private void show(int position) {
        if (menuViews[position] == null) {
            return;
        }
        for (int i = 0; i < menuViews.length; i++) {
            if (menuViews[i] != null) {
                menuViews[i].setVisibility(i == position ? VISIBLE : GONE);
            }
            setTabOpen(i, i == position);
        }
        currentPosition = position;
        container.setVisibility(VISIBLE);
    }

    /** Hides the drop-down; nothing happens when it is not open. */
    public void close() {
        if (currentPosition == -1) {
            return;
        }
        setTabOpen(currentPosition, false);
        currentPosition = -1;
        container.setVisibility(GONE);
    }

    private void setTabOpen(int position, boolean open) {
        TextView tab = (TextView) tabBar.getChildAt(position);
        tab.setSelected(open);
        tab.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                open ? R.drawable.lib_filter_arrow_up : R.drawable.lib_filter_arrow_down, 0);
    }

    /** Shows text as the title of the tab at position (for instance the choice just made). */
    public void setPositionIndicatorText(int position, String text) {
        TextView tab = (TextView) tabBar.getChildAt(position);
        if (tab != null) {
            tab.setText(text);
        }
    }
}
