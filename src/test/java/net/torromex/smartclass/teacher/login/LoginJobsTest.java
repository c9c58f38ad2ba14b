/*
 * Each test starts from the state set up by freshApp, launches the app through AppFlow, follows
 * screens as they open, and acts on their views by id. It then checks the results left in
 * TeacherApplication, APIServiceManage, CacheUtils and LanServer, which live in static fields
 * shared between screens. LoginSteps supplies the typing, tapping and toast waits; QrCamera and
 * Gallery supply scanned frames and stored photos. The password-reset test changes the account on
 * the server, so it ends by calling AppFlow.freshServer() whether it passes or fails.
 */
package net.torromex.smartclass.teacher.login;

import static net.torromex.smartclass.teacher.login.LoginSteps.expectToast;
import static net.torromex.smartclass.teacher.login.LoginSteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.quamenix.info.libraryapi.net.bean.UserInfoBean;

import java.time.Duration;
import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.StartUpActivity;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.main.MainFragmentActivity;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.usercenter.ChangePasswordActivity;
import net.torromex.smartclass.teacher.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import rx.observers.TestSubscriber;

/**
 * Activation, edition switch, sign-in, password reset and session expiry, from
 * the app's start against the classroom server stand-in; phone unless a test says tablet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginJobsTest {
    /**
     * The server's base URL, read anew before each test; activation texts are built from it, and
     * activating with one must store it as the school address and base + "classpc/" as API_HOST.
     */
    private String base;

    /**
     * Runs before every test, in this order: state first, then the silent ringer, so that it is
     * already set when any scan screen opens later.
     */
    @Before
    public void freshApp() throws Exception {
        AppFlow.freshState();
        QrCamera.silentDevice();
        // Read after freshState, so the URL is the one the server has for this test.
        base = AppFlow.server().baseUrl();
    }

    /** No frame code and a foreign code are refused; the activation code sets the school. */
    @Test
    public void activationQrScannedAtStartMakesItTheSchoolAndOpensLogin() throws Exception {
        Activity start = AppFlow.launch(true);
        start.findViewById(R.id.tv_activation).performClick();
        AppFlow.answerPermissions(true);
        // Opening the camera on the preview surface is what lets show() hand frames to the scan;
        // each show waits until the scan asks for a frame.
        QrCamera camera = QrCamera.on(AppFlow.follow(ActivationActivityCapture.class, 5000));
        // A blank frame and a foreign URL both come before the activation text; only the foreign
        // one is expected to raise the refusal toast checked below.
        camera.show(null);
        camera.show("https://example.org/other");
        expectToast("扫描内容有误，无法激活授课助手");
        // The schoolName part of this text is what must end up cached under
        // "teacher_school_is_loading".
        camera.show(base + "?sign=deta@info@schoolName=Lakeside Polytechnic");

        LoginActivity login = AppFlow.follow(LoginActivity.class, 8000);
        Screens.save(login.getWindow().getDecorView(), "login");
        assertEquals(base, TeacherApplication.getSchoolAddress());
        assertEquals(base + "classpc/", APIServiceManage.API_HOST);
        assertEquals("Lakeside Polytechnic", CacheUtils.getInstance().getACache().getAsString("teacher_school_is_loading"));
        assertEquals("重新激活", AppFlow.text(login, R.id.tv_activation));
    }

    /** On a tablet: school to cloud edition, then back by activating from a photo. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void switchingToTheCloudEditionAndBackByAnActivationPhoto() throws Exception {
        // With a school address already set, login opens in the school edition, whose activation
        // label reads "重新激活学校专属版".
        AppFlow.setSchoolAddress();
        AppFlow.launch(true);
        LoginActivity school = AppFlow.follow(LoginActivity.class, 8000);
        assertEquals("重新激活学校专属版", AppFlow.text(school, R.id.tv_activation));
        school.findViewById(R.id.tv_activation).performClick();
        // The startup screen's login button leads to the cloud edition, so the school address is
        // cleared and the cloud API URL is used.
        AppFlow.follow(StartUpActivity.class, 5000).findViewById(R.id.tv_login).performClick();

        LoginActivity cloud = AppFlow.follow(LoginActivity.class, 5000);
        Screens.save(cloud.getWindow().getDecorView(), "cloud");
        assertEquals("切换到学校专属版登录", AppFlow.text(cloud, R.id.tv_activation));
        assertEquals("", TeacherApplication.getSchoolAddress());
        assertEquals("http://app.example/classpcapi/", TeacherApplication.getCommonApiUrlBean().serverUrl);

        // Put in the gallery before the photo screen opens, so its query returns just this file's
        // path.
        Gallery.holds(QrCamera.photo(base + "?sign=deta@info@schoolName=Lakeside Polytechnic"));
        cloud.findViewById(R.id.tv_activation).performClick();
        AppFlow.follow(StartUpActivity.class, 5000).findViewById(R.id.tv_activation).performClick();
        AppFlow.answerPermissions(true);
        // The xlarge-land qualifier makes the app a tablet, so the landscape activation scanner
        // opens rather than the portrait one.
        Activity scan = AppFlow.follow(ActivationCaptureLandscapeActivity.class, 5000);
        scan.findViewById(R.id.ib_goto_gallery).performClick();
        LoginSteps.scanFirstPhoto(AppFlow.follow(PhotoQRActivity.class, 5000));

        LoginActivity again = AppFlow.follow(LoginActivity.class, 8000);
        // Activating from a photo also finishes the scan screen underneath it.
        assertTrue(scan.isFinishing());
        assertEquals("重新激活", AppFlow.text(again, R.id.tv_activation));
        assertEquals(base, TeacherApplication.getSchoolAddress());
        assertEquals(base + "classpc/", APIServiceManage.API_HOST);
        assertEquals(base + "classpcapi/", TeacherApplication.getCommonApiUrlBean().serverUrl);
    }

    /** Back on the startup screen before its wait ends leaves the app: no screen opens after it. */
    @Test
    public void backDuringTheStartupWaitOpensNoScreenLater() throws Exception {
        AppFlow.setSchoolAddress();
        Activity start = AppFlow.launch(true);
        // The back key is sent straight to onKeyDown while the startup wait is still running.
        start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppFlow.idle();
        assertTrue(start.isDestroyed());
        Thread.sleep(4000); // the wait is counted in wall-clock time
        // Wall-clock time has passed, and this also moves the main looper 4 s forward, so any
        // posted delayed step runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Drains every activity start recorded for the app; any screen opened after back would
        // fail here, with its intent as the message.
        for (Intent next; (next = shadowOf(AppFlow.app()).getNextStartedActivity()) != null; ) {
            assertNull(next.toString(), next.getComponent()); // the system's permission dialog alone
        }
    }

    /** An email account signs in; the session is cached and the classroom box joined. */
    @Test
    public void emailSignInCachesTheSessionJoinsTheBoxAndOpensTheMainScreen() throws Exception {
        AppFlow.setSchoolAddress();
        AppFlow.launch(true);
        // The account is given as an email address, not a phone number.
        signIn(AppFlow.follow(LoginActivity.class, 8000), "wanglin@lakeside.example", "secret1");
        Activity main = AppFlow.follow(MainFragmentActivity.class, 10000);

        UserInfoBean user = TeacherApplication.getUserInfoBean();
        assertEquals("Wang Lin", user.getName());
        assertEquals(user.getToken(), TeacherApplication.getLoginToken());
        assertEquals("2", CacheUtils.getInstance().getACache().getAsString("constant_teacher_login_type_abcdef1234g"));
        assertEquals("teacher_local", CacheUtils.getInstance().getACache().getAsString("common_teacher_login_type"));
        // The box info and the socket arrive after the main screen opens, so both are polled for
        // up to 8000 ms.
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TeacherApplication.getBoxInfoBean() != null && LanServer.getInstance().isSocketConnect();
            }
        }, 8000);
        assertEquals("B-301", TeacherApplication.getBoxInfoBean().boxId);
        assertEquals(AppFlow.server().socketUrl() + "/socket", LanServer.SOCKET_URL);
        Screens.save(main.getWindow().getDecorView(), "main");
    }

    /** An empty password never leaves the screen; the third wrong one (403) brings the reset hint. */
    @Test
    public void emptyPasswordIsRefusedAndTheThirdWrongOneBringsTheResetHint() throws Exception {
        // The empty password is refused on the device; the three wrong ones reach the server.
        AppFlow.setSchoolAddress();
        AppFlow.launch(true);
        LoginActivity login = AppFlow.follow(LoginActivity.class, 8000);
        signIn(login, "13800000501", "");
        expectToast("请输入密码");
        // expectToast clears the toast it saw, so the second identical server message must come
        // from a new toast.
        signIn(login, "13800000501", "secret2");
        expectToast("Wrong account or password");
        signIn(login, "13800000501", "secret2");
        expectToast("Wrong account or password");
        signIn(login, "13800000501", "secret2");
        expectToast("帐号或密码错误！右下角连续点击3次重设密码");
        // After three failures the login screen stays open and no user is stored.
        assertFalse(login.isFinishing());
        assertNull(TeacherApplication.getUserInfoBean());
    }

    /** Three quick taps open the reset; wrong details, then the right ones and a new password. */
    @Test
    public void passwordResetInTwoStepsSetsTheNewPassword() throws Exception {
        // The new password stays on the server, so the finally block restores the server for later
        // tests even if an assertion fails.
        try {
            AppFlow.setSchoolAddress();
            AppFlow.launch(true);
            LoginActivity login = AppFlow.follow(LoginActivity.class, 8000);
            // The three taps happen with no time passing between them, which counts as quick
            // enough to open the reset.
            for (int i = 0; i < 3; i++) {
                login.findViewById(R.id.tv_reset_password).performClick();
            }
            final PasswordResetActivity reset = AppFlow.follow(PasswordResetActivity.class, 5000);
            type(reset, R.id.et_user_id, "13800000502");
            type(reset, R.id.et_user_name, "Zhao Qing");
            type(reset, R.id.et_user_student_id, "T0502");
            type(reset, R.id.et_user_card_number, "110101197905060099");
            reset.findViewById(R.id.tv_check_user).performClick();
            // The first card number does not match the other details, so the check fails; only the
            // card number is changed before the second check.
            expectToast("The details do not match an account");
            type(reset, R.id.et_user_card_number, "110101197905060022");
            reset.findViewById(R.id.tv_check_user).performClick();
            // The second step, choosing a new password, appears only once ll_change_password
            // becomes visible.
            LoginSteps.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return reset.findViewById(R.id.ll_change_password).getVisibility() == View.VISIBLE;
                }
            });
            Screens.save(reset.getWindow().getDecorView(), "new-password");
            type(reset, R.id.et_new_pw, "new-pw-2");
            type(reset, R.id.et_new_pw_check, "new-pw-2");
            reset.findViewById(R.id.tv_pw_save_and_login).performClick();
            expectToast("已完成密码重设，请使用新密码登录");
            // Saving finishes the reset screen; the same login screen is then used again.
            assertTrue(reset.isFinishing());

            // The old password is now refused, and the new one opens the main screen.
            signIn(login, "13800000502", "secret1");
            expectToast("Wrong account or password");
            signIn(login, "13800000502", "new-pw-2");
            AppFlow.follow(MainFragmentActivity.class, 10000);
        } finally {
            AppFlow.freshServer();
        }
    }

    /**
     * Signed in and in the box's room, the same account signs in on another device; the next
     * call (409) forces a new sign-in and closes the class socket, whose next connect would read the
     * missing user; the new sign-in joins the room anew.
     */
    @Test
    public void aSignInElsewhereEndsTheSessionAndTheNextCallForcesReLogin() throws Exception {
        Activity main = AppFlow.loginFromStart("13800000501");
        inTheBoxRoom();
        final LanServer room = LanServer.getInstance();
        main.findViewById(R.id.nav_item_user_center).performClick();
        AppFlow.idle();
        main.findViewById(R.id.fragment_password).performClick();
        ChangePasswordActivity change = AppFlow.follow(ChangePasswordActivity.class, 5000);

        // Signs the same account in through the API directly, outside the screens, as a second
        // device would; the wait ends on either a value or an error.
        final TestSubscriber<UserInfoBean> elsewhere = new TestSubscriber<>();
        APIServiceManage.getInstance().login("13800000501", "secret1", "").subscribe(elsewhere);
        LoginSteps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !elsewhere.getOnNextEvents().isEmpty() || !elsewhere.getOnErrorEvents().isEmpty();
            }
        });
        elsewhere.assertNoErrors();

        type(change, R.id.et_last_pw, "secret1");
        type(change, R.id.et_new_pw, "secret3");
        type(change, R.id.et_new_pw_check, "secret3");
        // Saving the password is the next call of the old session, the one expected to fail with
        // 409.
        change.findViewById(R.id.tv_pw_save).performClick();
        LoginActivity login = AppFlow.follow(LoginActivity.class, 8000);
        Screens.save(login.getWindow().getDecorView(), "login-again");
        // Reads the latest toast directly rather than waiting for it, since it was shown before
        // the login screen was followed.
        assertEquals("登录已失效，请重新登录", LoginSteps.toast());
        assertTrue(main.isFinishing());
        assertNull(TeacherApplication.getUserInfoBean());
        // the old class socket is closed, so no reconnect of it joins the room without a user
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !room.isSocketConnect();
            }
        }, 3000);

        // Emptied so that inTheBoxRoom waits for a screen list sent after the new join, not for
        // the old one.
        LanServer.mScreenInfoList.clear();
        signIn(login, "13800000501", "secret1");
        AppFlow.follow(MainFragmentActivity.class, 10000);
        inTheBoxRoom();
        // The new sign-in must have created a new LanServer rather than reusing the closed one.
        assertNotSame(room, LanServer.getInstance());
    }

    /** The main screen joins the box's room 200 ms after its socket connects: the room's screen list arrives. */
    private static void inTheBoxRoom() throws Exception {
        // Each poll moves the main looper 100 ms forward, so the 200 ms join delay passes within a
        // few polls.
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return !LanServer.mScreenInfoList.isEmpty();
            }
        }, 8000);
    }

    /**
     * Sets the text directly, with no key events, the same way signIn fills the login fields.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }
}
