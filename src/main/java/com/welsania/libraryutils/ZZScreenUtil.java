package com.welsania.libraryutils;

import android.content.Context;

public class ZZScreenUtil {

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
