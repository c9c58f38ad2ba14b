/*
 * Drives the class console through one lesson while a ClassPeer joined to the LAN group plays the
 * students, then checks the feedback screen built from what they sent. One student sends a sign
 * for content 80102, and all three then answer the question pushed from page index 2 (content
 * 80103). Once the console counts two right answers out of three, the test opens the feedback
 * activity and checks the accuracy and incomprehension dialogs reached from its cards. Tapping the
 * vote card then returns to the console. The lesson and peer are kept in fields so the @After
 * method can release them even when an assertion fails.
 */
package net.torromex.smartclass.teacher.classcontrol;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.ClassPeer;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.classcontrol.adapter.CoursewareInteraction;
import net.torromex.smartclass.teacher.net.lannet.LanServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** What the students signalled and answered, per courseware page, from the class console. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackJobsTest {
    /**
     * Set inside the test and released in leave(); it stays null if the test fails before creating
     * it.
     */
    private Lesson lesson;
    private ClassPeer students;

    /**
     * The peer is closed before the lesson is left; each is null-checked because a failure can
     * happen before either is set.
     */
    @After
    public void leave() {
        if (students != null) {
            students.close();
        }
        if (lesson != null) {
            lesson.leave();
        }
    }

    /**
     * Casts every adapter item to String in adapter order, so toString() gives a bracketed list
     * such as "[A, B]" for direct comparison. A non-String item would throw ClassCastException.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add((String) grid.getAdapter().getItem(i));
        }
        return names;
    }

    @Test
    public void feedbackStatistics() throws Exception {
        AppFlow.freshServer();
        lesson = new Lesson();
        // Joins the LAN group and listens for the listed events; page_tap is awaited at the very
        // end.
        students = new ClassPeer().join("join_group", LanServer.mGroup, "push_task", "page_tap");
        students.emit(LanServer.mGroup, "understand_sign", new JSONObject()
                .put("snapshotContentId", 80102).put("userId", 2002).put("name", "Liu Yang"));
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toast text names the signalling student, so a match confirms that the
                // console received the sign event.
                return "Liu Yang不理解".equals(Lesson.toast());
            }
        }, 8000);
        final CoursewareInteraction question = lesson.page(2, CoursewareInteraction.class, R.id.title_text,
                "Deleting a known node from a singly linked list costs?");
        // Pushes with the no_limit time option, so the question stays open while the answers
        // arrive.
        Lesson.push(question, R.id.no_limit);
        String[] names = {"Chen Yu", "Liu Yang", "Sun Mei"};
        // userIds 2001 to 2003 map to names[0..2] through student - 2001. Only 2003 picks option
        // "2", and the others pick "1".
        for (int student = 2001; student <= 2003; student++) {
            students.emit(LanServer.mGroup, "submit_result", new JSONObject().put("snapshotContentId", 80103)
                    .put("userId", student).put("name", names[student - 2001]).put("optionIds", student == 2003 ? "2" : "1"));
        }
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // "2/3" here proves that all three answers arrived and that option "1" is counted
                // right. The feedback screen is opened only after that point.
                return "2/3人".equals(Lesson.textOf(question, R.id.right_num));
            }
        }, 8000);

        lesson.console.findViewById(R.id.courseware_feedback).performClick();
        CoursewareFeedbackActivity feedback = AppFlow.follow(CoursewareFeedbackActivity.class, 8000);
        final View screen = feedback.getWindow().getDecorView();
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The vote card's text appears only once the feedback data has loaded, so taps
                // before this could miss their target.
                return Screens.visibleTexts(screen).toString().contains("TextView: 【投票】");
            }
        }, 8000);
        Screens.save(screen, "feedback");

        // Two of three is 66.66…%. The card shows 66.7% and the dialog shows 66.6%, so the two
        // views turn the same ratio into text differently.
        Lesson.tap(screen, "正确率66.7% >");
        ExamIndoDialogActivity accuracy = AppFlow.follow(ExamIndoDialogActivity.class, 8000);
        AppFlow.waitForText(accuracy, R.id.tv_student_num, "2/3人", 8000);
        assertEquals("66.6%", AppFlow.text(accuracy, R.id.tv_correct_rate));
        // The right grid holds the two option-1 students in userId order, and the error grid holds
        // the third.
        assertEquals("[Chen Yu, Liu Yang]", names((GridView) accuracy.findViewById(R.id.right_gridview)).toString());
        assertEquals("[Sun Mei]", names((GridView) accuracy.findViewById(R.id.error_gridview)).toString());
        accuracy.findViewById(R.id.view_head2_ll_return).performClick();

        Lesson.tap(screen, "2人不理解 >");
        IncomprehensionDialogActivity puzzled = AppFlow.follow(IncomprehensionDialogActivity.class, 8000);
        AppFlow.waitForText(puzzled, R.id.tv_num, "2", 8000);
        // One of the listed students sent no sign in this test, so this list does not come from
        // the live sign alone.
        assertEquals("[Liu Yang, Sun Mei]", names((GridView) puzzled.findViewById(R.id.my_gridview)).toString());
        // Lets 400 ms of main-looper time run, so animations settle before the screenshot.
        Lesson.pass(400);
        Screens.save(puzzled.getWindow().getDecorView(), "incomprehension");
        puzzled.findViewById(R.id.view_head2_ll_return).performClick();

        // Choosing the vote's card goes back to the console on that page.
        Lesson.tap(screen, "【投票】");
        // The card tap finishes the feedback activity at once, before the console's pager has
        // moved.
        assertEquals(true, feedback.isFinishing());
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Pager index 3 is the page after the question's page. The students are told of it
                // with content id 80104.
                return lesson.pager().getCurrentItem() == 3;
            }
        }, 8000);
        students.await("page_tap", "80104", 8000);
    }
}
