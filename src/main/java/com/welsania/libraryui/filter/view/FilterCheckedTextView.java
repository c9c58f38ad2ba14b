/*
 * Row view of the left column in DoubleListView, styled entirely in code.
 */
package com.welsania.libraryui.filter.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.CheckedTextView;

import com.welsania.libraryui.R;
import com.welsania.libraryui.filter.util.UIUtil;

/**
 * Row of a left-hand filter list: grey, turning white with coloured text when checked.
 */
public class FilterCheckedTextView extends CheckedTextView {

    public FilterCheckedTextView(Context context) {
        super(context);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setSingleLine(true);
        // A colour state list lets the text colour follow the view's checked state.
        setTextColor(getResources().getColorStateList(R.color.lib_filter_text_color));
        setBackgroundResource(R.drawable.lib_filter_left_item_bg);
        // 15 dp on each side: at density 2.0 that is 30 px.
        int padding = UIUtil.dp(context, 15);
        setPadding(padding, padding, padding, padding);
    }
}
