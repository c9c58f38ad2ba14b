/*
 * Holds the list and Context that SimpleTextAdapter and SimpleTextRightAdapter build their rows
 * from; subclasses supply only getView.
 */
package com.welsania.libraryui.filter.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list that may be null (no rows) until setList gives one.
 */
public abstract class BaseBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;

    public BaseBaseAdapter(List<T> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setList(List<T> list) {
        this.list = list;
        // Tells attached list views to re-read getCount and redraw, so a new list shows at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no list the count is 0, so a ListView asks getView and getItem for no row.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position serves as its id.
        return position;
    }
}
