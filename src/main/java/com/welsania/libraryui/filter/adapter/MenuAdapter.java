/*
 * Contract for a menu: the number of entries, a title and a bottom margin for each position, and a
 * view for a position, given the FrameLayout that will contain it.
 */
package com.welsania.libraryui.filter.adapter;

import android.view.View;
import android.widget.FrameLayout;

/**
 * 描述：菜单Adapter
 */
public interface MenuAdapter {

    public int getMenuCount();

    public String getMenuTitle(int position);

    public int getBottomMargin(int position);

    public View getView(int position, FrameLayout parentContainer);
}
