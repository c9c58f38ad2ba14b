/*
 * Every call opens the single private preferences file named by FILE_NAME, then reads, writes or
 * removes one long under the caller's key.
 */
package net.torromex.smartclass.teacher.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Long values kept in the app's preferences by key.
 */
public class ZZSPUtil {
    private static final String FILE_NAME = "zz_app_sp_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, long value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // get right after put already sees the value.
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long get(Context context, String key, long defaultValue) {
        // defaultValue is returned when the key is absent.
        return prefs(context).getLong(key, defaultValue);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
