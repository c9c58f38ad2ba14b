/*
 * Registers a plain Activity and a ListActivity with the shared ActivityManager and checks that
 * keeping ListActivity finishes only the plain one.
 */
package net.torromex.smartclass.teacher.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Logout and an expired login close every screen but the one kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivityManagerTest {

    @Test
    public void everyScreenButTheKeptKindIsFinished() {
        Activity main = Robolectric.buildActivity(Activity.class).create().get();
        Activity kept = Robolectric.buildActivity(ListActivity.class).create().get();
        ActivityManager.getInstance().addActivity(main);
        ActivityManager.getInstance().addActivity(kept);

        // main is an Activity but not a ListActivity, so only it falls outside the kept class and
        // gets finished.
        ActivityManager.getInstance().removeAllActivityExceptOne(ListActivity.class);

        assertTrue(main.isFinishing());
        assertFalse(kept.isFinishing());
    }
}
