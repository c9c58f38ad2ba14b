/*
 * Runs a class session through Lesson, with a ClassPeer joined to LanServer.mGroup that hears the
 * custom_action messages the teacher's screens send, while action emits question-bank messages
 * into the group as the PC does. The test pushes a bank question and follows its answers to the
 * end, filters the bank, then has the group push a subjective question. Both are released after
 * each test, the peer first.
 */
package net.torromex.smartclass.teacher.classcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.ClassPeer;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.classcontrol.adapter.ExamInteraction;
import net.torromex.smartclass.teacher.classcontrol.adapter.ExamSubjective;
import net.torromex.smartclass.teacher.net.lannet.LanServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The question bank from the class console, a question pushed by the teacher and one by the PC. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamBankJobsTest {
    private Lesson lesson;
    private ClassPeer room;

    /**
     * Either field is still null when the test failed before setting it, hence the checks.
     */
    @After
    public void leave() {
        if (room != null) {
            room.close();
        }
        if (lesson != null) {
            lesson.leave();
        }
    }

    /**
     * Reads only the rows attached to the list, in screen order, so a row not laid out is missing.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(Lesson.textOf(list.getChildAt(i), R.id.tv_exam_name));
        }
        return titles;
    }

    /**
     * Compares the list's string form, such as [A, B], with expected, polling for up to 8000 ms
     * until the bank has loaded.
     */
    private static void waitForTitles(final RecyclerView list, final String expected) throws Exception {
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(titles(list).toString());
            }
        }, 8000);
    }

    /**
     * Wraps the message in the envelope the app reads for the question bank: module, action and
     * data.
     */
    private void action(String action, JSONObject data) throws Exception {
        room.emit(LanServer.mGroup, "custom_action", new JSONObject().put("module", "question_bank")
                .put("action", action).put("data", data));
    }

    @Test
    public void browseFilterPushAndPcPush() throws Exception {
        AppFlow.freshServer();
        lesson = new Lesson();
        room = new ClassPeer().join("join_group", LanServer.mGroup, "custom_action");
        lesson.console.findViewById(R.id.exam_lib).performClick();
        ExamsLibraryActivity bank = AppFlow.follow(ExamsLibraryActivity.class, 8000);
        View screen = bank.getWindow().getDecorView();
        RecyclerView list = (RecyclerView) bank.findViewById(R.id.rv_exam_list);
        waitForTitles(list, "[Binary search on n sorted items takes?, Which structures are linear?, "
                + "Which review format do you prefer?, Describe a real-world use of a stack.]");
        // The teacher opens the multiple-choice question and pushes it with no time limit.
        Lesson.tap(screen, "Which structures are linear?");
        ExamDetailActivity detail = AppFlow.follow(ExamDetailActivity.class, 8000);
        // The detail screen holds the question as the first child of ll_exam_detail.
        ExamInteraction question = (ExamInteraction) ((android.view.ViewGroup) detail.findViewById(R.id.ll_exam_detail)).getChildAt(0);
        question.findViewById(R.id.push_btn).performClick();
        // The newest dialog is the time-limit chooser opened by the push button.
        Dialog timer = ShadowDialog.getLatestDialog();
        timer.findViewById(R.id.no_limit).performClick();
        timer.findViewById(R.id.sure_btn).performClick();
        // await returns the whole message as text; its data field is itself a JSON string, so it
        // is parsed a second time.
        JSONObject pushed = new JSONObject(new JSONObject(room.await("custom_action", "\"action\":\"push\"", 8000)).getString("data"));
        assertEquals(15, pushed.getInt("type"));
        long pushId = pushed.getLong("questionId");
        AppFlow.waitForText(detail, R.id.time_view, "不限时", 8000);
        // Students are signed in but none has answered: a random pick says there are too few answers.
        question.findViewById(R.id.draw_btn).performClick();
        assertEquals("回答人数不足无法抽搭", Lesson.toast());
        action("result", new JSONObject().put("questionId", pushId).put("userId", 2001).put("name", "Chen Yu").put("content", "A,C"));
        action("result", new JSONObject().put("questionId", pushId).put("userId", 2002).put("name", "Liu Yang").put("content", "A"));
        // Of the two answers one counts as right, shown as right over answered.
        AppFlow.waitForText(detail, R.id.right_num, "1/2人", 8000);
        Screens.save(detail.getWindow().getDecorView(), "pushed");
        question.findViewById(R.id.btn_end).performClick();
        room.await("custom_action", "\"action\":\"end\"", 8000);
        // The server records the ended push in the first snapshot, under the id the push message
        // carried, marked as published.
        JSONArray pushes = new JSONArray(AppFlow.server().table("snapshots")).getJSONObject(0).getJSONArray("pushes");
        assertEquals(pushId, pushes.getJSONObject(0).getLong("id"));
        assertTrue(pushes.getJSONObject(0).getBoolean("isPublish"));
        // Closing sends close to the group; idling lets the finish take effect before the check.
        question.findViewById(R.id.tv_close_btn).performClick();
        room.await("custom_action", "\"action\":\"close\"", 8000);
        AppFlow.idle();
        assertTrue(detail.isFinishing());

        // Switching from the personal bank to the shared one changes which questions the list
        // shows.
        Lesson.tap(screen, "个人题库");
        Lesson.tap(screen, "共享题库");
        waitForTitles(list, "[Binary search on n sorted items takes?, A queue is first in, first out., "
                + "Which review format do you prefer?]");
        // Filtering by type leaves the one question of that type.
        Lesson.tap(screen, "题型");
        Lesson.tap(screen, "判断题");
        waitForTitles(list, "[A queue is first in, first out.]");
        Screens.save(screen, "bank");

        // The PC pushes the subjective question of the bank.
        action("push", new JSONObject().put("questionId", 605).put("type", 17).put("time", -1));
        // The group's push opens a new detail screen without any tap; its first child is the
        // subjective kind, titled as in the bank.
        ExamDetailActivity fromPc = AppFlow.follow(ExamDetailActivity.class, 8000);
        View subjective = ((android.view.ViewGroup) fromPc.findViewById(R.id.ll_exam_detail)).getChildAt(0);
        assertTrue(subjective instanceof ExamSubjective);
        assertEquals("Describe a real-world use of a stack.", Lesson.textOf(subjective, R.id.push_title_text));
    }
}
