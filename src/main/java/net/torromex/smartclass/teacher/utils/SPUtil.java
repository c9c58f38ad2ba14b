package net.torromex.smartclass.teacher.utils;

import android.content.SharedPreferences;

import net.torromex.smartclass.teacher.TeacherApplication;

/**
 * The class session's values (token, group, record flag, server url) in the app's preferences.
 */
public class SPUtil {
    private static SPUtil instance;
    private final SharedPreferences mPreferences;

    private SPUtil() {
        mPreferences = TeacherApplication.getTeacherApplication().getSharedPreferences("sp_data", 0);
    }

    public static synchronized SPUtil getInstance() {
        if (instance == null) {
            instance = new SPUtil();
        }
        return instance;
    }

    public void put(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
