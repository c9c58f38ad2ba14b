/*
 * Drives the teacher app under Robolectric through a course's homework: the submissions list and
 * its filters, grading with a score and comment, rejecting, annotating an answer's image, and the
 * homework's requirement. The package-visible static helpers chain login, the course list, the
 * homework list and a submission by tapping a row and following the activity it starts, and
 * returnResult passes a finished activity's result back to its starter. Each test starts from
 * freshly seeded server data and checks both what the screens show and what the server stored,
 * read through submission. RecordingWebView collects every script the editors evaluate, so a test
 * can find one that was not the last.
 */
package net.torromex.smartclass.teacher.homework;

import static org.junit.Assert.*;
import static net.torromex.smartclass.teacher.main.SupervisionSteps.shown;
import static net.torromex.smartclass.teacher.main.SupervisionSteps.tap;
import static net.torromex.smartclass.teacher.main.SupervisionSteps.toast;
import static net.torromex.smartclass.teacher.main.SupervisionSteps.waitShown;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quamenix.info.libraryapi.net.bean.AttachmentInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.classcontrol.ImageEditActivity;
import net.torromex.smartclass.teacher.classcontrol.Lesson;
import net.torromex.smartclass.teacher.homework.view.JWRichEditor;
import net.torromex.smartclass.teacher.utils.ScoreSelectDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * From the app's start through login, my courses and a course's homework tab to a
 * homework's submissions, grading, rejecting, annotating an answer's image and the requirement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = HomeworkJobsTest.RecordingWebView.class)
public class HomeworkJobsTest {

    @Before
    public void seed() {
        // Every test asserts names, counts and statuses of the seeded data, so each must start
        // from the seed again rather than from an earlier test's grading or rejecting.
        AppFlow.freshServer();
    }

    /** Waits for the list to show the text, then taps its row. */
    static void clickRow(final View list, final String text) throws Exception {
        // The list may still be loading from the server, so the row's text is awaited for up to
        // 8000 ms before the tap; tapping at once could miss a row not yet bound.
        AppFlow.waitUntil(() -> Screens.visibleTexts(list).toString().contains(text), 8000);
        tap(list, text);
    }

