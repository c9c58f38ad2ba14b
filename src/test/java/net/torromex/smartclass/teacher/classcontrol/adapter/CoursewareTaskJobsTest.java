/*
 * Drives the teacher app's courseware task pages (question, vote and subjective) under Robolectric
 * on a large landscape screen, with one ClassPeer on the LAN relay group playing both the students
 * and the classroom PC. Each test calls open(), which builds the lesson and joins the peer to the
 * group, subscribed to the task events the app sends. A test then pushes a task, has students
 * answer through submit(), and polls the page's counters with waitFor() before asserting on page
 * text, on relay messages the peer received, and on the lesson's stored record.
 */
package net.torromex.smartclass.teacher.classcontrol.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.ClassPeer;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.classcontrol.Lesson;
import net.torromex.smartclass.teacher.common.NewSubjectiveAnswerDetails;
import net.torromex.smartclass.teacher.common.SubjectiveAnswerDetails;
import net.torromex.smartclass.teacher.net.lannet.LanServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The question, vote and subjective pages of class 801, with students played on the relay. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoursewareTaskJobsTest {
    /**
     * Null until a test calls open(), so leave() has to check it before leaving.
     */
    private Lesson lesson;
    /**
     * Joined to LanServer.mGroup by open(), so submit() and push() work only after open() has run.
     */
    private ClassPeer students;

    /**
     * Runs before each test, so every test starts from AppFlow.freshServer's state rather than
     * from records stored by an earlier test.
     */
    @Before
    public void fresh() {
        AppFlow.freshServer();
    }

    /**
     * The peer listens for the five event names that follow the join event, and await() can read
     * only those; a test that waits on any other event would never see it.
     */
    private void open(String name, boolean inClass) throws Exception {
        lesson = new Lesson(name, inClass);
        students = new ClassPeer().join("join_group", LanServer.mGroup,
                "push_task", "show_answer", "show_result", "end_task", "subjective_answer_show");
    }

    /**
     * Closes the peer and then leaves the lesson, skipping either if open() never set it, so a
     * test that fails early does not hit a NullPointerException here.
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
     * Emits on the relay group as one student. For example, ("submit_result", 80103, 2001, name,
     * "optionIds", "1") sends
     * {"snapshotContentId":80103,"userId":2001,"name":...,"optionIds":"1"}, and the content id
     * decides which pushed task it counts toward.
     */
    private void submit(String event, long contentId, long userId, String name, String key, String value) throws Exception {
        students.emit(LanServer.mGroup, event, new JSONObject().put("snapshotContentId", contentId)
                .put("userId", userId).put("name", name).put(key, value));
    }

    /**
     * Polls until the view's text equals the expected text exactly and fails after 8000 ms, so
     * spacing such as the one in "已答：0 /2" has to match.
     */
    private void waitFor(final View root, final int id, final String text) throws Exception {
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(Lesson.textOf(root, id));
            }
        }, 8000);
    }

    /** Pushes the page's task with a one-minute timer, through the timer dialog. */
    private void push(View page) throws Exception {
        page.findViewById(R.id.push_btn).performClick();
        Dialog timer = ShadowDialog.getLatestDialog();
        // Confirming before any time is chosen must be refused: the prompt toast appears and the
        // timer dialog stays open.
        timer.findViewById(R.id.sure_btn).performClick();
        assertEquals("请设置答题时间", Lesson.toast());
        assertTrue(timer.isShowing());
        // The one-minute choice is what makes the push_task payload carry "time":"1.0".
        timer.findViewById(R.id.one_minutes).performClick();
        timer.findViewById(R.id.sure_btn).performClick();
        assertTrue(students.await("push_task", 8000).contains("\"time\":\"1.0\""));
        // The counter showing zero of two means the page has taken the pushed task.
        waitFor(page, R.id.answer_count, "已答：0 /2");
    }

    @Test
    public void interactiveQuestion() throws Exception {
        open("2.3 Linked lists", true);
        CoursewareInteraction page = lesson.page(2, CoursewareInteraction.class, R.id.title_text,
                "Deleting a known node from a singly linked list costs?");
        push(page);
        submit("submit_result", 80103, 2001, "Chen Yu", "optionIds", "1");
        submit("submit_result", 80103, 2002, "Liu Yang", "optionIds", "2");
        // Exactly one of the two answers is counted right, so the right count reads 1/2 and the
        // proportion 50.0%.
        waitFor(page, R.id.right_num, "1/2人");
        assertEquals("50.0%", Lesson.textOf(page, R.id.right_proportion));
        assertEquals("已答：2 /2", Lesson.textOf(page, R.id.answer_count));

        // Showing the answer sends show_answer, after which the page shows the correct option and
        // the analysis text.
        page.findViewById(R.id.answer_btn).performClick();
        students.await("show_answer", 8000);
        waitFor(page, R.id.question_right_answer, "A");
        assertEquals("解析：Copy the next node over it.", Lesson.textOf(page, R.id.tv_interaction_analysis));
        // The statistics step sends show_result, and the result appears in the console's push
        // column, which sits outside the page, so the wait polls the console.
        page.findViewById(R.id.count_btn).performClick();
        students.await("show_result", 8000);
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lesson.console.findViewById(R.id.push_column_layout).isShown();
            }
        }, 8000);
        Screens.save(lesson.console.getWindow().getDecorView(), "interaction");

        // Ending sends end_task, the timer text switches to the ended label, and the stored record
        // for content 80103 gets isPublish set.
        page.findViewById(R.id.btn_end).performClick();
        students.await("end_task", 8000);
        assertEquals("已结束", Lesson.textOf(page, R.id.time_view));
        assertTrue(Lesson.stored(80103).getBoolean("isPublish"));
    }

    @Test
    public void vote() throws Exception {
        open("2.3 Linked lists", true);
        CoursewareVote page = lesson.page(3, CoursewareVote.class, R.id.title_text, "Which part needs more practice?");
        push(page);
        // Both students choose option 2, so that option should get 2 people and 100.0 %, and every
        // other option 0.
        submit("submit_result", 80104, 2001, "Chen Yu", "optionIds", "2");
        submit("submit_result", 80104, 2002, "Liu Yang", "optionIds", "2");
        waitFor(page, R.id.answer_num_tv, "2/2");
        page.findViewById(R.id.count_btn).performClick();
        students.await("show_result", 8000);
        // Lets the list lay out its rows after show_result before they are read by child position.
        AppFlow.idle();
        ListView options = (ListView) page.findViewById(R.id.answers_listview);
        // Rows are read by child index: index 2 holds option B, and index 1 holds an option nobody
        // chose.
        assertEquals("B   Deletion", Lesson.textOf(options.getChildAt(2), R.id.answer_tv));
        assertEquals("2人  100.0 %", Lesson.textOf(options.getChildAt(2), R.id.vote_progress_tv));
        assertEquals("0人  0.0 %", Lesson.textOf(options.getChildAt(1), R.id.vote_progress_tv));
        Screens.save(lesson.console.getWindow().getDecorView(), "vote");

        page.findViewById(R.id.btn_end).performClick();
        students.await("end_task", 8000);
        assertEquals("已结束", Lesson.textOf(page, R.id.time_view));
        assertTrue(Lesson.stored(80104).getBoolean("isPublish"));
    }

    @Test
    public void subjectiveAnswersShown() throws Exception {
        open("2.3 Linked lists", true);
        CoursewareSubjective page = lesson.page(4, CoursewareSubjective.class, R.id.title_text,
                "When would you pick an array over a linked list?");
        // A subjective task is pushed without the timer dialog, and its push_task payload carries
        // "time":"-1".
        page.findViewById(R.id.push_btn).performClick();
        assertTrue(students.await("push_task", 8000).contains("\"time\":\"-1\""));
        waitFor(page, R.id.answer_count, "已答：0 /2");
        submit("subjective_answer", 80105, 2001, "Chen Yu", "content", "When I index a lot.");
        submit("subjective_answer", 80105, 2002, "Liu Yang", "content", "Fixed size, fast access.");
        waitFor(page, R.id.answer_count, "已答：2 /2");
        page.findViewById(R.id.answer_btn).performClick();
        students.await("show_answer", 8000);
        AppFlow.idle();
        ListView answers = (ListView) page.findViewById(R.id.answers_listview);
        // The second submission is listed first, at row 0.
        assertEquals("Liu Yang", Lesson.textOf(answers.getChildAt(0), R.id.name_tv));
        Screens.save(lesson.console.getWindow().getDecorView(), "answers");

        // The teacher opens Chen Yu's answer on the big screen.
        answers.getChildAt(1).findViewById(R.id.ll_subjective_item).performClick();
        // Tapping row 1 (the first submission) sends subjective_answer_show with "index":1 and
        // opens NewSubjectiveAnswerDetails on this device.
        assertTrue(students.await("subjective_answer_show", 8000).contains("\"index\":1"));
        NewSubjectiveAnswerDetails shown = AppFlow.follow(NewSubjectiveAnswerDetails.class, 8000);
        assertEquals("Chen Yu", AppFlow.text(shown, R.id.name_tv));
        Lesson.pass(1000);
        Screens.save(shown.getWindow().getDecorView(), "teacher-shows");
        shown.findViewById(R.id.close_btn).performClick();
        AppFlow.idle();
        assertTrue(shown.isFinishing());

        // The PC opens Liu Yang's answer, then closes it.
        students.emit(LanServer.mGroup, "subjective_answer_show",
                new JSONObject().put("snapshotContentId", 80105).put("open", true).put("index", 0));
        // When the PC sends open true with index 0, SubjectiveAnswerDetails opens on the answer in
        // list row 0. Open false with index -1 then has to finish it.
        SubjectiveAnswerDetails fromPc = AppFlow.follow(SubjectiveAnswerDetails.class, 8000);
        assertEquals("Liu Yang", AppFlow.text(fromPc, R.id.name_tv));
        assertEquals("Fixed size, fast access.", AppFlow.text(fromPc, R.id.tv_content));
        Lesson.pass(1500);
        Screens.save(fromPc.getWindow().getDecorView(), "pc-shows");
        students.emit(LanServer.mGroup, "subjective_answer_show",
                new JSONObject().put("snapshotContentId", 80105).put("open", false).put("index", -1));
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fromPc.isFinishing();
            }
        }, 8000);
    }

    @Test
    public void thePcEndingOneTaskLeavesTheOthersRunning() throws Exception {
        open("2.3 Linked lists", true);
        lesson.page(4, CoursewareSubjective.class, R.id.title_text, "When would you pick an array over a linked list?")
                .findViewById(R.id.push_btn).performClick();
        // Three tasks end up running: the subjective one pushed directly, then the question and
        // the vote pushed with the one-minute option.
        students.await("push_task", 8000);
        CoursewareInteraction question = lesson.page(2, CoursewareInteraction.class, R.id.title_text,
                "Deleting a known node from a singly linked list costs?");
        Lesson.push(question, R.id.one_minutes);
        CoursewareVote vote = lesson.page(3, CoursewareVote.class, R.id.title_text, "Which part needs more practice?");
        Lesson.push(vote, R.id.one_minutes);
        // the PC ends the subjective task, then a student votes
        students.emit(LanServer.mGroup, "end_task", new JSONObject().put("snapshotContentId", 80105));
        // The vote counter reaching 1/2 gives the end_task event, emitted just before it, time to
        // be handled before the checks that follow.
        submit("submit_result", 80104, 2001, "Chen Yu", "optionIds", "2");
        waitFor(vote, R.id.answer_num_tv, "1/2");
        // Ending content 80105 must leave the question and vote running: neither shows the ended
        // label, and both still show their end buttons.
        assertFalse("已结束".equals(Lesson.textOf(question, R.id.time_view)));
        assertTrue(question.findViewById(R.id.btn_end).isShown());
        assertFalse("已结束".equals(Lesson.textOf(vote, R.id.time_view)));
        assertTrue(vote.findViewById(R.id.btn_end).isShown());
    }

    /** A task pushed for half a minute, its slide left and shown again: its time still runs. */
    @Test
    public void aHalfMinuteTaskStillRunsWhenItsSlideIsShownAgain() throws Exception {
        // Pushes with a typed half-minute time instead of a preset one, so the payload carries
        // "time":"0.5".
        open("2.3 Linked lists", true);
        CoursewareInteraction page = lesson.page(2, CoursewareInteraction.class, R.id.title_text,
                "Deleting a known node from a singly linked list costs?");
        page.findViewById(R.id.push_btn).performClick();
        Dialog timer = ShadowDialog.getLatestDialog();
        ((EditText) timer.findViewById(R.id.settime_et)).setText("0.5");
        timer.findViewById(R.id.sure_btn).performClick();
        assertTrue(students.await("push_task", 8000).contains("\"time\":\"0.5\""));
        waitFor(page, R.id.answer_count, "已答：0 /2");
        // Moving to page 4 and back gives a new page object (again != page), so the running state
        // has to be restored on the new view rather than kept on the old one.
        lesson.page(4, CoursewareSubjective.class, R.id.title_text, "When would you pick an array over a linked list?");
        AppFlow.idle();
        CoursewareInteraction again = lesson.page(2, CoursewareInteraction.class, R.id.title_text,
                "Deleting a known node from a singly linked list costs?");
        assertTrue(again != page);
        waitFor(again, R.id.answer_count, "已答：0 /2");
        // Still inside the half minute, the page must show the task as running, not ended.
        assertFalse("已结束".equals(Lesson.textOf(again, R.id.time_view)));
        assertTrue(again.findViewById(R.id.btn_end).isShown());
    }

    @Test
    public void noPushBeforeClassStarts() throws Exception {
        // Opens the lesson with inClass false, so class has not started.
        open("2.4 Stacks", false);
        View page = lesson.page(1, CoursewareInteraction.class, R.id.title_text, "A stack removes which item first?");
        // The latest dialog is captured before the tap. It must be the same afterwards, which
        // shows that no timer dialog was opened.
        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.push_btn).performClick();
        assertEquals("未开始上课，功能暂时无法使用", Lesson.toast());
        assertEquals(before, ShadowDialog.getLatestDialog());
        // A refused push must leave no isPush key on the stored record for content 80202.
        assertFalse(Lesson.stored(80202).has("isPush"));
    }
}
