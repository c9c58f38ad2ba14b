package net.torromex.smartclass.teacher.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens. The base screens add themselves when created; removing one also
 * finishes it, so the back actions close a screen through here.
 */
public class ActivityManager {
    private static ActivityManager instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
        // From onDestroy (also when rotating) the activity is already going, and finishing it
        // then would close the recreated one.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    /**
     * Finishes every screen that is not of the class kept.
     */
    public void removeAllActivityExceptOne(Class<?> keep) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() != keep) {
                removeActivity(activity);
            }
        }
    }
}
