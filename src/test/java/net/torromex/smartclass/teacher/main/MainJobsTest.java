/*
 * Robolectric tests of the main screen after login: the first-run guide, the tabs and menu entries
 * per role, back-to-exit, course filtering and search, and entering or being refused a class from
 * the class list. Each test starts from AppFlow.loginFromStart. Accounts ending 501 and 502 differ
 * in whether the supervision entry appears. Screens are read through SupervisionSteps' shown, tap
 * and waitShown helpers, which search the visible text. Tests that change the server's classes
 * reset it with freshServer before and after.
 */
package net.torromex.smartclass.teacher.main;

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
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quamenix.info.libraryapi.net.bean.CourseBean;
import com.welsania.libraryutils.ZZSPUtil;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.ClassPeer;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.classcontrol.main.ClassMainActivity;
import net.torromex.smartclass.teacher.homework.CourseInfoActivity;
import net.torromex.smartclass.teacher.mirror.NetWorkService;
import net.torromex.smartclass.teacher.net.lannet.LanServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The main shell, my courses, the interactive classroom list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainJobsTest {

    /** On a phone: the first-run scan guide, the tabs of a teacher without the supervision role, a second back goes home. */
    @Test
    public void phoneShellGuidesOnceHidesSupervisionWithoutTheRoleAndLeavesOnTheSecondBack() throws Exception {
        Activity main = AppFlow.loginFromStart("13800000501");
        // The guide appears on the first run after login and waits for its OK button.
        waitShown(main, "点击这里扫码连接课堂");
        Screens.save(main.getWindow().getDecorView(), "phone-guide");
        main.getWindow().getDecorView().findViewById(R.id.btn_ok).performClick();
        assertFalse(shown(main).contains("点击这里扫码连接课堂"));
        // Dismissing the guide stores show_guide_scan as true in preferences, which keeps it from
        // showing again.
        assertTrue((Boolean) ZZSPUtil.get(main, "show_guide_scan", false));

        // The 501 account lacks the supervision role, so its bottom tab is GONE.
        assertEquals(View.GONE, main.findViewById(R.id.nav_item_supervision).getVisibility());
        main.findViewById(R.id.nav_item_user_center).performClick();
        waitShown(main, "Wang Lin");

        // Drains activities started so far, so the checks after the back presses see only what
        // those presses start.
        while (shadowOf(AppFlow.app()).getNextStartedActivity() != null) {
        }
        // The first back press only toasts and starts nothing. The second starts the HOME intent
        // and stops NetWorkService.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", toast());
        assertNull(shadowOf(AppFlow.app()).getNextStartedActivity());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(AppFlow.app()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(NetWorkService.class.getName(), shadowOf(AppFlow.app()).getNextStoppedService().getComponent().getClassName());
    }

    /** On a tablet: the side menu holds the supervision entry for Zhao Qing; entries switch the pane. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletMenuHoldsTheSupervisionEntryForTheRole() throws Exception {
        // The 502 account holds the supervision role, which is why this menu shows four entries.
        FragmentActivity main = (FragmentActivity) AppFlow.loginFromStart("13800000502");
        ListView menu = (ListView) main.findViewById(R.id.menu_listview);
        waitShown(main, "点击这里扫码连接课堂");
        main.getWindow().getDecorView().findViewById(R.id.btn_ok).performClick();
        assertEquals(4, menu.getCount());
        tap(menu, "督导教学");
        // The supervision fragment is tagged with its class name; picking another entry hides it
        // without removing it.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(SupervisionFragment.class.getName()).isVisible());
        tap(menu, "个人中心");
        waitShown(main, "Zhao Qing");
        assertFalse(main.getSupportFragmentManager().findFragmentByTag(SupervisionFragment.class.getName()).isVisible());
        Screens.save(main.getWindow().getDecorView(), "tablet-menu");
    }

    /** The current term's courses; another term, all terms, a name, the open courses; a course opens its detail. */
    @Test
    public void myCoursesFilterByTermNameAndCategoryAndOpenTheCourse() throws Exception {
        Activity main = AppFlow.loginFromStart("13800000501");
        waitShown(main, "Data Structures");
        assertFalse(shown(main).contains("Operating Systems"));
        View terms = main.findViewById(R.id.dropDownMenu);
        // Tapping the current term label opens the drop-down, and the second tap picks the other
        // term there.
        tap(terms, "2024-2025-2");
        tap(terms, "2024-2025-1");
        waitShown(main, "Operating Systems");
        assertFalse(shown(main).contains("Data Structures"));
        Screens.save(main.getWindow().getDecorView(), "term");
        // Reopen through the label now showing 2024-2025-1, then pick the all-terms entry, after
        // which both terms' courses are listed.
        tap(terms, "2024-2025-1");
        tap(terms, "开课学期");
        waitShown(main, "Data Structures");
        assertTrue(shown(main).contains("Operating Systems"));

        ((EditText) main.findViewById(R.id.et_course_name)).setText("Operating");
        main.findViewById(R.id.iv_course_search).performClick();
        // The search is asynchronous, so this waits for the other course to drop out rather than
        // asserting at once.
        AppFlow.waitUntil(() -> !shown(main).contains("Data Structures"), 5000);
        assertTrue(shown(main).contains("Operating Systems"));

        tap(main.findViewById(R.id.rv_top_tab_list), "公开课");
        waitShown(main, "Programming for Everyone");
        tap(main.findViewById(R.id.rv_open_course_list), "Programming for Everyone");
        CourseInfoActivity info = AppFlow.follow(CourseInfoActivity.class, 3000);
        // The tapped open course reaches the detail screen as a serialized CourseBean with id 103.
        assertEquals(103, ((CourseBean) info.getIntent().getSerializableExtra("courseBean")).courseId);
        assertEquals("Programming for Everyone", AppFlow.text(info, R.id.tv_title));
    }

    /** An emoji typed into the course search is refused. */
    @Test
    public void anEmojiInTheCourseSearchIsRefused() throws Exception {
        Activity main = AppFlow.loginFromStart("13800000501");
        EditText name = (EditText) main.findViewById(R.id.et_course_name);
        // The emoji is a surrogate pair. The expected result is an empty field, so the input
        // filter drops the whole text, not just the emoji.
        name.setText("Data\uD83D\uDE00");
        assertEquals("", name.getText().toString());
        assertEquals("不支持表情", toast());
    }

    /** The teacher's classes; a class opens its console at its current content after getStore. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void aClassOfTheListOpensItsConsole() throws Exception {
        Activity main = AppFlow.loginFromStart("13800000501");
        tap(main.findViewById(R.id.menu_listview), "课程回顾");
        waitShown(main, "2.4 Stacks");
        tap(main.findViewById(R.id.rv_my_course_list), "2.3 Linked lists");
        ClassMainActivity console = AppFlow.follow(ClassMainActivity.class, 10000);
        // Same restart value as entering by scan, so the list and the QR code lead to the same
        // class record.
        assertEquals(80102L, console.getIntent().getLongExtra("restart", 0));
        assertTrue(console.getIntent().getBooleanExtra("isStart", false));
        assertFalse(console.getIntent().getBooleanExtra("isRes", true));
        assertEquals(801L, LanServer.mSnapshotId);
        assertEquals("1001_teacherRoom_801", LanServer.mGroup);
        Screens.save(console.getWindow().getDecorView(), "class-list-console");
    }

    /** A class ended on the classroom PC meanwhile is refused and leaves the list. */
    @Test
    public void aClassEndedMeanwhileIsRefusedAndLeavesTheList() throws Exception {
        // Ending a class changes server state, so the server is reset before and after, even on
        // failure.
        AppFlow.freshServer();
        try {
            Activity main = AppFlow.loginFromStart("13800000501");
            main.findViewById(R.id.nav_item_course_review).performClick();
            waitShown(main, "2.4 Stacks");
            // ClassPeer joins the group of classroom 802 and emits end_class there, standing in
            // the role of the classroom PC ending the class.
            new ClassPeer().join("join_group", "1001_teacherRoom_802").emit("1001_teacherRoom_802", "end_class", new JSONObject());
            // Gives the server time to record the end before the tap.
            Thread.sleep(500);
            tap(main.findViewById(R.id.rv_my_course_list), "2.4 Stacks");
            AppFlow.waitUntil(() -> "课堂已结束，无法进入课堂".equals(toast()), 5000);
            AppFlow.waitUntil(() -> !shown(main).contains("2.4 Stacks"), 5000);
            assertTrue(shown(main).contains("2.3 Linked lists"));
            // -1 means no snapshot was entered.
            assertEquals(-1L, LanServer.mSnapshotId);
        } finally {
            AppFlow.freshServer();
        }
    }
}
