/*
 * Robolectric tests of recording and the student barrage on class 801's console, with ClassPeer
 * instances in the room for the PC and, in the barrage test, a student. Recording goes through
 * RecordingActivity, reached from the console and followed with AppFlow.follow. Its state text
 * changes on the teacher's taps and on record_class events from the PC, and the server snapshot
 * confirms what was stored. The barrage checks render the barrage view into a bitmap and search
 * for an exact pixel colour, polling while messages scroll in.
 */
package net.torromex.smartclass.teacher.classcontrol.main;

import static net.torromex.smartclass.teacher.classcontrol.main.ClassMainJobsTest.later;
import static net.torromex.smartclass.teacher.classcontrol.main.ClassMainJobsTest.snapshot;
import static net.torromex.smartclass.teacher.classcontrol.main.ClassMainJobsTest.tap;
import static net.torromex.smartclass.teacher.classcontrol.main.ClassMainJobsTest.toast;
import static net.torromex.smartclass.teacher.classcontrol.main.ClassMainJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.ClassPeer;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.classcontrol.RecordingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Recording and the students' barrage from the console of class 801; ClassPeers play the PC and a student. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingAndBarrageJobsTest {
    /**
     * Room name used for every join and emit in these tests.
     */
    private static final String CLASS_801 = "1001_teacherRoom_801";
    private ClassPeer pc;
    private ClassPeer student;
    private ClassMainActivity console;

    @Before
    public void setUp() {
        AppFlow.freshServer();
    }

    @After
    public void tearDown() {
        AppFlow.closeScreens();
        // Either peer can be null: noRecordingDevice creates neither, and
        // recordingControlledWithThePc creates no student.
        for (ClassPeer peer : new ClassPeer[]{pc, student}) {
            if (peer != null) {
                peer.close();
            }
        }
    }

    /**
     * Opens the lesson's console and waits up to 10000 ms for its title, which differs by lesson.
     */
    private void open(String lesson, String title) throws Exception {
        console = ClassConsole.open(lesson);
        AppFlow.waitForText(console, R.id.tv_title, title, 10000);
    }

    /** The teacher starts and stops recording, the PC pauses it and sends the saved list; each shows. */
    @Test
    public void recordingControlledWithThePc() throws Exception {
        // The PC joins before the console opens, so it is already recording record_class events.
        pc = new ClassPeer().join("join_group", CLASS_801, "record_class");
        open("2.3 Linked lists", "课件讲授");
        assertEquals("一键录课", AppFlow.text(console, R.id.recording_text));
        tap(console.findViewById(R.id.rl_recording));
        final RecordingActivity recording = AppFlow.follow(RecordingActivity.class, 5000);
        assertEquals("等待录制", AppFlow.text(recording, R.id.state_tv));
        tap(recording.findViewById(R.id.play_btn));
        // Start sends state "1" as a string; stop later sends "0".
        assertEquals("1", new JSONObject(pc.await("record_class", 5000)).getString("state"));
        assertEquals("录制中", AppFlow.text(recording, R.id.state_tv));
        // Waits up to 5000 ms for the timer to reach one second, so the clock runs while
        // recording.
        AppFlow.waitForText(recording, R.id.time_tv, "00:00:01", 5000);

        // State 2 from the PC pauses: the state text changes and the continue button shows.
        pc.emit(CLASS_801, "record_class", new JSONObject().put("state", 2));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "暂停录制".equals(AppFlow.text(recording, R.id.state_tv))
                        && recording.findViewById(R.id.continue_btn).isShown();
            }
        });
        tap(recording.findViewById(R.id.stop_btn));
        // Waits for the record_class event whose JSON contains state "0", skipping the earlier
        // start event.
        pc.await("record_class", "\"state\":\"0\"", 5000);
        // The server's record status is back to 0, and its list holds exactly one saved entry,
        // which is then sent as the PC's record_class_list.
        JsonObject record = snapshot(801).getAsJsonObject("state").getAsJsonObject("record");
        assertEquals(0, record.get("status").getAsInt());
        final JSONArray saved = new JSONArray(record.getAsJsonArray("list").toString());
        assertEquals(1, saved.length());

        pc.emit(CLASS_801, "record_class_list", saved);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recording.findViewById(R.id.record_layout).isShown();
            }
        });
        // The list shows its count, and the entry's startTime and durationText exactly as sent,
        // and the state returns to waiting.
        assertEquals("1条视频保存记录", AppFlow.text(recording, R.id.record_count_tv));
        assertEquals(saved.getJSONObject(0).getString("startTime"), AppFlow.text(recording, R.id.start_time));
        assertEquals(saved.getJSONObject(0).getString("durationText"), AppFlow.text(recording, R.id.count_time));
        assertEquals("等待录制", AppFlow.text(recording, R.id.state_tv));
        Screens.save(recording.getWindow().getDecorView(), "recording");
    }

    /** A room whose PC reports no recording device (802: status -1) shows so, with no controls. */
    @Test
    public void noRecordingDevice() throws Exception {
        // No peer joins here; the console shows the device status the server holds for this
        // lesson's room.
        open("2.4 Stacks", "准备上课");
        tap(console.findViewById(R.id.rl_recording));
        RecordingActivity recording = AppFlow.follow(RecordingActivity.class, 5000);
        assertTrue(recording.findViewById(R.id.no_device_layout).isShown());
        assertFalse(recording.findViewById(R.id.have_device_layout).isShown());
    }

    /** Students' messages scroll over the console; the teacher's switch reaches the PC, the PC's comes back. */
    @Test
    public void studentBarrage() throws Exception {
        // The PC records the switch and the responses to barrage messages; the student peer
        // records nothing and only emits.
        pc = new ClassPeer().join("join_group", CLASS_801, "switch_barrage", "barrage_message_rsp");
        student = new ClassPeer().join("join_group", CLASS_801);
        open("2.3 Linked lists", "课件讲授");
        final View barrage = console.findViewById(R.id.fv_barrage);
        assertTrue(barrage.isShown());
        // colorType 1 is expected to draw text in exactly 0xFFFF0000; showsColour waits until such
        // a pixel appears.
        student.emit(CLASS_801, "barrage_message", new JSONObject().put("content", "Nice trick!").put("colorType", 1));
        showsColour(barrage, 0xFFFF0000);
        // 1500 ms lets the message scroll further before the screenshot.
        later(1500);
        Screens.save(console.getWindow().getDecorView(), "barrage");

        tap(console.findViewById(R.id.dm_btn));
        JSONObject sent = new JSONObject(pc.await("switch_barrage", 5000));
        assertFalse(sent.getBoolean("open"));
        // The switch carries originId and eventTime alongside open.
        assertTrue(sent.has("originId") && sent.has("eventTime"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !barrage.isShown() && console.findViewById(R.id.dm_btn).isSelected();
            }
        });
        assertEquals("关闭学生弹幕", toast());
        assertFalse(snapshot(801).getAsJsonObject("state").get("barrage").getAsBoolean());
        // switched off, a student's message is dropped: it does not show once the PC switches back on
        student.emit(CLASS_801, "barrage_message", new JSONObject().put("content", "Too fast").put("colorType", 2));
        // Waiting for the PC's response that mentions Too fast means that message was handled
        // before barrage is switched on, so it cannot arrive afterwards.
        pc.await("barrage_message_rsp", "Too fast", 5000);
        // The PC turns barrage back on, after which dm_btn must end unselected.
        pc.emit(CLASS_801, "switch_barrage", new JSONObject().put("open", true));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return barrage.isShown();
            }
        });
        student.emit(CLASS_801, "barrage_message", new JSONObject().put("content", "Got it").put("colorType", 3));
        // The colorType 3 message draws its own value, and no pixel of 0xFFFF00C0 may be drawn.
        showsColour(barrage, 0xFF0054FF);
        assertFalse(drawn(barrage, 0xFFFF00C0));
        assertFalse(console.findViewById(R.id.dm_btn).isSelected());
    }

    /** Waits (the barrage scrolling in) until the view draws text of that colour. */
    private static void showsColour(final View view, final int colour) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll first advances time 100 ms so the barrage moves, then renders; a
                // hidden view fails the poll.
                later(100);
                return view.isShown() && drawn(view, colour);
            }
        });
    }

    private static boolean drawn(View view, int colour) {
        // Renders the view at its current size into an ARGB_8888 bitmap and scans every pixel for
        // an exact match. A view with zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // With the stride equal to the width, the array is filled row by row with no gaps.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int p : pixels) {
            if (p == colour) {
                return true;
            }
        }
        return false;
    }
}
