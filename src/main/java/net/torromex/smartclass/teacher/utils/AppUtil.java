package net.torromex.smartclass.teacher.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * The device and app facts sent in the common request header.
 */
public class AppUtil {

    public static int getVersionCode(Context context) {
        return ZZAndroidInfoUil.getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        return ZZAndroidInfoUil.getVersionName(context);
    }

    /**
     * The IMEI, or the Android id where the app may not read it.
     */
    public static String getImei(Context context) {
        String imei = ZZAndroidInfoUil.getIMEI(context);
        return TextUtils.isEmpty(imei)
                ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : imei;
    }

    public static String getDeviceName() {
        return ZZAndroidInfoUil.getDeviceName();
    }

    /**
     * The Wi-Fi MAC address ("" when there is none).
     */
    public static String getMt(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    public static String getOSVersionName() {
        return ZZAndroidInfoUil.getSystemVersion();
    }

    /**
     * The screen resolution as "width*height", e.g. "1920*1080".
     */
    public static String getRslt(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }
}
