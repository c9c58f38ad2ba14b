/*
 * Robolectric tests that sign a teacher in and feed decoded QR text into the scan screen through
 * QrCamera. Each test then follows the activity the app starts and checks its intent extras, the
 * static LanServer and APIServiceManage fields, the test server's tables and the toasts shown. The
 * setup reads the server's base URL once per test. Classroom codes put that URL in their ip
 * parameter, so the app entering a class talks to the same server. The one test that changes
 * process-wide state undoes it in a finally block.
 */
package net.torromex.smartclass.teacher.login;

import static net.torromex.smartclass.teacher.login.LoginSteps.expectToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.classcontrol.main.ClassMainActivity;
import net.torromex.smartclass.teacher.common.view.DebugFloatingView;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.usercenter.FeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The QR codes a signed-in teacher scans: a PC's sign-in code, a classroom's code by
 * camera or from a gallery photo, and the scan-login home an expired session leads to; phone
 * unless a test says tablet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanJobsTest {
    /**
     * Base URL of the test server, read before each test; every classroom code below embeds it as
     * its ip value.
     */
    private String base;

    @Before
    public void silentDevice() {
        // Done before each test, ahead of any screen that opens the scanner.
        QrCamera.silentDevice();
        base = AppFlow.server().baseUrl();
    }

    /** The PC's code opens the approval screen; approving records the PC sign-in for the teacher. */
    @Test
    public void aPcSignInCodeIsApproved() throws Exception {
        Activity main = AppFlow.loginFromStart("13800000501");
        // The type=pclogin payload sends the app to the PC approval screen rather than into a
        // class.
        QrCamera.on(LoginSteps.openScan(main, R.id.view_scan)).show("type=pclogin&code=PC-7731");
        PCLoginByQRCodeActivity pc = AppFlow.follow(PCLoginByQRCodeActivity.class, 5000);
        Screens.save(pc.getWindow().getDecorView(), "pc-login");
        pc.findViewById(R.id.btn_pc_login).performClick();
        expectToast("授权码登录成功");
        assertTrue(pc.isFinishing());
        // The server table is matched as raw JSON text, so the record must hold code before userId
        // exactly as written here.
        assertTrue(AppFlow.server().table("pcLogins").contains("{\"code\":\"PC-7731\",\"userId\":\"501\""));
    }

    /** On a tablet: the classroom code enters the class the server keeps for it. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void aClassroomCodeEntersTheClass() throws Exception {
        Activity main = AppFlow.loginFromStart("13800000501");
        // s=111 passes the permission check that s=101 fails in the refusal test below.
        QrCamera.on(LoginSteps.openScan(main, R.id.view_scan)).show("id=801&ip=" + base + "&s=111");
        ClassMainActivity console = AppFlow.follow(ClassMainActivity.class, 10000);
        Screens.save(console.getWindow().getDecorView(), "scanned-console");

        // Extras the console was started with; restart and the flags decide how it resumes the
        // class found for classroom 801.
        Intent intent = console.getIntent();
        assertEquals(80102L, intent.getLongExtra("restart", 0));
        assertTrue(intent.getBooleanExtra("isStart", false));
        assertTrue(intent.getBooleanExtra("isFromScan", false));
        assertFalse(intent.getBooleanExtra("isRes", true));
        assertFalse(intent.getBooleanExtra("inCoursewareDirect", true));
        // API_HOST is a static set from the code's ip value with classpc/ appended, so later calls
        // reach the test server.
        assertEquals(base + "classpc/", APIServiceManage.API_HOST);
        assertEquals("1001_teacherRoom_801", LanServer.mGroup);
        assertEquals("B-301", LanServer.RainBoxId);
    }

    /** A foreign code, no permission digit, an ended class and another teacher's class are refused. */
    @Test
    public void classroomCodesTheAppOrTheServerRefuse() throws Exception {
        Activity main = AppFlow.loginFromStart("13800000501");
        // One scan screen receives all four codes in turn. They are ordered from checks the app
        // makes itself (format, permission digit) to answers from the server (ended class, other
        // teacher).
        MipcaActivityCapture scan = LoginSteps.openScan(main, R.id.view_scan);
        QrCamera camera = QrCamera.on(scan);
        camera.show("room 801");
        expectToast("扫描内容有误，无法进入课堂");
        camera.show("id=801&ip=" + base + "&s=101");
        expectToast("您没有使用授课助手权限");
        camera.show("id=803&ip=" + base + "&s=111");
        expectToast("课堂已结束，无法进入课堂");
        camera.show("id=804&ip=" + base + "&s=111");
        expectToast("非当前课程授课教师，无法链接控制");
        assertTrue(scan.isFinishing());
        Intent next;
        // Drains every activity started during the test and checks none is the console. The
        // component is null for an implicit intent, hence the null guard.
        while ((next = shadowOf(AppFlow.app()).getNextStartedActivity()) != null) {
            assertNotEquals(ClassMainActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        }
    }

    /** On a tablet: a gallery photo of the classroom's WeChat code enters its class. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void aGalleryPhotoOfTheWeChatCodeEntersTheClass() throws Exception {
        // The gallery is filled before login, so the photo screen opened later lists this image.
        Gallery.holds(QrCamera.photo("http://weixin.qq.com/q/lk801"));
        Activity main = AppFlow.loginFromStart("13800000501");
        LoginSteps.openScan(main, R.id.view_scan).findViewById(R.id.ib_goto_gallery).performClick();
        PhotoQRActivity photos = AppFlow.follow(PhotoQRActivity.class, 5000);
        LoginSteps.scanFirstPhoto(photos);
        Screens.save(photos.getWindow().getDecorView(), "gallery");

        ClassMainActivity console = AppFlow.follow(ClassMainActivity.class, 10000);
        // The link resolves to the same classroom 801 as the camera codes, giving the same restart
        // value and group.
        assertEquals(801L, LanServer.mSnapshotId);
        assertEquals(80102L, console.getIntent().getLongExtra("restart", 0));
        assertEquals("1001_teacherRoom_801", LanServer.mGroup);
    }

    /**
     * Once the school's session time has passed, a call (401) opens the scan-login home; ten
     * quick taps on its tips show the debug overlay, which reports the next scan and the server.
     */
    @Test
    public void anExpiredSessionOpensTheScanHomeWithItsDebugOverlay() throws Exception {
        // The system property and LanServer.isDebug are process-wide, so the finally block resets
        // them even when an assertion fails.
        try {
            Activity main = AppFlow.loginFromStart("13800000501");
            main.findViewById(R.id.nav_item_user_center).performClick();
            AppFlow.idle();
            main.findViewById(R.id.fragment_feedback).performClick();
            FeedbackActivity feedback = AppFlow.follow(FeedbackActivity.class, 5000);
            // Set only after login and just before submitting, so login still succeeds and the
            // feedback submit is the first call made after session time, which gets the 401.
            System.setProperty("classroom.sessionMinutes", "0");
            ((EditText) feedback.findViewById(R.id.savenotes_edittext)).setText("The scan button is hard to find.");
            feedback.findViewById(R.id.submit).performClick();

            LoginScanActivity home = AppFlow.follow(LoginScanActivity.class, 8000);
            expectToast("已经失效，请重新登录");
            // Back-to-back clicks in one loop count as quick taps; ten of them switch on developer
            // mode.
            for (int i = 0; i < 10; i++) {
                home.findViewById(R.id.tips_tv).performClick();
            }
            expectToast("启用开发模式");
            // The overlay is added through the application's window manager, not the activity's,
            // so it is looked up among the shadow window manager's views. If several overlays are
            // present, the last one wins.
            WindowManager windows = (WindowManager) home.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            DebugFloatingView found = null;
            for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
                if (view instanceof DebugFloatingView) {
                    found = (DebugFloatingView) view;
                }
            }
            // Final copy so the anonymous Callable below can read it.
            final DebugFloatingView overlay = found;
            overlay.findViewById(R.id.debug_btn).performClick();
            assertEquals(View.VISIBLE, overlay.findViewById(R.id.info_layout).getVisibility());

            // This time the scanner is opened from the scan-login home's own button.
            QrCamera.on(LoginSteps.openScan(home, R.id.start_scan_btn)).show("id=801&ip=" + base + "&s=111");
            // Connecting is asynchronous; the state line gains its trailing marker only once the
            // connection is made.
            LoginSteps.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return text(overlay, R.id.state_1).endsWith("【连接】");
                }
            });
            assertTrue(text(overlay, R.id.base_info).startsWith("二维码信息：id=801&ip=" + base + "&s=111"));
            assertEquals("服务端地址：" + base + "classpc/【连接】", text(overlay, R.id.state_1));
            Screens.save(home.getWindow().getDecorView(), "home");
            Screens.save(overlay, "overlay");
        } finally {
            System.clearProperty("classroom.sessionMinutes");
            LanServer.isDebug = false;
        }
    }

    /**
     * Text of the TextView with that id under parent; a view of another type fails the cast.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
