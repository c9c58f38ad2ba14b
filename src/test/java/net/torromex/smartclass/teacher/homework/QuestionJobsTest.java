/*
 * Follows a teacher from a course's questions tab into one question, where the students' answers
 * load and the teacher posts an answer, then back to the list, which shows that answer as the
 * newest. It reuses the homework tests' helpers for login, row taps, the editor's page load and
 * result passing. waitAnswer polls the answer list because answers arrive from the server only
 * after the question's page has loaded.
 */
package net.torromex.smartclass.teacher.homework;

import static net.torromex.smartclass.teacher.homework.HomeworkJobsTest.clickRow;
import static net.torromex.smartclass.teacher.homework.HomeworkJobsTest.editorLoaded;
import static net.torromex.smartclass.teacher.homework.HomeworkJobsTest.openCourse;
import static net.torromex.smartclass.teacher.homework.HomeworkJobsTest.returnResult;
import static net.torromex.smartclass.teacher.main.SupervisionSteps.shown;
import static net.torromex.smartclass.teacher.main.SupervisionSteps.toast;
import static net.torromex.smartclass.teacher.main.SupervisionSteps.waitShown;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.homework.view.JWRichEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A course's questions tab, one question with its answers, and the teacher's answer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class QuestionJobsTest {

    /** Waits until a row of the answers shows the name and its content holds the text. */
    static void waitAnswer(RecyclerView answers, String name, String content) throws Exception {
        // Each poll checks every bound row; a row counts only when it has an answer editor, shows
        // the name and holds the text in its HTML, so a matching name with other content is not
        // enough.
        AppFlow.waitUntil(() -> {
            for (int i = 0; i < answers.getChildCount(); i++) {
                JWRichEditor editor = (JWRichEditor) answers.getChildAt(i).findViewById(R.id.jwr_answer_content);
                if (editor != null && Screens.visibleTexts(answers.getChildAt(i)).toString().contains(name)
                        && editor.getHtml().contains(content)) {
                    return true;
                }
            }
            return false;
        }, 8000);
    }

    @Test
    public void theTeacherAnswersAStudentsQuestion() throws Exception {
        // This class has no @Before, so the test seeds the server itself before logging in.
        AppFlow.freshServer();
        CourseInfoActivity course = openCourse();
        course.findViewById(R.id.nav_item_qa).performClick();
        AppFlow.idle();
        waitShown(course, "Liu Yang:Why is deleting a known node O(1)?");
        Screens.save(course.getWindow().getDecorView(), "questions");
        // Each question row shows its newest answer as the author's name, 回复：, and the answer
        // text.
        assertTrue(shown(course), shown(course).contains("Sun Mei回复：Copy the next node into it, then unlink the next one."));

        clickRow(course.findViewById(R.id.rv_question_list), "Liu Yang:Why is deleting a known node O(1)?");
        QuestionDetailActivity detail = AppFlow.follow(QuestionDetailActivity.class, 5000);
        JWRichEditor question = (JWRichEditor) detail.findViewById(R.id.jwr_question_content);
        assertTrue(question.getHtml(), question.getHtml().contains("If we still walk to the previous node"));
        // The answers load once the question's editor page has loaded.
        editorLoaded(question);
        RecyclerView answers = (RecyclerView) detail.findViewById(R.id.rv_answer_list);
        waitAnswer(answers, "Sun Mei", "Copy the next node into it");

        detail.findViewById(R.id.tv_question_answer_save).performClick();
        // An empty reply is refused with a toast before anything is sent.
        assertEquals("请确保回复内容已填写", toast());
        ((TextView) detail.findViewById(R.id.et_question_answer_content)).setText("Right: copy the next node, then unlink it.");
        detail.findViewById(R.id.tv_question_answer_save).performClick();
        // The new answer appears under Wang Lin, the logged-in teacher's name, and the input is
        // cleared afterwards.
        waitAnswer(answers, "Wang Lin", "Right: copy the next node, then unlink it.");
        assertEquals("回复成功", toast());
        assertEquals("", AppFlow.text(detail, R.id.et_question_answer_content));
        // The server's answers table must hold the content as a JSON field, which shows the answer
        // was stored, not only displayed.
        assertTrue(AppFlow.server().table("answers").contains("\"content\":\"Right: copy the next node, then unlink it.\""));
        Screens.save(detail.getWindow().getDecorView(), "answered");

        // Back in the list the question shows the teacher's answer as its newest.
        detail.llReturn.performClick();
        // Passing the question screen's result back makes the course list show the new answer as
        // the newest.
        returnResult(detail, course);
        waitShown(course, "Wang Lin回复：Right: copy the next node, then unlink it.");
    }
}