    /** Opens a tab of a drop-down menu and picks a row of its list. */
    static void choose(ViewGroup menu, String tab, String choice) {
        tap(menu, tab);
        // After the tab is tapped, the choice is tapped inside each direct child of the menu that
        // is both shown and a FrameLayout; hidden children and those of other types are skipped.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i).isShown() && menu.getChildAt(i) instanceof FrameLayout) {
                tap(menu.getChildAt(i), choice);
            }
        }
    }

    /** Login, my courses, "Data Structures" (it opens on its homework tab). */
    static CourseInfoActivity openCourse() throws Exception {
        // Logs in as account 13800000501 from the app's first screen; the returned activity holds
        // the course list.
        Activity main = AppFlow.loginFromStart("13800000501");
        clickRow(main.findViewById(R.id.rv_course_list), "Data Structures");
        return AppFlow.follow(CourseInfoActivity.class, 5000);
    }

    /** The submissions of a homework of the course. */
    static CourseHomeworkActivity openHomework(String title) throws Exception {
        clickRow(openCourse().findViewById(R.id.rv_homework_list), title);
        return AppFlow.follow(CourseHomeworkActivity.class, 5000);
    }

    /**
     * Returns the grading screen only once its student-name field shows this student, because the
     * submission fills in after the screen starts; tests that read its fields right away depend on
     * that wait.
     */
    static HomeworkCorrectingActivity openSubmission(CourseHomeworkActivity homework, String student) throws Exception {
        clickRow(homework.findViewById(R.id.rv_student_homework_list), student);
        HomeworkCorrectingActivity correcting = AppFlow.follow(HomeworkCorrectingActivity.class, 5000);
        AppFlow.waitForText(correcting, R.id.tv_homework_student_name, student, 8000);
        return correcting;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void returnResult(Activity from, Activity to) {
        // The caller must already have made the screen finish, so its result is set before it is
        // handed on.
        assertTrue(from.isFinishing());
        // Robolectric does not deliver results between activities by itself, so the finished
        // screen's result code and intent go to the starter's onActivityResult by hand, with the
        // finished screen's own intent standing for the request; idling then runs whatever that
        // handler posted.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppFlow.idle();
    }

    /** The WebView has loaded the editor's page (it runs no script here). */
    static void editorLoaded(JWRichEditor editor) {
        // Robolectric never loads the page, so onPageFinished is called by hand with the editor's
        // asset URL and the main looper runs 200 ms of posted work; anything the screen starts
        // only once its page is loaded runs after this.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** A student's submission to homework 301 as the stand-in keeps it. */
    static JsonObject submission(String userId) {
        // Parses the server's whole homework table and scans every homework's submissions,
        // matching only homework 301 and returning the first submission whose userId equals the
        // argument.
        for (JsonElement h : JsonParser.parseString(AppFlow.server().table("homework")).getAsJsonArray()) {
            for (JsonElement sub : h.getAsJsonObject().getAsJsonArray("submissions")) {
                if (h.getAsJsonObject().get("homeworkId").getAsInt() == 301
                        && userId.equals(sub.getAsJsonObject().get("userId").getAsString())) {
                    return sub.getAsJsonObject();
                }
            }
        }
        // Reached when homework 301 has no submission from this user; callers that go on to call
        // get then fail with a NullPointerException.
        return null;
    }

    @Test
    public void homeworkListLeadsToSubmissionsFilteredByStatus() throws Exception {
        CourseInfoActivity course = openCourse();
        // waitShown matches the visible texts joined with their view types; here the homework
        // row's three counters must read 3, 1 and 6 as seeded.
        waitShown(course, "待批：, TextView: 3, TextView: 未交：, TextView: 1, TextView: 总数：, TextView: 6");
        clickRow(course.findViewById(R.id.rv_homework_list), "Linked list exercises");
        CourseHomeworkActivity homework = AppFlow.follow(CourseHomeworkActivity.class, 5000);
        // Wu Fang's row is awaited first so the rows checked below are the loaded list, not an
        // empty one.
        waitShown(homework, "Wu Fang, AppCompatTextView: 未提交");
        Screens.save(homework.getWindow().getDecorView(), "submissions");
        // Rows not handed in or returned have no action, and show no action box.
        RecyclerView rows = (RecyclerView) homework.findViewById(R.id.rv_student_homework_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            String status = Lesson.textOf(rows.getChildAt(i), R.id.tv_homework_student_status);
            // A row's action box must be shown exactly when its status is neither 未提交 nor 退回; the
            // status is the assertion message, so a failing row can be told apart.
            boolean noAction = status.equals("未提交") || status.equals("退回");
            assertEquals(status, !noAction, rows.getChildAt(i).findViewById(R.id.tv_homework_student_do).isShown());
        }

        ViewGroup menu = (ViewGroup) homework.findViewById(R.id.dropDownMenu_homework);
        // Picking 未批改 under the 全部状态 tab leaves only ungraded submissions: Zheng Hao stays while
        // Chen Yu and Sun Mei drop out.
        choose(menu, "全部状态", "未批改");
        waitShown(homework, "未批改, AppCompatTextView: Zheng Hao");
        assertFalse(shown(homework).contains("Chen Yu"));
        assertFalse(shown(homework).contains("Sun Mei"));
        Screens.save(homework.getWindow().getDecorView(), "ungraded");

        // The search button refuses an empty name; a name narrows the list.
        homework.findViewById(R.id.iv_homework_search).performClick();
        // The empty-name check runs synchronously on the click, so its toast can be read without
        // idling.
        assertEquals("请输入学生姓名！", toast());
        ((TextView) homework.findViewById(R.id.et_homework_student_name)).setText("Zhou");
        homework.findViewById(R.id.iv_homework_search).performClick();
        waitShown(homework, "Zhou Kai");
        // The narrowed list comes back from the server, so Liu Yang's disappearance is polled
        // rather than checked once.
        AppFlow.waitUntil(() -> !shown(homework).contains("Liu Yang"), 8000);

        clickRow(homework.findViewById(R.id.rv_student_homework_list), "Zhou Kai");
        // The row starts the grading screen for a result; its extras carry homework 301 and
        // position 0.
        Intent next = shadowOf(homework).getNextStartedActivityForResult().intent;
        assertEquals(HomeworkCorrectingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(301, next.getIntExtra("homeworkId", 0));
        assertEquals(0, next.getIntExtra("position", -1));
    }

    @Test
    public void gradingSubmitsTheScoreAndMovesToTheNextStudent() throws Exception {
        CourseHomeworkActivity homework = openHomework("Linked list exercises");
        HomeworkCorrectingActivity correcting = openSubmission(homework, "Liu Yang");
        JWRichEditor answer = (JWRichEditor) correcting.findViewById(R.id.tv_homework_contents);
        // The answer is read from the editor's HTML, while the student number 2023010102 appears
        // among the shown texts.
        assertTrue(answer.getHtml(), answer.getHtml().contains("See the photo of my solution."));
        assertTrue(shown(correcting), shown(correcting).contains("2023010102"));

        // No score yet: the submission is refused and nothing is sent.
        correcting.findViewById(R.id.tv_homework_commit).performClick();
        assertEquals("请输入成绩(0-100)！", toast());
        // Status 0 in the server's record stays unchanged, which shows the refused commit sent
        // nothing.
        assertEquals(0, submission("2002").get("status").getAsInt());

        correcting.findViewById(R.id.et_homework_score).performClick();
        AppFlow.idle();
        // The score field opens a ScoreSelectDialog fragment tagged "select"; idling first lets
        // its fragment transaction run so findFragmentByTag can find it.
        ScoreSelectDialog dialog = (ScoreSelectDialog) correcting.getSupportFragmentManager().findFragmentByTag("select");
        clickRow(dialog.getView().findViewById(R.id.rv_score_list), "85");
        Screens.save(dialog.getDialog().getWindow().getDecorView(), "grading-score");
        ((TextView) dialog.getView().findViewById(R.id.et_score_edit)).setText("88.5");
        dialog.getView().findViewById(R.id.dialog_edit_confirm).performClick();
        AppFlow.idle();
        assertEquals("88.5", AppFlow.text(correcting, R.id.et_homework_score));
        ((JWRichEditor) correcting.findViewById(R.id.et_homework_comments)).setHtml("Clear and complete.");
        Screens.save(correcting.getWindow().getDecorView(), "correcting");
        correcting.findViewById(R.id.tv_homework_commit).performClick();

        // The next ungraded student follows; "previous" goes back to the graded one.
        AppFlow.waitForText(correcting, R.id.tv_homework_student_name, "Zhou Kai", 8000);
        assertEquals("批改成功！", toast());
        assertEquals("", AppFlow.text(correcting, R.id.et_homework_score));
        assertTrue(shown(correcting).contains("tests.docx"));
        assertFalse(shown(correcting).contains("solution.png"));
        JsonObject graded = submission("2002");
        // The graded record of user 2002 now holds status 1, the decimal score 88.5 and the
        // comment text.
        assertEquals(1, graded.get("status").getAsInt());
        assertEquals(88.5, graded.get("score").getAsDouble(), 0);
        assertEquals("Clear and complete.", graded.get("comment").getAsString());
        // Going back to the graded submission shows its stored score and hides both the reject
        // button and the previous button.
        correcting.findViewById(R.id.tv_homework_pre).performClick();
        AppFlow.waitForText(correcting, R.id.tv_homework_student_name, "Liu Yang", 8000);
        assertEquals("88.5", AppFlow.text(correcting, R.id.et_homework_score));
        assertEquals(View.GONE, correcting.findViewById(R.id.go_back).getVisibility());
        assertEquals(View.GONE, correcting.findViewById(R.id.tv_homework_pre).getVisibility());

        correcting.findViewById(R.id.back).performClick();
        returnResult(correcting, homework);
        // The row's status turns to 已批改 next to the 查看 action, and its submit time is read from
        // the server's record so the expected text matches whatever was seeded.
        waitShown(homework, "Liu Yang, AppCompatTextView: " + graded.get("submitTime").getAsString()
                + ", AppCompatTextView: 查看, AppCompatTextView: 已批改");
    }

    @Test
    public void aScoreAbove100IsCappedAndTheLastSubmissionClosesGrading() throws Exception {
        CourseHomeworkActivity homework = openHomework("Linked list exercises");
        final HomeworkCorrectingActivity correcting = openSubmission(homework, "Zheng Hao");
        correcting.findViewById(R.id.et_homework_score).performClick();
        AppFlow.idle();
        ScoreSelectDialog dialog = (ScoreSelectDialog) correcting.getSupportFragmentManager().findFragmentByTag("select");
        TextView typed = (TextView) dialog.getView().findViewById(R.id.et_score_edit);
        // Typing 101 is corrected to 100 in the field itself and the range toast appears at once;
        // confirming then carries 100 to the grading screen.
        typed.setText("101");
        assertEquals("100", typed.getText().toString());
        assertEquals("请输入成绩(0-100)！", toast());
        dialog.getView().findViewById(R.id.dialog_edit_confirm).performClick();
        AppFlow.idle();
        correcting.findViewById(R.id.tv_homework_commit).performClick();
        // With no further ungraded submission after Zheng Hao's, the commit finishes the screen
        // with the 没有更多了~ toast instead of loading another student.
        AppFlow.waitUntil(() -> correcting.isFinishing(), 8000);
        assertEquals("没有更多了~", toast());
        assertEquals(100, submission("2006").get("score").getAsInt());
        returnResult(correcting, homework);
        waitShown(homework, "Zheng Hao, AppCompatTextView: " + submission("2006").get("submitTime").getAsString()
                + ", AppCompatTextView: 查看, AppCompatTextView: 已批改");
    }

    @Test
    public void anAnswersImageIsAnnotatedUploadedAndPutInTheComment() throws Exception {
        HomeworkCorrectingActivity correcting = openSubmission(openHomework("Linked list exercises"), "Liu Yang");
        JWRichEditor comments = (JWRichEditor) correcting.findViewById(R.id.et_homework_comments);
        // Marks the comment editor's page as loaded before it is used, since the uploaded image is
        // inserted into this editor at the end.
        editorLoaded(comments);
        JWRichEditor answer = (JWRichEditor) correcting.findViewById(R.id.tv_homework_contents);
        // The seeded answer embeds this image under the server's base URL.
        String image = AppFlow.server().baseUrl() + "files/seed/page1.png";
        assertTrue(answer.getHtml(), answer.getHtml().contains(image));

        // The teacher taps the image in the answer.
        shadowOf(answer).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        answer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
        final ImageEditActivity edit = AppFlow.follow(ImageEditActivity.class, 5000);
        assertEquals(image, edit.getIntent().getStringExtra("imageUrl"));
        // Drawing starts only after the editor's private field booleCheckWidth reads true.
        AppFlow.waitUntil(() -> ReflectionHelpers.getField(edit, "booleCheckWidth"), 8000);

        // Pen on, one stroke, save: the drawn image goes to the stand-in's upload.
        edit.findViewById(R.id.iv_image_edit).performClick();
        View drawing = edit.findViewById(R.id.image_drawing_view);
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 400, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 350, 480, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 350, 480, 0));
        AppFlow.idle();
        Screens.save(edit.getWindow().getDecorView(), "annotate");
        // Makes sure a DCIM folder exists on external storage before the commit saves the drawing.
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        edit.findViewById(R.id.tv_edit_commit).performClick();
        AppFlow.waitUntil(() -> edit.isFinishing(), 8000);
        // The result intent's updateUrl must point under the server's files/ path, and reading
        // that URL back must give an image 16 pixels wide.
        String uploaded = shadowOf(edit).getResultIntent().getStringExtra("updateUrl");
        assertTrue(uploaded, uploaded.startsWith(AppFlow.server().baseUrl() + "files/"));
        BufferedImage stored = ImageIO.read(new URL(uploaded));
        assertEquals(16, stored.getWidth());

        // Back on the grading screen the uploaded image is put into the teacher's comment.
        RecordingWebView.scripts.clear();
        returnResult(edit, correcting);
        // 300 ms of main-looper time lets work posted by onActivityResult run before the scripts
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The whole recorded list is the failure message, so a wrongly quoted insertImage call can
        // be seen next to the expected one.
        assertTrue(RecordingWebView.scripts.toString(),
                RecordingWebView.scripts.contains("javascript:RE.insertImage('" + uploaded + "', 'picture\" style=\"max-width:90%');"));
    }

    @Test
    public void aRejectedSubmissionGoesBackWithTheTeachersOpinion() throws Exception {
        CourseHomeworkActivity homework = openHomework("Linked list exercises");
        HomeworkCorrectingActivity correcting = openSubmission(homework, "Zhou Kai");
        // An attachment still being converted does not open.
        tap(correcting.findViewById(R.id.ll_homework_attachments), "tests.docx");
        assertEquals("转码中...", toast());

        correcting.findViewById(R.id.go_back).performClick();
        HomeworkRejectActivity reject = AppFlow.follow(HomeworkRejectActivity.class, 5000);
        // An empty opinion is refused with a toast before anything is sent.
        reject.findViewById(R.id.tv_homework_opinion_commit).performClick();
        assertEquals("请填写退回意见", toast());
        ((TextView) reject.findViewById(R.id.et_homework_opinion)).setText("Please add the test output.");
        Screens.save(reject.getWindow().getDecorView(), "reject");
        reject.findViewById(R.id.tv_homework_opinion_commit).performClick();
        AppFlow.waitUntil(() -> reject.isFinishing(), 8000);
        JsonObject rejected = submission("2004");
        // The server stores status 4 for the returned submission, with the opinion as its comment.
        assertEquals(4, rejected.get("status").getAsInt());
        assertEquals("Please add the test output.", rejected.get("comment").getAsString());

        // Grading ends there and the list shows the submission returned.
        returnResult(reject, correcting);
        // The reject screen's result goes to the grading screen first, which must then finish,
        // since returnResult fails on a screen that has not; only then does the grading screen's
        // result reach the list.
        returnResult(correcting, homework);
        waitShown(homework, "Zhou Kai, AppCompatTextView: " + rejected.get("submitTime").getAsString()
                + ", AppCompatTextView: 退回");
    }

    @Test
    public void theRequirementShowsItsTextAndOpensItsAttachment() throws Exception {
        CourseHomeworkActivity homework = openHomework("Linked list exercises");
        // The header's right-hand button opens the homework's requirement screen.
        homework.findViewById(R.id.right).performClick();
        HomeworkDetailActivity detail = AppFlow.follow(HomeworkDetailActivity.class, 5000);
        waitShown(detail, "exercises.pdf");
        Screens.save(detail.getWindow().getDecorView(), "homework-requirement");
        assertEquals("Linked list exercises", AppFlow.text(detail, R.id.tv_title));
        // Only the :59 minutes of the due time are checked, not the full date.
        assertTrue(AppFlow.text(detail, R.id.tv_homework_do_last_time).contains(":59"));
        JWRichEditor content = (JWRichEditor) detail.findViewById(R.id.tv_homework_contents);
        assertTrue(content.getHtml(), content.getHtml().contains("Implement insert and delete for a singly linked list."));

        tap(detail.findViewById(R.id.ll_homework_attachments), "exercises.pdf");
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(DocumentDocActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("exercises.pdf", viewer.getStringExtra("name"));
        AttachmentInfo attachment = (AttachmentInfo) viewer.getSerializableExtra("attachmentInfo");
        assertEquals(7001, attachment.attachmentId);
        // The default true makes a missing isShowBtn extra fail, so the viewer must be told
        // outright to hide its button.
        assertFalse(viewer.getBooleanExtra("isShowBtn", true));
    }

    /** WebView's scripts as the editors run them (the last alone is kept by Robolectric). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so it gathers scripts from every WebView across tests; a test clears it before
         * the part it checks.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Recording first and then delegating keeps the normal shadow's handling, including
            // its own record of the last script.
            super.evaluateJavascript(script, callback);
        }
    }
}
