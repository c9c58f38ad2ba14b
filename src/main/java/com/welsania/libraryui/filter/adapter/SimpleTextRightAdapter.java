/*
 * Row adapter for SingleListView: each row is a FilterRightCheckedTextView, built once and
 * re-filled with provideText of the item on every bind.
 */
package com.welsania.libraryui.filter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welsania.libraryui.filter.view.FilterRightCheckedTextView;

import java.util.List;

/**
 * Rows of FilterRightCheckedTextView showing provideText(item); initCheckedRightTextView styles
 * each new row.
 */
public abstract class SimpleTextRightAdapter<T> extends BaseBaseAdapter<T> {

    public SimpleTextRightAdapter(List<T> list, Context context) {
        super(list, context);
    }

    public abstract String provideText(T item);

    protected abstract void initCheckedRightTextView(FilterRightCheckedTextView checkedTextView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView reuses only rows this adapter made, so the cast holds.
        FilterRightCheckedTextView textView = (FilterRightCheckedTextView) convertView;
        if (textView == null) {
            textView = new FilterRightCheckedTextView(context);
            // Styling here is applied once per new row and stays on it across reuse, so it must
            // not depend on the item.
            initCheckedRightTextView(textView);
        }
        // Text is set on every bind; a reused row would otherwise show an earlier item.
        textView.setText(provideText(getItem(position)));
        return textView;
    }
}
