/*
 * Opens a lesson's roll-call screen from the console's student popup and checks its tabs, sign-in
 * code, auditing switch and grouping, with a ClassPeer playing the classroom PC. openRollCall must
 * run first, because it sets the lesson, peer, activity and decor view that every helper reads. It
 * then waits until the total shows 3. waitShown advances time and draws real frames so that pager
 * scrolls finish, then compares the visible texts against the three known student names. Each test
 * starts from a fresh server. The first test uses an in-class lesson stored as the first snapshot,
 * and the second uses a lesson not yet started, stored as the second.
 */
package net.torromex.smartclass.teacher.classcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.ClassPeer;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.common.dialog.QRcodeDialog;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.utils.GroupHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Roll call, the auditing switch and the groups of a class, from the class console's student menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RollCallJobsTest {
    /**
     * These four fields are set together by openRollCall, and the tests and waitShown assume it
     * has already run.
     */
    private Lesson lesson;
    private ClassPeer pc;
    private RollCallActivity roll;
    private View screen;

    /**
     * Resets the server's tables before each test, so stored flags and groupings from one test
     * cannot leak into the next.
     */
    @Before
    public void fresh() {
        AppFlow.freshServer();
    }

    /**
     * Closes the peer first, then leaves the lesson; both are null-checked for tests that fail
     * early.
     */
    @After
    public void leave() {
        if (pc != null) {
            pc.close();
        }
        if (lesson != null) {
            lesson.leave();
        }
    }

    private void openRollCall(String name, boolean inClass) throws Exception {
        // Lesson clicks the console's entry button until the class state equals inClass, so the
        // same path serves both a running class and one not yet started.
        lesson = new Lesson(name, inClass);
        pc = new ClassPeer().join("join_group", LanServer.mGroup, "show_qr_code", "class_enable_attend", "assign_group");
        lesson.console.findViewById(R.id.rl_student).performClick();
        // The student button opens a popup window. The roll-call entry lives in that window's
        // content view, reached through the app's latest popup.
        shadowOf(AppFlow.app()).getLatestPopupWindow().getContentView().findViewById(R.id.roll_call).performClick();
        roll = AppFlow.follow(RollCallActivity.class, 8000);
        screen = roll.getWindow().getDecorView();
        // A total of 3 means the class list has loaded, so the tabs tapped afterwards already hold
        // every student.
        AppFlow.waitForText(roll, R.id.tv_sum, "3", 8000);
    }

    /**
     * waitShown uses this list to check that students not named are absent, not merely that the
     * named ones are present.
     */
    private static final List<String> STUDENTS = Arrays.asList("Chen Yu", "Liu Yang", "Sun Mei");

    /**
     * Waits until these texts, and of the class's students only those named, are on screen. Time
     * passes and frames are drawn as on a device: the pager's scroll to a tapped tab runs on them.
     */
    private void waitShown(final String... texts) throws Exception {
        // The bitmap is sized once from the screen, so the screen must already be laid out. A zero
        // width or height would make createBitmap throw.
        final Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances 100 ms of main-looper time and draws a frame, which drives
                // the scroll animations that happen during drawing.
                Lesson.pass(100);
                screen.draw(frame);
                List<String> shown = new ArrayList<>();
                for (String text : Screens.visibleTexts(screen)) {
                    // visibleTexts entries have the form "Type: text", so everything up to ": " is
                    // cut off. For example, "TextView: abc" becomes "abc".
                    shown.add(text.substring(text.indexOf(": ") + 2));
                }
                // Any student not named must be absent. For a call with one student's name, that
                // student must show and the other two must not. Group labels are not in STUDENTS,
                // so they are only required to be present.
                List<String> others = new ArrayList<>(STUDENTS);
                others.removeAll(Arrays.asList(texts));
                return shown.containsAll(Arrays.asList(texts)) && Collections.disjoint(shown, others);
            }
        }, 8000);
    }

    private static JSONObject class801() throws Exception {
        // Class 801 is the first snapshot entry. The table is re-read on every call, so each
        // assertion sees the server's current state.
        return new JSONArray(AppFlow.server().table("snapshots")).getJSONObject(0);
    }

    @Test
    public void rollCallAuditAndGroups() throws Exception {
        openRollCall("2.3 Linked lists", true);
        // The unsigned tab should list exactly one student, and the signed tab the other two.
        Lesson.tap(screen, "未签到");
        waitShown("Sun Mei");
        Lesson.tap(screen, "已签到");
        waitShown("Chen Yu", "Liu Yang");

        // The sign-in code goes up on the big screen while the dialog shows it here.
        roll.findViewById(R.id.btn_sign).performClick();
        // await returns the payload whose text contains the given fragment; a non-empty result
        // shows the code was sent with show true.
        assertTrue(pc.await("show_qr_code", "\"show\":true", 8000).length() > 0);
        Dialog code = ShadowDialog.getLatestDialog();
        assertTrue(code instanceof QRcodeDialog && code.isShowing());
        code.dismiss();
        // Dismissing the dialog sends show false, and after that the stored state's code flag
        // reads false.
        pc.await("show_qr_code", "\"show\":false", 8000);
        assertFalse(class801().getJSONObject("state").getBoolean("code"));

        // The PC turns auditing off; the teacher turns it on again here.
        pc.emit(LanServer.mGroup, "class_enable_attend", new JSONObject().put("enableAttend", false));
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The checkbox becomes enabled only after the PC's event is handled. At that point
                // the audit area is hidden because auditing is off.
                return roll.findViewById(R.id.cb_enable_audit).isEnabled();
            }
        }, 8000);
        assertFalse(roll.findViewById(R.id.ll_audit).isShown());
        // Tapping the checkbox's label turns auditing back on. The app sends enableAttend true,
        // the server stores it, and the audit area shows again.
        Lesson.tap(screen, "允许旁听");
        pc.await("class_enable_attend", "\"enableAttend\":true", 8000);
        assertTrue(class801().getBoolean("enableAttend"));
        assertTrue(roll.findViewById(R.id.ll_audit).isShown());

        // The class's groups, then the PC's new grouping.
        roll.findViewById(R.id.btn_radio_fz).performClick();
        AppFlow.idle();
        // Before the new grouping, the group tab shows two group labels and two students, with the
        // third student absent.
        waitShown("第1组", "第2组", "Chen Yu", "Liu Yang");
        JSONObject sun = new JSONObject().put("studentId", 2003).put("studentName", "Sun Mei").put("isLead", true);
        JSONObject chen = new JSONObject().put("studentId", 2001).put("studentName", "Chen Yu");
        JSONObject liu = new JSONObject().put("studentId", 2002).put("studentName", "Liu Yang").put("isLead", true);
        // Moves the third student into group index 0 as lead, together with the first student, and
        // leaves the second student alone in index 1. Afterwards only group 0's two members must
        // be on screen.
        pc.emit(LanServer.mGroup, "assign_group", new JSONObject().put("vice", false).put("group", new JSONArray()
                .put(new JSONObject().put("index", 0).put("list", new JSONArray().put(sun).put(chen)))
                .put(new JSONObject().put("index", 1).put("list", new JSONArray().put(liu)))));
        waitShown("Sun Mei", "Chen Yu");
        Screens.save(screen, "groups");
    }

    @Test
    public void teacherGroupsTheSignedStudents() throws Exception {
        // A lesson not yet started, whose stored data is the second snapshot entry.
        openRollCall("2.4 Stacks", false);
        Screens.save(screen, "rollcall");
        roll.findViewById(R.id.btn_radio_fz).performClick();
        AppFlow.idle();
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The minus button exists only after the group tab has built its controls, so
                // clicking it earlier would throw a NullPointerException.
                return roll.findViewById(R.id.btn_group_minos) != null;
            }
        }, 8000);
        // With vice screens the count starts at their number.
        roll.findViewById(R.id.btn_group_minos).performClick();
        assertEquals(String.valueOf(GroupHelper.viceCount - 1), AppFlow.text(roll, R.id.tv_group_num));
        roll.findViewById(R.id.btn_group_plus).performClick();
        // At most one group per vice screen.
        roll.findViewById(R.id.btn_group_plus).performClick();
        assertEquals(String.valueOf(GroupHelper.viceCount), AppFlow.text(roll, R.id.tv_group_num));
        // One more minus sets the count to viceCount - 1 before grouping starts. The assign_group
        // sent next carries two groups.
        roll.findViewById(R.id.btn_group_minos).performClick();
        roll.findViewById(R.id.btn_start_group).performClick();
        JSONObject sent = new JSONObject(pc.await("assign_group", 8000));
        assertEquals(2, sent.getJSONArray("group").length());
        JSONArray first = sent.getJSONArray("group").getJSONObject(0).getJSONArray("list");
        // The first group holds one student, who must then be visible while the other two students
        // are hidden.
        assertEquals(1, first.length());
        waitShown("第1组", "第2组", first.getJSONObject(0).getString("studentName"));
        // Back and forth between the tabs, the groups show again.
        for (int i = 0; i < 2; i++) {
            roll.findViewById(R.id.btn_radio_xs).performClick();
            AppFlow.idle();
            roll.findViewById(R.id.btn_radio_fz).performClick();
            AppFlow.idle();
            waitShown("第1组", "第2组", first.getJSONObject(0).getString("studentName"));
        }
        // The grouping is stored under the second snapshot's state.assignGroup, and it holds the
        // same two groups that were sent.
        JSONObject stored = new JSONArray(AppFlow.server().table("snapshots")).getJSONObject(1)
                .getJSONObject("state").getJSONObject("assignGroup");
        assertEquals(2, stored.getJSONArray("group").length());
    }
}
