package com.welsania.libraryui.filter.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.CheckedTextView;

import com.welsania.libraryui.R;
import com.welsania.libraryui.filter.util.UIUtil;

/**
 * Row of a single filter list: white, with coloured text and a mark on the right when checked.
 */
public class FilterRightCheckedTextView extends CheckedTextView {

    public FilterRightCheckedTextView(Context context) {
        super(context);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setSingleLine(true);
        setTextColor(getResources().getColorStateList(R.color.lib_filter_text_color));
        setBackgroundResource(R.drawable.layer_filter_white);
        setCheckMarkDrawable(R.drawable.lib_filter_check_mark);
        int padding = UIUtil.dp(context, 15);
        setPadding(padding, padding, padding, padding);
    }
}
