/*
 * Base list adapter for one column of a two-level filter menu. Subclasses supply each row's label
 * through provideText. This class inflates and reuses row views through a holder kept in the view
 * tag, and it marks the selected row. The same class can serve either column: isRightMenuList
 * switches the row styling when a row is first inflated, and isSameLeftMenu decides whether a
 * right-column selection is shown at all.
 */
package com.welsania.libraryui.filter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsania.libraryui.R;
import com.welsania.libraryui.filter.util.UIUtil;

import java.util.List;

/**
 * 描述：两级菜单Adapter
 * @param <T> 数据类型
 */
public abstract class JYDoubleMenuAdapter<T> extends BaseBaseAdapter<T> {

    private final LayoutInflater inflater;

    /**
     * isRightMenuList is read when rows are inflated, and recycled views keep the styling they
     * were built with, so set it before the list first draws.
     */
    private boolean isRightMenuList = false;
    private boolean isSameLeftMenu = false;

    /**
     * -1 means no row is selected, because no position ever equals it.
     */
    private int selectedPosition = -1;

    public JYDoubleMenuAdapter(List<T> data, Context context, int selectedPosition) {
        super(data, context);
        this.selectedPosition = selectedPosition;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Leaves selectedPosition at -1, so no row starts selected.
     */
    public JYDoubleMenuAdapter(List<T> data, Context context) {
        super(data, context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * This setter does not call notifyDataSetChanged, so visible rows keep their old marks until
     * the next refresh, such as a setSelectedPosition call.
     */
    public void setIsSameLeftMenu(boolean isSameLeftMenu) {
        this.isSameLeftMenu = isSameLeftMenu;
    }

    /**
     * Redraws every row so that both the previous and the new selection update.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setIsRightMenuList(boolean isRightMenuList) {
        this.isRightMenuList = isRightMenuList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DoubleMenuHolder uHolder = null;
        if (convertView == null) {
            uHolder = new DoubleMenuHolder();
            convertView = inflater.inflate(R.layout.lv_item_filter_double, parent, false);
            uHolder.text = (TextView) convertView.findViewById(R.id.tv_item_filter);
            uHolder.empty = convertView.findViewById(R.id.view_empty);
            //如果显示右侧menu列表
            if (isRightMenuList) {
                // The text gets padding on top, right and bottom only, while the row container
                // gets the same amount on its left.
                int padding = UIUtil.dp(context, 15);
                uHolder.text.setBackgroundResource(R.drawable.layer_filter_white);
                uHolder.text.setEllipsize(TextUtils.TruncateAt.END);
                uHolder.text.setPadding(0, padding, padding, padding);
                uHolder.empty.setVisibility(View.VISIBLE);
                View rl = convertView.findViewById(R.id.rl_menu_item);
                rl.setPadding(padding, 0, 0, 0);
            }
            uHolder.select = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(uHolder);
        } else {
            uHolder = (DoubleMenuHolder) convertView.getTag();
        }
        // position must be within the base class's list, because get throws for an index out of
        // range.
        T item = list.get(position);
        uHolder.text.setText(provideText(item));
        // In the left column, the row at selectedPosition is highlighted. In the right column, it
        // is highlighted only when isSameLeftMenu is set. For example, selectedPosition 2 with
        // isSameLeftMenu false shows no row as selected.
        if (!isRightMenuList) {
            uHolder.text.setSelected(selectedPosition == position);
        } else {
            uHolder.text.setSelected(selectedPosition == position && isSameLeftMenu);
        }
        // The check icon follows the same rule as the right-column highlight. It is set on every
        // bind because a recycled row may still show it.
        if (isRightMenuList && isSameLeftMenu) {
            uHolder.select.setVisibility(selectedPosition == position? View.VISIBLE : View.GONE);
        } else {
            uHolder.select.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Subclasses return the label shown for an item.
     */
    public abstract String provideText(T item);

    /**
     * Caches a row's views so they are looked up only once per inflated row.
     */
    class DoubleMenuHolder {
        TextView text;
        View empty;
        ImageView select;
    }

}
