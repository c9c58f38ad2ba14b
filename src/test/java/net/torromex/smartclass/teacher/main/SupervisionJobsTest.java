/*
 * Robolectric tests of the supervision tab on a 360x720 dp phone, or a tablet where a test says
 * so. Each test reseeds the server, opens the tab as the supervision-role account, applies one
 * filter after another through the drop-down menus or the room search, and waits until the list
 * shows just the expected rows. SupervisionSteps does the opening and tapping; waitRows and
 * dropDown here check the rows and reach the menu panels.
 */
package net.torromex.smartclass.teacher.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static net.torromex.smartclass.teacher.main.SupervisionSteps.shown;
import static net.torromex.smartclass.teacher.main.SupervisionSteps.tap;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quamenix.info.libraryapi.net.bean.LiveCourseBean;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.classcontrol.CourseSupervisionActivity;
import net.torromex.smartclass.teacher.classcontrol.CourseSupervisionLandActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The supervision tab of a teacher with the supervision role. Live classes by building and
 * room or by room name, recorded classes by academy, evaluation status and date; a row opens the
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class SupervisionJobsTest {

    /**
     * Every row name each list can show; waitRows checks presence or absence of exactly these.
     */
    private static final String[] ROOMS = {"A301", "A302"};
    private static final String[] RECORDS = {"1.1 Matrix product", "1.2 Complexity"};

    /** Waits until the list shows, of the known rows, just the expected ones. */
    private static void waitRows(final Activity main, final int list, final String[] known, String... expected) throws Exception {
        final List<String> want = Arrays.asList(expected);
        try {
            AppFlow.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    String rows = Screens.visibleTexts(main.findViewById(list)).toString();
                    for (String k : known) {
                        if (rows.contains(": " + k + ",") != want.contains(k)) {
                            return false;
                        }
                    }
                    return true;
                }
            }, 8000);
        } catch (AssertionError e) {
            throw new AssertionError(want + " not the rows of " + Screens.visibleTexts(main.findViewById(list)));
        }
    }

    @Before
    public void seed() {
        // A fresh server per test, so filters see only the seeded classes and earlier tests leave
        // nothing behind.
        AppFlow.freshServer();
    }

    /** The panel a drop-down menu opens over its list. */
    private static View dropDown(View menu) {
        // The panel is taken to be the menu view's last child.
        return ((ViewGroup) menu).getChildAt(((ViewGroup) menu).getChildCount() - 1);
    }

    @Test
    public void liveClassesFilterByRoomAndOpen() throws Exception {
        Activity main = SupervisionSteps.openTab();
        waitRows(main, R.id.live_course_list_view, ROOMS, "A301", "A302");
        assertTrue(shown(main).contains("Teaching Building A"));
        Screens.save(main.getWindow().getDecorView(), "supervision-live");

        View menu = main.findViewById(R.id.live_drop_down_menu);
        // Tapping the current label opens the menu. The building and then the room are picked
        // inside the panel, narrowing the list to A302.
        tap(menu, "全部");
        tap(dropDown(menu), "Teaching Building A");
        tap(dropDown(menu), "A302");
        waitRows(main, R.id.live_course_list_view, ROOMS, "A302");

        CourseSupervisionActivity course = SupervisionSteps.openClass(main, R.id.live_course_list_view, "A302");
        assertTrue(course.getIntent().getBooleanExtra("isLive", false));
        // The row passes a serialized LiveCourseBean; 804 is the snapshot held for room A302.
        assertEquals(804, ((LiveCourseBean) course.getIntent().getSerializableExtra("LiveCourse")).snapshotId);
        assertEquals("A302", AppFlow.text(course, R.id.tv_course_title));
    }

    @Test
    public void liveClassesSearchByRoomName() throws Exception {
        Activity main = SupervisionSteps.openTab();
        waitRows(main, R.id.live_course_list_view, ROOMS, "A301", "A302");
        EditText name = (EditText) main.findViewById(R.id.et_room_name);
        name.setText("A301");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitRows(main, R.id.live_course_list_view, ROOMS, "A301");

        // a room with no class on now: nothing to watch
        name.setText("L101");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With no expected names, both rooms must be absent.
        waitRows(main, R.id.live_course_list_view, ROOMS);

        // Clearing empties the field and restores both rooms without another search action.
        main.findViewById(R.id.iv_clear_room_name).performClick();
        assertEquals("", name.getText().toString());
        waitRows(main, R.id.live_course_list_view, ROOMS, "A301", "A302");
    }

    @Test
    public void recordsFilterByAcademyStatusAndDate() throws Exception {
        Activity main = SupervisionSteps.openTab();
        main.findViewById(R.id.rl_right_tab).performClick();
        // Both records are expected on the recorded tab before any filter.
        waitRows(main, R.id.record_course_list_view, RECORDS, RECORDS);
        Screens.save(main.getWindow().getDecorView(), "records");

        View menu = main.findViewById(R.id.record_drop_down_menu);
        tap(menu, "全部院系");
        tap(dropDown(menu), "School of Mathematics");
        waitRows(main, R.id.record_course_list_view, RECORDS, "1.1 Matrix product");
        // The status filter is applied on top of the academy filter. No unevaluated record
        // remains, while the evaluated one is the matrix record.
        tap(menu, "全部视频");
        tap(dropDown(menu), "未评价");
        waitRows(main, R.id.record_course_list_view, RECORDS);
        tap(menu, "未评价");
        tap(dropDown(menu), "已评价");
        waitRows(main, R.id.record_course_list_view, RECORDS, "1.1 Matrix product");
        // that class was held 20 days ago
        tap(menu, "全部日期");
        tap(dropDown(menu), "最近15日");
        waitRows(main, R.id.record_course_list_view, RECORDS);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletOpensTheLandscapeClassScreen() throws Exception {
        Activity main = SupervisionSteps.openTab();
        CourseSupervisionActivity course = SupervisionSteps.openClass(main, R.id.live_course_list_view, "A301");
        // On a tablet the class opens as the landscape subclass.
        assertTrue(course instanceof CourseSupervisionLandActivity);
        assertEquals("A301", AppFlow.text(course, R.id.tv_course_title));
        SupervisionSteps.waitShown(course, "出勤率");
        Screens.save(main.getWindow().getDecorView(), "supervision-tablet");
        Screens.save(course.getWindow().getDecorView(), "course-tablet");
    }
}
