/*
 * Tells whether the device runs MIUI by reading one system property through reflection on
 * android.os.SystemProperties.
 */
package net.torromex.smartclass.teacher.acp;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class MiuiOs {

    /**
     * True on Xiaomi's MIUI, which sets the system property ro.miui.ui.version.name.
     */
    public static boolean isMIUI() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return !TextUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.name"));
        } catch (Exception e) {
            // A failed lookup or call, or a result that is not a String, counts as not MIUI.
            return false;
        }
    }
}
