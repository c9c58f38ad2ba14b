package com.welsania.libraryui.filter.util;

import android.content.Context;

public class UIUtil {

    /** dp in pixels of this screen. */
    public static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
