/*
 * Lets a hosting activity receive EditSpecialDialog's button clicks.
 */
package net.torromex.smartclass.teacher.utils;

import android.view.View;

/**
 * fragment响应button点击事件
 */

public interface IFragmentViewClick {
    void onViewClick(View view);
}
