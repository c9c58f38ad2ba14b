/*
 * Exercises the update check against the test server. From the launcher, a newer version is
 * offered, downloaded under a progress dialog and handed to an install intent through the app's
 * file provider. A refused forced update finishes the start screen without going further. A
 * declined offer continues to the main screen, where About reports the app as current once the
 * installed version code is raised. Before each test the server is reset, one sign-in is done and
 * the started-activity queue is drained, so only intents from the test itself are seen.
 */
package net.torromex.smartclass.teacher.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.main.MainFragmentActivity;
import net.torromex.smartclass.teacher.usercenter.AboutInfoActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The version check at the start and in the user center, and the APK's download and hand-over. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VersionUpdateJobsTest {

    /** Signed in once (which marks the first start done), the app is started again from the launcher. */
    @Before
    public void signInOnce() throws Exception {
        AppFlow.freshServer();
        AppFlow.loginFromStart("13800000501");
        // Pops queued started activities until none remain; the body is empty because only the
        // draining matters.
        while (shadowOf(AppFlow.app()).getNextStartedActivity() != null) {
            // the main screen's own questions are not part of these jobs
        }
    }

    /**
     * Overwrites the versionCode in Robolectric's package info for this app, so later version
     * checks compare against the given number rather than the build's.
     */
    private static void installedVersion(int versionCode) throws Exception {
        shadowOf(AppFlow.app().getPackageManager())
                .getInternalMutablePackageInfo(AppFlow.app().getPackageName()).versionCode = versionCode;
    }

    private static Dialog offer() throws Exception {
        // Polls until the latest dialog is showing and has a confirm button, which picks out the
        // update offer, then returns that dialog.
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.btn_dialog_sure) != null;
            }
        }, 8000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionAtTheStartIsDownloadedAndHandedToTheInstaller() throws Exception {
        Activity start = AppFlow.launch(true);
        Dialog offer = offer();
        Screens.save(offer.getWindow().getDecorView(), "update-offer");
        // The offer's visible texts in order: the title with the version, the release notes, then
        // the two buttons.
        assertEquals("[AppCompatTextView: 版本更新: V2.0.0, AppCompatTextView: Question bank pushes and faster roll call., "
                + "AppCompatTextView: 稍后再说, AppCompatTextView: 立即下载]", Screens.visibleTexts(offer.getWindow().getDecorView()).toString());

        offer.findViewById(R.id.btn_dialog_sure).performClick();
        // Clicking download brings up the progress dialog, which is now the latest one recorded.
        final Dialog progress = ShadowDialog.getLatestDialog();
        // A one-element array, so the anonymous Callable can store the install intent it finds.
        final Intent[] install = new Intent[1];
        // Each poll takes the next started intent and keeps it if its action is ACTION_VIEW. The
        // wait ends only once that intent was seen and the progress dialog has closed.
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(AppFlow.app()).getNextStartedActivity();
                if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                    install[0] = next;
                }
                return install[0] != null && !progress.isShowing();
            }
        }, 8000);
        ProgressBar bar = (ProgressBar) progress.findViewById(R.id.download_proBar);
        // Equal max and progress show the download ran to its end.
        assertEquals(22, bar.getMax());
        assertEquals(22, bar.getProgress());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("net.torromex.smartclass.teacher.fileprovider", install[0].getData().getAuthority());
        // The installer must be granted read access to the content URI.
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("smartclassTeacher.apk", install[0].getData().getLastPathSegment());
        byte[] apk = Files.readAllBytes(new File(ZZFileSdkUtil.getDiskCacheDir(start), "smartclassTeacher.apk").toPath());
        // The saved file begins with the two bytes PK, the zip signature every APK carries.
        assertEquals("PK", new String(apk, 0, 2, "US-ASCII"));
    }

    @Test
    public void aForcedUpdateRefusedEndsTheApp() throws Exception {
        // With version code 0, this test expects the offer to be forced, so its cancel button
        // reads as close-and-exit.
        installedVersion(0);
        Activity start = AppFlow.launch(true);
        Dialog offer = offer();
        assertTrue(Screens.visibleTexts(offer.getWindow().getDecorView()).contains("AppCompatTextView: 关闭退出"));
        offer.findViewById(R.id.btn_dialog_cancel).performClick();
        AppFlow.idle();
        assertTrue(start.isFinishing());
        // Waits past any delayed start; after 3.5 s and an idle, no activity has been started, so
        // the app goes nowhere after the refusal.
        Thread.sleep(3500);
        AppFlow.idle();
        assertNull(shadowOf(AppFlow.app()).getNextStartedActivity());
    }

    @Test
    public void aDeclinedOfferGoesOnAndTheUpdatedAppIsCurrentInAbout() throws Exception {
        AppFlow.launch(true);
        offer().findViewById(R.id.btn_dialog_cancel).performClick();
        // Declining an offer that is not forced continues to the main screen.
        MainFragmentActivity main = AppFlow.follow(MainFragmentActivity.class, 8000);

        // Raised to 2 after the start-up check, so the check run from About finds nothing newer.
        installedVersion(2);
        main.findViewById(R.id.nav_item_user_center).performClick();
        AppFlow.idle();
        main.findViewById(R.id.fragment_about).performClick();
        AboutInfoActivity about = AppFlow.follow(AboutInfoActivity.class, 3000);
        about.findViewById(R.id.tv_check_version).performClick();
        // Done once the app's custom toast view shows the up-to-date message in its toast_message
        // text.
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Toast toast = ShadowToast.getLatestToast();
                return toast != null && "当前已是最新版本".equals(((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString());
            }
        }, 8000);
        Screens.save(about.getWindow().getDecorView(), "about-current");
    }
}
