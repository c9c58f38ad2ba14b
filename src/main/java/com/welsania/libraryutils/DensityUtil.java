/*
 * Converts dp to pixels by density, unrounded: 10 dp at 2.0 gives 20.0.
 */
package com.welsania.libraryutils;

import android.content.Context;

public class DensityUtil {

    public static float dpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
