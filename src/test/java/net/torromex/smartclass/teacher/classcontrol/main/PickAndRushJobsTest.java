/*
 * Robolectric tests of the console's random pick and rush answer, with the console set up by
 * Lesson and one ClassPeer joined either to the default LAN group as the PC or to vice_B-301 as
 * the classroom box. The student menu's popup starts each feature. Dialogs are found by fragment
 * tag and polled until showing, and picker pages are found among the picker's child fragments by
 * type. Events go both ways: the test awaits what the console sends on the peer, and emits results
 * or commands for the console to show. The lesson and peer fields are created in open and released
 * in leave.
 */
package net.torromex.smartclass.teacher.classcontrol.main;

import static net.torromex.smartclass.teacher.classcontrol.main.ClassMainJobsTest.box;
import static net.torromex.smartclass.teacher.classcontrol.main.ClassMainJobsTest.later;
import static net.torromex.smartclass.teacher.classcontrol.main.ClassMainJobsTest.latestPopup;
import static net.torromex.smartclass.teacher.classcontrol.main.ClassMainJobsTest.tap;
import static net.torromex.smartclass.teacher.classcontrol.main.ClassMainJobsTest.text;
import static net.torromex.smartclass.teacher.classcontrol.main.ClassMainJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.ClassPeer;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.classcontrol.Lesson;
import net.torromex.smartclass.teacher.common.dialog.CompetitiveDialog;
import net.torromex.smartclass.teacher.common.dialog.PickerDialog;
import net.torromex.smartclass.teacher.common.dialog.frags.GroupPickerFragment;
import net.torromex.smartclass.teacher.common.dialog.frags.StudentPickerFragment;
import net.torromex.smartclass.teacher.net.lannet.LanServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Random pick and rush answer from the console's student menu; ClassPeers play the PC and the box. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickAndRushJobsTest {
    private Lesson lesson;
    private ClassPeer peer;

    @Before
    public void fresh() {
        // Each test starts on a fresh server, so box B-301 holds no rush from an earlier test.
        AppFlow.freshServer();
    }

    @After
    public void leave() {
        // Both fields are checked because a failure inside open can leave either one null.
        if (peer != null) {
            peer.close();
        }
        if (lesson != null) {
            lesson.leave();
        }
    }

    /** Class 801's console with the PC (or the box) in its room. */
    private void open(String emitType, String group, String... events) throws Exception {
        lesson = new Lesson();
        // An empty group means the default LAN group LanServer.mGroup, where the PC sits; the box
        // tests pass vice_B-301. emitType is the join event: join_group or join_box_group.
        peer = new ClassPeer().join(emitType, group.isEmpty() ? LanServer.mGroup : group, events);
    }

    private void studentMenu(int item) {
        // The student button must be tapped first, because the item is looked up in the most
        // recent popup's content view.
        tap(lesson.console.findViewById(R.id.rl_student));
        tap(latestPopup().getContentView().findViewById(item));
    }

    private DialogFragment shown(final String tag) throws Exception {
        // The one-element array lets the anonymous Callable store the fragment it finds. The wait
        // ends only when the fragment exists, has a dialog and that dialog is showing; the last
        // fragment found is returned.
        final DialogFragment[] dialog = new DialogFragment[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                dialog[0] = (DialogFragment) lesson.console.getSupportFragmentManager().findFragmentByTag(tag);
                return dialog[0] != null && dialog[0].getDialog() != null && dialog[0].getDialog().isShowing();
            }
        });
        return dialog[0];
    }

    /**
     * Returns the view of the first child fragment that is an instance of type. The picker holds
     * both the student and group pages, so a test can read either.
     */
    private static View page(DialogFragment picker, Class<? extends Fragment> type) {
        for (Fragment f : picker.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Polls until the view with id under root shows exactly value.
     */
    private static void waitText(final View root, final int id, final String value) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(text(root, id));
            }
        });
    }

    /** The teacher starts a student pick, the PC answers with the student, then closes the pick. */
    @Test
    public void teacherPicksAStudent() throws Exception {
        // The PC joins the default group and records start_extract and close_extract.
        open("join_group", "", "start_extract", "close_extract");
        studentMenu(R.id.rl_cd);
        final DialogFragment picker = shown(PickerDialog.class.getName());
        View student = page(picker, StudentPickerFragment.class);
        // Starting on the student page sends type student. It shows the picking text as the name,
        // and the group page's start button also shows a busy text.
        tap(student.findViewById(R.id.btn_start));
        assertEquals("student", new JSONObject(peer.await("start_extract", 5000)).getString("type"));
        assertEquals("正在抽取…", text(student, R.id.tv_name));
        assertEquals("正在抽取学生…", text(page(picker, GroupPickerFragment.class), R.id.btn_start));
        // The result goes to the default group. The name shows, and the start button switches to
        // its retry text.
        peer.emit(LanServer.mGroup, "result_extract", new JSONObject().put("type", "student").put("name", "Liu Yang"));
        waitText(student, R.id.tv_name, "Liu Yang");
        assertEquals("重新抽取", text(student, R.id.btn_start));
        Screens.save(picker.getDialog().getWindow().getDecorView(), "student-picked");
        peer.emit(LanServer.mGroup, "close_extract", new JSONObject());
        // The picker counts as closed whether its dialog was dismissed or removed.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.getDialog() == null || !picker.getDialog().isShowing();
            }
        });
        peer.await("close_extract", 5000);
    }

    /** A group pick the PC starts opens the picker on its group page; the teacher closes it. */
    @Test
    public void pcStartsAGroupPick() throws Exception {
        open("join_group", "", "close_extract");
        // The PC starts a group pick. The console opens the picker itself on the group page, index
        // 1 of the view pager.
        peer.emit(LanServer.mGroup, "start_extract", new JSONObject().put("type", "group"));
        final DialogFragment picker = shown(PickerDialog.class.getName());
        View group = page(picker, GroupPickerFragment.class);
        waitText(group, R.id.tv_name, "正在抽取…");
        assertEquals(1, ((ViewPager) picker.getView().findViewById(R.id.viewpager)).getCurrentItem());
        peer.emit(LanServer.mGroup, "result_extract", new JSONObject().put("type", "group").put("name", "第2组"));
        waitText(group, R.id.tv_name, "第2组");
        // Only the group page is busy; the student page keeps its idle start text.
        assertEquals("开始抽取", text(page(picker, StudentPickerFragment.class), R.id.btn_start));
        Screens.save(picker.getDialog().getWindow().getDecorView(), "group-picked");
        // Closing from the console sends close_extract to the PC, after which the dialog is not
        // showing.
        tap(picker.getView().findViewById(R.id.rl_close));
        peer.await("close_extract", 5000);
        assertFalse(picker.getDialog() != null && picker.getDialog().isShowing());
    }

    /** The teacher starts a rush answer on the box, a student's answer shows, again starts a new round, closing ends it. */
    @Test
    public void rushAnswer() throws Exception {
        // The peer acts as the box, joining vice_B-301 with join_box_group, and records both begin
        // events and the close.
        open("join_box_group", "vice_B-301", "teacher_mob_rush_answer_begin", "teacher_rush_answer_begin",
                "teacher_rush_answer_close");
        studentMenu(R.id.rl_qd);
        // Choosing rush sends two begins: teacher_mob_rush_answer_begin with snapshotId "801" and
        // isTeacher true, and teacher_rush_answer_begin, whose rush_id ties later results to this
        // round.
        JSONObject begin = new JSONObject(peer.await("teacher_mob_rush_answer_begin", 5000));
        assertEquals("801", begin.getString("snapshotId"));
        assertTrue(begin.getBoolean("isTeacher"));
        final String rushId = new JSONObject(peer.await("teacher_rush_answer_begin", 5000)).getString("rush_id");
        final DialogFragment rush = shown("competitiveDialog");
        final View view = rush.getView();
        assertTrue(view.findViewById(R.id.rl_competitive_ing).isShown());
        // The result carries the same rush_id and snapshotId, so the dialog shows this student and
        // time.
        peer.emit("vice_B-301", "teacher_rush_answer_result", new JSONObject().put("rush_id", rushId)
                .put("snapshotId", "801").put("name", "Chen Yu").put("elapsedTime", "2.4"));
        waitText(view, R.id.tv_competitive_user_name, "Chen Yu");
        // The name must still be shown 1200 ms later, and the elapsed time 2.4 is shown with its
        // label and an s suffix.
        later(1200);
        assertTrue(view.findViewById(R.id.tv_competitive_user_name).isShown());
        assertEquals("用时:2.4s", text(view, R.id.tv_use_time));
        Screens.save(rush.getDialog().getWindow().getDecorView(), "rush-result");

        // Again: the box starts a new round, shown in a new dialog; the closed one follows no round.
        tap(view.findViewById(R.id.tv_competitive_again));
        // Tapping again makes the server's box record hold a rush whose rush_id differs from the
        // first round's; the wait polls until it does.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return box("B-301").has("rush") && !rushId.equals(box("B-301").getAsJsonObject("rush").get("rush_id").getAsString());
            }
        });
        String again = box("B-301").getAsJsonObject("rush").get("rush_id").getAsString();
        // The new round shows in a new dialog, looked up again by tag, so the view checked is the
        // one showing now.
        final View next = shown("competitiveDialog").getView();
        peer.emit("vice_B-301", "teacher_rush_answer_result", new JSONObject().put("rush_id", again)
                .put("snapshotId", "801").put("name", "Liu Yang").put("elapsedTime", "1.1"));
        waitText(next, R.id.tv_competitive_user_name, "Liu Yang");
        later(500);
        // No crash report file may exist under the app's files directory once the second result
        // has reached the new dialog.
        assertFalse(new File(AppFlow.app().getFilesDir(), "crash/crash_report.txt").exists());
        tap(next.findViewById(R.id.iv_close_competitive_result));
        // The close must reach the box naming the second round's id.
        assertTrue(peer.await("teacher_rush_answer_close", "isTeacher", 5000).contains(again));
        // Closing removes the rush from the server's box record and the dialog fragment from the
        // console.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !box("B-301").has("rush") && lesson.console.getSupportFragmentManager()
                        .findFragmentByTag("competitiveDialog") == null;
            }
        });
    }

    /** The console was covered by another screen and shown again; a rush the box then starts shows one dialog. */
    @Test
    public void boxStartsARushAfterTheConsoleWasCovered() throws Exception {
        // No event types are recorded; the box only emits the begin.
        open("join_box_group", "vice_B-301");
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming through Instrumentation stands for another screen covering the
        // console and leaving again.
        host.callActivityOnPause(lesson.console);
        host.callActivityOnResume(lesson.console);
        peer.emit("vice_B-301", "teacher_rush_answer_begin", new JSONObject().put("rush_id", "r-7").put("snapshotId", "801"));
        shown("competitiveDialog");
        // After 500 ms and an idle, the fragments are counted by type rather than tag, and exactly
        // one CompetitiveDialog must be present.
        later(500);
        AppFlow.idle();
        int dialogs = 0;
        for (Fragment f : lesson.console.getSupportFragmentManager().getFragments()) {
            dialogs += f instanceof CompetitiveDialog ? 1 : 0;
        }
        assertEquals(1, dialogs);
    }
}
