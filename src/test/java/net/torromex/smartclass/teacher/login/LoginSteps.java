package net.torromex.smartclass.teacher.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;

import org.robolectric.shadows.ShadowToast;

/** What a user does on the sign-in and scan screens, shared by the login and scan job tests. */
final class LoginSteps {
    private LoginSteps() {
    }

    /** The text of the toast shown last (the app's toasts carry their own view). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
    }

    /** Waits for a toast with this text; it then counts as seen, so the same text again needs a new toast. */
    static void expectToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(toast());
            }
        });
        ShadowToast.reset();
    }

    /** Types account and password on the login screen and taps login. */
    static void signIn(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_ed_accout)).setText(account);
        ((EditText) login.findViewById(R.id.login_ed_pwd)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
    }

    /** Taps a scan button, allows the camera, and returns the scan screen that opens (landscape on a tablet). */
    static MipcaActivityCapture openScan(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        AppFlow.answerPermissions(true);
        return TeacherApplication.isTablet()
                ? AppFlow.follow(MipcaCaptureLandscapeActivity.class, 5000)
                : AppFlow.follow(MipcaActivityCapture.class, 5000);
    }

    /** On the photo screen: picks the gallery's first photo once it shows, and taps scan. */
    static void scanFirstPhoto(final PhotoQRActivity photos) throws Exception {
        final RecyclerView grid = (RecyclerView) photos.getSupportFragmentManager().findFragmentByTag("tag").getView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_photo)).getDrawable() != null;
            }
        });
        grid.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        photos.findViewById(R.id.view_head_toolbar_right_menu).performClick();
    }

    /** Lets time pass on the main looper (its delayed steps run) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        if (!condition.call()) {
            throw new AssertionError("timed out waiting for the app");
        }
    }
}
