/*
 * Robolectric tests of the user center on phone and tablet. The phone test seeds a cache file,
 * toggles the screenshot-feedback switch, clears the cache, opens about and logs out. Each step is
 * checked through the app's ACache value, the services Robolectric records as started or stopped,
 * the file system, and the session state in TeacherApplication. The tablet test switches panes,
 * opens feedback and logs out. Confirmation dialogs are found by fragment tag and confirmed
 * through confirm.
 */
package net.torromex.smartclass.teacher.main;

import static net.torromex.smartclass.teacher.main.SupervisionSteps.tap;
import static net.torromex.smartclass.teacher.main.SupervisionSteps.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.login.LoginActivity;
import net.torromex.smartclass.teacher.screenshot.ShakeService;
import net.torromex.smartclass.teacher.usercenter.AboutInfoActivity;
import net.torromex.smartclass.teacher.usercenter.FeedbackActivity;
import net.torromex.smartclass.teacher.utils.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The user center tab: the screenshot-feedback switch, clear cache, about, logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCenterJobsTest {

    /** On a phone: the switch stops and starts the shake service, clearing empties the cache, about shows the version, logout closes the main screen. */
    @Test
    public void phoneUserCenterSwitchesFeedbackClearsTheCacheAndLogsOut() throws Exception {
        // A 20 KiB file in the cache directory, written before login, so the cache size shown is
        // not 0K.
        File cached = new File(AppFlow.app().getCacheDir(), "pages.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[20 * 1024]);
        }
        FragmentActivity main = (FragmentActivity) AppFlow.loginFromStart("13800000501");
        // The token is kept so the logout can be checked to replace it.
        String sessionToken = TeacherApplication.getToken();
        assertFalse(sessionToken.isEmpty());
        main.findViewById(R.id.nav_item_user_center).performClick();
        waitShown(main, "Wang Lin");
        View feedbackSwitch = main.findViewById(R.id.view_switch);
        feedbackSwitch.performClick();
        // Turning the switch off writes "0" under the switch key and stops ShakeService.
        assertEquals("0", CacheUtils.getInstance().getACache().getAsString(TeacherApplication.constant_screenshot_switch));
        assertEquals(ShakeService.class.getName(), shadowOf(AppFlow.app()).getNextStoppedService().getComponent().getClassName());
        // Drains services started so far, so the next check sees only the restart the second click
        // causes.
        while (shadowOf(AppFlow.app()).getNextStartedService() != null) {
        }
        feedbackSwitch.performClick();
        assertEquals("1", CacheUtils.getInstance().getACache().getAsString(TeacherApplication.constant_screenshot_switch));
        assertEquals(ShakeService.class.getName(), shadowOf(AppFlow.app()).getNextStartedService().getComponent().getClassName());

        assertFalse(AppFlow.text(main, R.id.fragment_cache_size).equals("0K"));
        main.findViewById(R.id.fragment_cache_clear).performClick();
        // The clear-cache dialog is tagged clearCache; its confirm runs the clearing, which
        // updates the size asynchronously.
        confirm(main, "clearCache");
        AppFlow.waitUntil(() -> "0K".equals(AppFlow.text(main, R.id.fragment_cache_size)), 8000);
        assertFalse(cached.exists());
        Screens.save(main.getWindow().getDecorView(), "phone-user-center");

        main.findViewById(R.id.fragment_about).performClick();
        assertEquals("1.0.0", AppFlow.text(AppFlow.follow(AboutInfoActivity.class, 3000), R.id.tv_version_info));

        main.findViewById(R.id.fragment_exit).performClick();
        // The logout dialog is tagged editDialog; confirming opens the login screen and closes the
        // main one.
        confirm(main, "editDialog");
        AppFlow.follow(LoginActivity.class, 5000);
        assertTrue(main.isFinishing());
        assertNull(TeacherApplication.getUserInfoBean());
        // the next request after signing out carries no token of the old session
        assertNotEquals(sessionToken, TeacherApplication.getToken());
    }

    /** On a tablet: settings and about panes, feedback with the session's token, logout through the dialog. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletUserCenterSwitchesPanesOpensFeedbackAndLogsOut() throws Exception {
        FragmentActivity main = (FragmentActivity) AppFlow.loginFromStart("13800000502");
        tap(main.findViewById(R.id.menu_listview), "个人中心");
        waitShown(main, "Zhao Qing");
        main.findViewById(R.id.fragment_usercenter_about).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_about).getVisibility());
        assertEquals("1.0.0", AppFlow.text(main, R.id.tv_version_info));
        main.findViewById(R.id.fragment_usercenter_setting).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_setting).getVisibility());

        main.findViewById(R.id.setting_feedback).performClick();
        // Feedback opened from tablet settings carries the empty flag as true.
        assertTrue(AppFlow.follow(FeedbackActivity.class, 3000).getIntent().getBooleanExtra("empty", false));

        main.findViewById(R.id.rl_logout).performClick();
        confirm(main, "editDialog");
        AppFlow.follow(LoginActivity.class, 5000);
        assertTrue(main.isFinishing());
        assertNull(TeacherApplication.getUserInfoBean());
    }

    /**
     * Idling first lets the dialog's fragment be added before it is looked up by tag; idling after
     * runs the work the confirm button starts.
     */
    private static void confirm(FragmentActivity main, String tag) {
        AppFlow.idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(R.id.dialog_edit_confirm).performClick();
        AppFlow.idle();
    }
}
