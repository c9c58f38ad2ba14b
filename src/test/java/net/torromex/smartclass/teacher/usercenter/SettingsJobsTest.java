/*
 * Drives the settings screens end to end under Robolectric. Each test seeds a 20 KB file in the
 * app cache, then reaches settings through the scan-login home that opens after the session
 * expires during a feedback submit. It then checks the screenshot switch, cache clearing, the
 * version text and the feedback link. On a phone, SettingActivity shows every row at once. On a
 * tablet (xlarge-land qualifiers), SettingLandscapeActivity swaps panes by tab, so each check
 * clicks its tab first. cachedPage must run before settings opens so the size shown starts above
 * zero, and sure confirms the dialog that clearing raises.
 */
package net.torromex.smartclass.teacher.usercenter;

import static net.torromex.smartclass.teacher.main.SupervisionSteps.tap;
import static net.torromex.smartclass.teacher.main.SupervisionSteps.toast;
import static net.torromex.smartclass.teacher.main.SupervisionSteps.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.login.LoginScanActivity;
import net.torromex.smartclass.teacher.utils.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The settings of the scan-login home (phone and tablet) and the about screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

    /** On a phone: the switch, clearing the cache, about with the version, feedback with the session kept. */
    @Test
    public void phoneSettingsSwitchClearAboutAndFeedback() throws Exception {
        // Seeded before the settings screen opens, so the size label starts above 0K. The file is
        // kept so the test can later check that clearing deleted it.
        File cached = cachedPage();
        Activity settings = settingsFromTheScanHome();
        SettingActivity phone = (SettingActivity) settings;
        assertEquals("检查更新 （当前版本：1.0.0）", AppFlow.text(phone, R.id.version_tv));
        assertFalse(AppFlow.text(phone, R.id.tv_cache).equals("0K"));
        // One click on the phone flips the screenshot switch off, which is stored as the string
        // "0" in the app's ACache under the shared switch key.
        phone.findViewById(R.id.view_switch).performClick();
        assertEquals("0", CacheUtils.getInstance().getACache().getAsString(TeacherApplication.constant_screenshot_switch));

        // Clearing first raises a confirm dialog, and nothing is removed until sure() presses its
        // button. Only after that does the label read 0K and the seeded file disappear.
        phone.findViewById(R.id.setting_clean).performClick();
        sure();
        assertEquals("0K", AppFlow.text(phone, R.id.tv_cache));
        assertFalse(cached.exists());
        // Captured after clearing, so the saved image shows the 0K state.
        Screens.save(phone.getWindow().getDecorView(), "settings");

        phone.findViewById(R.id.setting_about).performClick();
        assertEquals("v1.0.0", AppFlow.text(AppFlow.follow(AboutActivity.class, 3000), R.id.about_appversion));
        // The feedback screen reached from settings after the forced logout must carry the "empty"
        // extra set to true.
        phone.findViewById(R.id.setting_feedback).performClick();
        assertTrue(AppFlow.follow(FeedbackActivity.class, 3000).getIntent().getBooleanExtra("empty", false));
    }

    /** On a tablet: the three panes; turning the switch on hints at connecting first; clearing the cache; the feedback row. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletSettingsPanesSwitchAndClear() throws Exception {
        cachedPage();
        SettingLandscapeActivity tablet = (SettingLandscapeActivity) settingsFromTheScanHome();
        // Tablet panes are chosen by tab, so the feedback tab is selected before the switch in it
        // is clicked.
        tablet.findViewById(R.id.tv_tab_feedback).performClick();
        // Clicked twice, ending with the stored value at "1". Turning it on without a classroom
        // connection raises the hint toast that toast() reads below.
        tablet.findViewById(R.id.view_switch).performClick();
        tablet.findViewById(R.id.view_switch).performClick();
        assertEquals("1", CacheUtils.getInstance().getACache().getAsString(TeacherApplication.constant_screenshot_switch));
        assertEquals("请先打开课堂授课PC版进入课堂，扫码进行连接后使用", toast());

        // The clear tab makes layout_clear visible. The button label embeds the current size,
        // which must differ from the 0K text before clearing.
        tablet.findViewById(R.id.tv_tab_clear).performClick();
        assertEquals(View.VISIBLE, tablet.findViewById(R.id.layout_clear).getVisibility());
        assertFalse(AppFlow.text(tablet, R.id.btn_clear).equals("清除缓存0K"));
        tablet.findViewById(R.id.btn_clear).performClick();
        sure();
        assertEquals("清除缓存0K", AppFlow.text(tablet, R.id.btn_clear));

        // Switching to the about tab hides the clear pane again, so tab panes replace one another
        // rather than stacking.
        tablet.findViewById(R.id.tv_tab_about).performClick();
        assertEquals(View.GONE, tablet.findViewById(R.id.layout_clear).getVisibility());
        assertEquals("v1.0.0", AppFlow.text(tablet, R.id.tv_app_version));
        AppFlow.idle();
        Screens.save(tablet.getWindow().getDecorView(), "settings-tablet");

        tablet.findViewById(R.id.tv_tab_feedback).performClick();
        tablet.findViewById(R.id.setting_feedback).performClick();
        assertTrue(AppFlow.follow(FeedbackActivity.class, 3000).getIntent().getBooleanExtra("empty", false));
    }

    /** A 20 KB page in the app's cache. */
    private static File cachedPage() throws Exception {
        // Writes 20 * 1024 = 20480 zero bytes to getCacheDir()/pages.bin. The try-with-resources
        // closes the stream, so the full size is on disk before any screen measures the cache.
        File cached = new File(AppFlow.app().getCacheDir(), "pages.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[20 * 1024]);
        }
        return cached;
    }

    /** From the start: the session expires during a feedback (401), the scan-login home opens, then its settings. */
    private static Activity settingsFromTheScanHome() throws Exception {
        // Signs in with a fixed account. The branch below then reaches the feedback screen through
        // each form factor's navigation: the side menu list on tablets, the bottom nav item on
        // phones.
        Activity main = AppFlow.loginFromStart("13800000501");
        if (TeacherApplication.isTablet()) {
            tap(main.findViewById(R.id.menu_listview), "个人中心");
            main.findViewById(R.id.setting_feedback).performClick();
        } else {
            main.findViewById(R.id.nav_item_user_center).performClick();
            // Waits until the user center shows the signed-in user's name before clicking its
            // feedback row.
            waitShown(main, "Wang Lin");
            main.findViewById(R.id.fragment_feedback).performClick();
        }
        FeedbackActivity feedback = AppFlow.follow(FeedbackActivity.class, 3000);
        ((EditText) feedback.findViewById(R.id.savenotes_edittext)).setText("The class list is empty today.");
        // A session length of 0 makes the submit below meet an expired session, which the class
        // comment ties to the 401 that sends the app to the scan-login home.
        System.setProperty("classroom.sessionMinutes", "0");
        try {
            feedback.findViewById(R.id.submit).performClick();
            LoginScanActivity home = AppFlow.follow(LoginScanActivity.class, 8000);
            home.findViewById(R.id.setting_btn).performClick();
        } finally {
            // Cleared in finally, so a failed wait cannot leave the zero-minute session in place
            // for later tests in the same JVM.
            System.clearProperty("classroom.sessionMinutes");
        }
        // The settings class to wait for depends on the form factor, matching the casts made by
        // the two tests.
        return TeacherApplication.isTablet() ? AppFlow.follow(SettingLandscapeActivity.class, 3000)
                : AppFlow.follow(SettingActivity.class, 3000);
    }

    /**
     * Presses the confirm button of the dialog Robolectric recorded last, then idles so the clear
     * runs and the size labels refresh. It throws a NullPointerException if no dialog was shown.
     */
    private static void sure() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_sure).performClick();
        AppFlow.idle();
    }
}
