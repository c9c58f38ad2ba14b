/*
 * Decides whether an image load may still start for a fragment, a context or an activity. Each
 * overload funnels into the Activity check, which refuses only when the activity is finishing or,
 * on API 17 and up, already destroyed. A null fragment, a null context, a non-Activity context and
 * a null activity all answer true.
 */
package net.torromex.smartclass.teacher.photopicker.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;

/**
 * 判断 fragment 或者 activity 是否已经被回收，是否还能加载图片
 */
public class AndroidLifecycleUtils {

    public static boolean canLoadImage(Fragment fragment) {
        if (fragment == null) {
            return true;
        }

        Activity activity = fragment.getActivity();
        return canLoadImage(activity);
    }

    public static boolean canLoadImage(Context context) {
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            return canLoadImage(activity);
        }
        return true;
    }

    public static boolean canLoadImage(Activity activity) {

        if (activity == null) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return false;
            }
        }

        if (activity.isFinishing()) {
            return false;
        }

        return true;
    }

}
