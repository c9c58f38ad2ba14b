/*
 * Row adapter for the left-hand lists of DoubleListView: each row is a FilterCheckedTextView whose
 * text comes from provideText.
 */
package com.welsania.libraryui.filter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welsania.libraryui.filter.view.FilterCheckedTextView;

import java.util.List;

/**
 * Rows of FilterCheckedTextView showing provideText(item); initCheckedTextView styles each new row.
 */
public abstract class SimpleTextAdapter<T> extends BaseBaseAdapter<T> {

    public SimpleTextAdapter(List<T> list, Context context) {
        super(list, context);
    }

    public abstract String provideText(T item);

    protected abstract void initCheckedTextView(FilterCheckedTextView checkedTextView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row here is one this adapter made, so the cast holds.
        FilterCheckedTextView textView = (FilterCheckedTextView) convertView;
        if (textView == null) {
            textView = new FilterCheckedTextView(context);
            // Runs once per new row, not on reuse, so it suits styling that does not depend on the
            // item.
            initCheckedTextView(textView);
        }
        // Set on every bind, so a reused row never keeps an earlier item's text.
        textView.setText(provideText(getItem(position)));
        return textView;
    }
}
