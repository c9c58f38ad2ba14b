/*
 * Each device or app query is passed straight through to the library class of the same name, and
 * the result is returned as it comes. getSystemModel is the only one answered here, from
 * Build.MODEL. Nothing is cached or changed.
 */
package net.torromex.smartclass.teacher.utils;

import android.content.Context;
import android.os.Build;

/**
 * The app's copy of the library's device facts, plus the system model.
 */
public class ZZAndroidInfoUil {

    public static String getVersionName(Context context) {
        return com.welsania.libraryutils.ZZAndroidInfoUil.getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        return com.welsania.libraryutils.ZZAndroidInfoUil.getVersionCode(context);
    }

    public static String getSystemVersion() {
        return com.welsania.libraryutils.ZZAndroidInfoUil.getSystemVersion();
    }

    public static String getDeviceName() {
        return com.welsania.libraryutils.ZZAndroidInfoUil.getDeviceName();
    }

    public static String getIMEI(Context context) {
        return com.welsania.libraryutils.ZZAndroidInfoUil.getIMEI(context);
    }

    /**
     * Build.MODEL is fixed for the running build, so every call returns the same text.
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }
}
