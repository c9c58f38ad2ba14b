package net.torromex.smartclass.teacher.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;

import net.torromex.smartclass.teacher.common.dialog.CompetitiveDialog;
import net.torromex.smartclass.teacher.entity.CompetitiveInfo;

public class Utils {

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Opens the rush-answer dialog under tag. A dialog already open takes the new round from its
     * own "event_competitive_start" handler, so no second one is added.
     */
    public static void showCompetitiveDialog(FragmentManager manager, String tag, CompetitiveInfo competitiveInfo) {
        if (manager.findFragmentByTag(tag) == null) {
            new CompetitiveDialog().show(manager, tag, competitiveInfo);
        }
    }

    /**
     * The part of str after the last separator (before it when before is true); str itself when
     * it has no separator.
     */
    public static String getStringFromString(String str, boolean before, String separator) {
        int index = str == null ? -1 : str.lastIndexOf(separator);
        if (index < 0) {
            return str;
        }
        return before ? str.substring(0, index) : str.substring(index + separator.length());
    }

    public static void throwableError(Throwable e, Context context) {
        NetUtil.throwableError(e, context);
    }

    /**
     * A score as short text: "85.0" gives "85", "85.50" gives "85.5"; text that is no number
     * stays as it is.
     */
    public static String getFloatString(String value) {
        try {
            return new java.math.BigDecimal(value.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    public static int dip2px(Context context, float dp) {
        return ScreenUtil.dip2px(context, dp);
    }

    /**
     * Whether the app may draw over other apps (granted at install before Android 6).
     */
    public static boolean checkFloatPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean isEvenNumber(int number) {
        return number % 2 == 0;
    }
}
