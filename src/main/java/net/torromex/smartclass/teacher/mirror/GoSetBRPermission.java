package net.torromex.smartclass.teacher.mirror;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the system page where the user lets this app run in the background, so mirroring is not
 * cut off when the app leaves the screen.
 */
public class GoSetBRPermission {

    private Activity mActivity;

    public GoSetBRPermission(Activity activity) {
        mActivity = activity;
    }

    /**
     * The battery optimisation list where there is one (Android 6+), else the app's details page.
     */
    public void goSetBR() {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        }
        if (intent == null || intent.resolveActivity(mActivity.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + mActivity.getPackageName()));
        }
        mActivity.startActivity(intent);
    }
}
