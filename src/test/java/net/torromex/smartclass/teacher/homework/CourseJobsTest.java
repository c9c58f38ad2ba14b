/*
 * Covers a course's homework and Q&A tabs and the classroom tools screen, in the LAN edition and
 * the cloud edition. The first test opens a course and switches tabs. The second opens the tools
 * and checks the activity each one starts, with the camera permission first refused and then
 * granted. The cloud test points the JVM's HTTP proxy properties at the test server only while it
 * runs. It signs in through the login screen and checks which tools are refused or need a class
 * begun. next() idles and pops the next started activity, so each tool tap that starts one is
 * paired with a single call.
 */
package net.torromex.smartclass.teacher.homework;

import static net.torromex.smartclass.teacher.main.SupervisionSteps.shown;
import static net.torromex.smartclass.teacher.main.SupervisionSteps.tap;
import static net.torromex.smartclass.teacher.main.SupervisionSteps.toast;
import static net.torromex.smartclass.teacher.main.SupervisionSteps.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.classcontrol.main.ClassMainActivity;
import net.torromex.smartclass.teacher.login.LoginActivity;
import net.torromex.smartclass.teacher.main.MainFragmentActivity;
import net.torromex.smartclass.teacher.mycamera.CameraActivity;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.tab.nav.CourseInfoNavigation;
import net.torromex.smartclass.teacher.vicescreen.SelectScreenListActivity;
import net.torromex.smartclass.teacher.vicescreen.UploadFileRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A course's homework and Q&A tabs, the classroom tools outside a class. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CourseJobsTest {

    /** A course of my courses opens on its homework; the Q&A tab shows its questions. */
    @Test
    public void aCourseShowsItsHomeworkAndQuestionTabs() throws Exception {
        Activity main = AppFlow.loginFromStart("13800000501");
        tap(main.findViewById(R.id.rv_course_list), "Data Structures");
        CourseInfoActivity course = AppFlow.follow(CourseInfoActivity.class, 3000);
        // The static courseId is set when the course opens; 101 belongs to Data Structures.
        assertEquals(101L, CourseInfoNavigation.courseId);
        assertEquals("Data Structures", AppFlow.text(course, R.id.tv_title));
        // The homework tab is selected first; waitShown then waits until its rows have loaded.
        assertTrue(course.findViewById(R.id.nav_item_hw).isSelected());
        waitShown(course, "Linked list exercises");

        course.findViewById(R.id.nav_item_qa).performClick();
        waitShown(course, "Circular lists");
        // After switching, the homework title is gone, so the Q&A list replaced the homework list
        // instead of adding to it.
        assertFalse(shown(course).contains("Linked list exercises"));
        Screens.save(course.getWindow().getDecorView(), "course-qa");
        course.findViewById(R.id.back).performClick();
        assertTrue(course.isFinishing());
    }

    /** The three tools of the interaction button each reach their next screen; a refused camera stops the picture tool. */
    @Test
    public void eachToolReachesItsNextScreen() throws Exception {
        Activity main = AppFlow.loginFromStart("13800000501");
        main.findViewById(R.id.view_interaction).performClick();
        CourseToolsActivity tools = AppFlow.follow(CourseToolsActivity.class, 8000);
        // By the time the tools open, the static classroom bean holds room A301.
        assertEquals("A301", LanServer.mClassRoomBean.roomName);
        Screens.save(tools.getWindow().getDecorView(), "tools");

        tap(tools.findViewById(R.id.rv_course_tools), "传文件");
        assertEquals(UploadFileRecordActivity.class.getName(), next());
        tap(tools.findViewById(R.id.rv_course_tools), "镜像投屏");
        assertEquals(SelectScreenListActivity.class.getName(), next());
        tap(tools.findViewById(R.id.rv_course_tools), "投图片");
        // Refusing shows the permission toast and starts nothing; the second tap asks again, and
        // granting leads to CameraActivity.
        AppFlow.answerPermissions(false);
        assertEquals("[android.permission.CAMERA]权限拒绝，无法使用其功能", toast());
        tap(tools.findViewById(R.id.rv_course_tools), "投图片");
        AppFlow.answerPermissions(true);
        assertEquals(CameraActivity.class.getName(), next());
    }

    /** In the cloud edition: no tools before a class; in a class files and mirroring are refused, pictures need the class begun. */
    @Test
    public void theCloudEditionRefusesTheTools() throws Exception {
        // the cloud host names carry no port: the JVM's proxy setting, read by the app's HTTP client, leads them to the stand-in
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy port is taken from the server's baseUrl, so requests to any host reach that
        // local port.
        System.setProperty("http.proxyPort", "" + java.net.URI.create(AppFlow.server().baseUrl()).getPort());
        try {
            cloudEditionRefusesTheTools();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    private static void cloudEditionRefusesTheTools() throws Exception {
        // Starts from a fresh state and signs in through the login screen instead of
        // loginFromStart.
        AppFlow.freshState();
        AppFlow.launch(true).findViewById(R.id.tv_login).performClick();
        LoginActivity login = AppFlow.follow(LoginActivity.class, 5000);
        ((EditText) login.findViewById(R.id.login_ed_accout)).setText("13800000501");
        ((EditText) login.findViewById(R.id.login_ed_pwd)).setText("secret1");
        login.findViewById(R.id.tv_login).performClick();
        Activity main = AppFlow.follow(MainFragmentActivity.class, 10000);
        main.findViewById(R.id.view_interaction).performClick();
        assertEquals("云端版暂不支持此功能", toast());
        main.findViewById(R.id.nav_item_course_review).performClick();
        waitShown(main, "2.3 Linked lists");
        tapLastCard(main);
        // Before any class is chosen, the last card refuses with a toast.
        assertEquals("未获取到上课课程信息，无法使用！", toast());

        tap(main.findViewById(R.id.rv_my_course_list), "2.3 Linked lists");
        // Polling pops the console's intent, which also keeps it out of the final assertNull.
        AppFlow.waitUntil(() -> { // the class console opens (not followed: the tools are reached from the list)
            android.content.Intent opened = shadowOf(AppFlow.app()).getNextStartedActivity();
            return opened != null && opened.getComponent() != null && opened.getComponent().getClassName().equals(ClassMainActivity.class.getName());
        }, 8000);
        tapLastCard(main);
        CourseToolsActivity tools = AppFlow.follow(CourseToolsActivity.class, 5000);
        tap(tools.findViewById(R.id.rv_course_tools), "传文件");
        assertEquals("云端版暂不支持此功能", toast());
        tap(tools.findViewById(R.id.rv_course_tools), "镜像投屏");
        assertEquals("云端版暂不支持此功能", toast());
        tap(tools.findViewById(R.id.rv_course_tools), "投图片");
        assertEquals("未开始上课无法图片投屏", toast());
        // The picture tool refused because the class has not begun, and nothing else was started.
        assertNull(shadowOf(AppFlow.app()).getNextStartedActivity());
    }

    /** The list's last card (the tools without a course), scrolled to as a user would, and back to the top. */
    private static void tapLastCard(Activity main) {
        // Scrolling to the last position first binds its view holder, which would otherwise be
        // null off screen. Scrolling back to 0 keeps the top rows laid out for later taps.
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) main.findViewById(R.id.rv_my_course_list);
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        AppFlow.idle();
        list.findViewHolderForAdapterPosition(last).itemView.performClick();
        list.scrollToPosition(0);
        AppFlow.idle();
    }

    private static String next() {
        AppFlow.idle();
        // Pops one intent; the idle before it lets the tap's work start the activity first.
        return shadowOf(AppFlow.app()).getNextStartedActivity().getComponent().getClassName();
    }
}
