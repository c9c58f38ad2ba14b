/*
 * Exercises the class console (ClassMainActivity) reached from app start through
 * ClassConsole.open. ClassPeer objects join the class room group as the PC and the box room group
 * as the box, each subscribed to the events the console sends. Tests tap views, move the main
 * looper's clock forward with later() or waitFor() so delayed steps run, and then check three
 * things: events the peers received, LanServer's static state, and the server's snapshots and
 * boxes tables, which snapshot() and box() read as JSON. open() keeps the activity in opened so
 * tearDown can finish it before closing the peers.
 */
package net.torromex.smartclass.teacher.classcontrol.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.ClassPeer;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.common.dialog.NetErrorDialog;
import net.torromex.smartclass.teacher.common.dialog.QRcodeDialog;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The class console from the app's start; a ClassPeer in the class room plays
 * the classroom PC, one in the box room the box.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassMainJobsTest {
    /**
     * Room group names. A peer must join with the same name as the opened class's room, both to
     * hear the console and to have its own events reach it.
     */
    private static final String CLASS_801 = "1001_teacherRoom_801";
    private static final String CLASS_802 = "1001_teacherRoom_802";
    private static final String BOX = "vice_B-301";
    private ClassPeer pc;
    private ClassPeer box;
    /**
     * Set by the open helpers before any assertion runs, so tearDown can finish the console even
     * when a test fails.
     */
    private ClassMainActivity opened;

    @Before
    public void setUp() {
        AppFlow.freshServer();
    }

    /**
     * Finishes the console and idles first, so its teardown runs while the peers are still
     * connected. The peers are then closed, each only if the test created it.
     */
    @After
    public void tearDown() {
        if (opened != null) {
            opened.finish();
            AppFlow.idle();
        }
        if (pc != null) {
            pc.close();
        }
        if (box != null) {
            box.close();
        }
    }

    /** A class in progress opens on its courseware with the room's state and the server's data. */
    @Test
    public void consoleOpensWithTheClassState() throws Exception {
        final ClassMainActivity console = open("2.3 Linked lists");
        AppFlow.waitForText(console, R.id.tv_title, "课件讲授", 10000);
        assertEquals(View.VISIBLE, console.findViewById(R.id.rl_end_class).getVisibility());
        assertEquals(View.GONE, console.findViewById(R.id.rl_start_class).getVisibility());
        assertFalse(console.findViewById(R.id.btn_sync).isSelected());
        final RecyclerView thumbnails = (RecyclerView) console.findViewById(R.id.rv_ppt_next);
        // The student list, the nine thumbnails and the environment button all arrive
        // asynchronously, so they are polled while the clock advances.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LanServer.mStudentInfoList.size() == 3 && thumbnails.getAdapter().getItemCount() == 9
                        && console.findViewById(R.id.btn_control).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Chen Yu", LanServer.mStudentInfoList.get(0).studentName);
        assertEquals(61, LanServer.sceneId);
        Screens.save(console.getWindow().getDecorView(), "console-in-progress");
    }

    /** A room whose box has no automatic scene and no IoT hides the environment entry. */
    @Test
    public void environmentEntryHiddenWithoutSceneOrIot() throws Exception {
        // Also waiting for three students makes sure the room's data has arrived before the hidden
        // button is trusted, rather than checking before the button is first set.
        final ClassMainActivity console = open("13800000502", "3.1 TCP");
        AppFlow.waitForText(console, R.id.tv_title, "课件讲授", 10000);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return console.findViewById(R.id.btn_control).getVisibility() == View.GONE
                        && LanServer.mStudentInfoList.size() == 3;
            }
        });
        assertFalse(LanServer.haveAutoSceneMessageOpen);
    }

    /** Losing the classroom server shows the network error; reconnecting hides it again. */
    @Test
    public void lostConnectionShowsTheErrorUntilReconnected() throws Exception {
        ClassMainActivity console = open("2.3 Linked lists");
        AppFlow.waitForText(console, R.id.tv_title, "课件讲授", 10000);
        // Records the running server's ports before stopping it.
        URI http = URI.create(AppFlow.server().baseUrl());
        URI socket = URI.create(AppFlow.server().socketUrl());
        AppFlow.server().stop();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return netErrorShown();
            }
        });
        Screens.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "net-error");
        // The new server is started with the same ports the app already uses. The properties are
        // cleared in finally so they do not carry into later tests, even if the start fails.
        System.setProperty("classroom.port", "" + http.getPort());
        System.setProperty("classroom.socketPort", "" + socket.getPort());
        try {
            AppFlow.freshServer();
        } finally {
            System.clearProperty("classroom.port");
            System.clearProperty("classroom.socketPort");
        }
        // Reconnecting gets a longer limit (20000 ms) than the usual waits.
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !netErrorShown();
            }
        }, 20000);
    }

    /**
     * True only when the latest dialog is a NetErrorDialog, is showing and has a visible decor
     * view. A dialog whose decor is hidden counts as not shown even while isShowing is true.
     */
    private static boolean netErrorShown() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof NetErrorDialog && d.isShowing() && d.getWindow().getDecorView().getVisibility() == View.VISIBLE;
    }

    /** Starting a ready class reaches the PC and the server, offers recording; ending closes it. */
    @Test
    public void startRecordAndEndClass() throws Exception {
        pc = new ClassPeer().join("join_group", CLASS_802, "start_class", "record_class", "end_class");
        final ClassMainActivity console = open("2.4 Stacks");
        AppFlow.waitForText(console, R.id.tv_title, "准备上课", 10000);
        // Tapping start sends start_class to the PC. The 1800 ms advance lets the delayed steps
        // that change the title run.
        tap(console.findViewById(R.id.rl_start_class));
        pc.await("start_class", 5000);
        later(1800);
        AppFlow.waitForText(console, R.id.tv_title, "正在上课", 10000);
        // The server's snapshot for class 802 goes from status 1 after start to 2 after end.
        assertEquals(1, snapshot(802).get("status").getAsInt());
        assertTrue(LanServer.isInClass);
        final DialogFragment[] record = new DialogFragment[1];
        // The recording prompt is a DialogFragment found by its "recorddialog" tag, polled until
        // its view exists so its text can be read.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                record[0] = (DialogFragment) console.getSupportFragmentManager().findFragmentByTag("recorddialog");
                return record[0] != null && record[0].getView() != null;
            }
        });
        assertEquals("是否开启课堂教学视频录制？", text(record[0].getView(), R.id.tv_content));
        Screens.save(record[0].getDialog().getWindow().getDecorView(), "record-prompt");
        // Tapping this button is what starts recording here: the PC gets state "1" and the console
        // shows the recording label.
        tap(record[0].getView().findViewById(R.id.dialog_edit_cancle));
        assertEquals("1", new JSONObject(pc.await("record_class", 5000)).getString("state"));
        AppFlow.waitForText(console, R.id.recording_text, "录课中", 5000);
        // Ending asks for confirmation first. Only ok_btn sends end_class, finishes the console,
        // clears LanServer.isInClass and leaves record status 1 in the snapshot.
        tap(console.findViewById(R.id.rl_end_class));
        android.app.Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("确认结束上课吗？", text(warning.getWindow().getDecorView(), R.id.tv_warning));
        tap(warning.findViewById(R.id.ok_btn));
        pc.await("end_class", 5000);
        assertTrue(console.isFinishing());
        assertFalse(LanServer.isInClass);
        assertEquals(2, snapshot(802).get("status").getAsInt());
        assertEquals(1, snapshot(802).getAsJsonObject("state").getAsJsonObject("record").get("status").getAsInt());
    }

    /** Once the PC leaves the class, only start and QR events still go out; playing is refused. */
    @Test
    public void outOfClassOnlyStartAndQrEventsAreSent() throws Exception {
        // The PC listens only for the volume and QR-scale events, so it can show which of the two
        // the console still sends.
        pc = new ClassPeer().join("join_group", CLASS_801, "course_volume", "scale_qr_code");
        ClassMainActivity console = open("2.3 Linked lists");
        AppFlow.waitForText(console, R.id.tv_title, "课件讲授", 10000);
        // The PC leaving the class puts the console back to the ready title.
        pc.emit(CLASS_801, "exit_class", new JSONObject());
        AppFlow.waitForText(console, R.id.tv_title, "准备上课", 10000);
        // A page_tap moves the courseware to content 80107, and pageWith then finds the shown page
        // that has a volume button.
        pc.emit(CLASS_801, "page_tap", new JSONObject().put("snapshotContentId", 80107));
        final View video = pageWith(console, R.id.ic_vol_add);
        tap(video.findViewById(R.id.play_btn));
        assertEquals("未开始上课，功能暂时无法使用", toast());
        tap(video.findViewById(R.id.ic_vol_add));
        tap(console.findViewById(R.id.qr_btn));
        later(300);
        tap(latestPopup().getContentView().findViewById(R.id.add_btn));
        assertEquals("1", new JSONObject(pc.await("scale_qr_code", 5000)).getString("scale"));
        // await throws AssertionError when nothing arrives in time, so catching it within 1000 ms
        // proves no course_volume was sent.
        boolean volumeSent = true;
        try {
            pc.await("course_volume", 1000);
        } catch (AssertionError expected) {
            volumeSent = false;
        }
        assertFalse(volumeSent);
    }

    /** The overview shows the lesson; entering the courseware and the PC's return both sync. */
    @Test
    public void overviewAndJumpToCourseware() throws Exception {
        // The PC listens for jump_resource, which the console sends when it enters the courseware.
        pc = new ClassPeer().join("join_group", CLASS_802, "jump_resource");
        final ClassMainActivity console = open("2.4 Stacks");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View target = console.findViewById(R.id.tv_target_content);
                return target != null && "Use a stack to match brackets.".equals(((TextView) target).getText().toString());
            }
        });
        Screens.save(console.getWindow().getDecorView(), "overview");
        tap(console.findViewById(R.id.btn_entry));
        // Entering sends id "001", shows the pager, hides the entry button and stores "001" as
        // jumpResource in the snapshot's state.
        assertEquals("001", new JSONObject(pc.await("jump_resource", 5000)).getString("id"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View pager = console.findViewById(R.id.ware_vp);
                return pager != null && pager.isShown() && !console.findViewById(R.id.btn_entry).isShown();
            }
        });
        assertEquals("001", snapshot(802).getAsJsonObject("state").get("jumpResource").getAsString());
        // The PC sending id "000" returns the console to the overview, so the entry button shows
        // again.
        pc.emit(CLASS_802, "jump_resource", new JSONObject().put("id", "000"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return console.findViewById(R.id.btn_entry).isShown();
            }
        });
    }

    /** The QR on the big screen (shown, enlarged, hidden) and on this device. */
    @Test
    public void classQrOnTheBigScreenAndHere() throws Exception {
        pc = new ClassPeer().join("join_group", CLASS_801, "scale_qr_code");
        box = new ClassPeer().join("join_box_group", BOX, "show_qr_code");
        ClassMainActivity console = open("2.3 Linked lists");
        AppFlow.waitForText(console, R.id.tv_title, "课件讲授", 10000);
        // Opening the QR menu makes the box receive show_qr_code with show true.
        tap(console.findViewById(R.id.qr_btn));
        later(300);
        PopupWindow menu = latestPopup();
        assertTrue(menu.isShowing());
        assertTrue(new JSONObject(box.await("show_qr_code", 5000)).getBoolean("show"));
        tap(menu.getContentView().findViewById(R.id.add_btn));
        assertEquals("1", new JSONObject(pc.await("scale_qr_code", 5000)).getString("scale"));
        // pad_btn opens a QRcodeDialog on this device holding the connection code and a QR image,
        // which decode() reads back to text.
        tap(menu.getContentView().findViewById(R.id.pad_btn));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QRcodeDialog && dialog.isShowing());
        View view = dialog.getWindow().getDecorView();
        assertEquals("连接码：4821", text(view, R.id.tv_code));
        Bitmap qr = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.qr_iv)).getDrawable()).getBitmap();
        assertEquals("http://weixin.qq.com/q/lk801", decode(qr));
        Screens.save(view, "qr-dialog");
        tap(menu.getContentView().findViewById(R.id.close_btn));
        // Waits for a show_qr_code payload containing "show":false, passing over the earlier true
        // one. Closing must also dismiss the local dialog.
        box.await("show_qr_code", "\"show\":false", 5000);
        assertFalse(dialog.isShowing());
    }

    /** The vice-screen and broadcast switches reach the box, which answers with its new state. */
    @Test
    public void viceScreenAndBroadcastSwitches() throws Exception {
        box = new ClassPeer().join("join_box_group", BOX, "vice_screens_switch", "vice_main_broadcast_switch");
        final ClassMainActivity console = open("2.3 Linked lists");
        AppFlow.waitForText(console, R.id.tv_title, "课件讲授", 10000);
        tap(console.findViewById(R.id.rl_screen));
        final View popup = latestPopup().getContentView();
        final CompoundButton viceScreens = (CompoundButton) popup.findViewById(R.id.switch_fp);
        // The vice-screen switch starts checked. It is held pressed around the tap the way a
        // finger would leave it, and the tap must send open false to the box.
        assertTrue(viceScreens.isChecked());
        viceScreens.setPressed(true);
        tap(viceScreens);
        viceScreens.setPressed(false);
        assertFalse(new JSONObject(box.await("vice_screens_switch", 5000)).getBoolean("open"));
        tap(popup.findViewById(R.id.rl_broadcast_start));
        assertTrue(new JSONObject(box.await("vice_main_broadcast_switch", 5000)).getBoolean("open"));
        // LanServer's flags follow the box's answer, so the test polls until the end-broadcast row
        // is visible and both flags have their new values.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return popup.findViewById(R.id.rl_broadcast_end).getVisibility() == View.VISIBLE
                        && !LanServer.isOpenSecondaryScreen && LanServer.isMainScreenBroadcast;
            }
        });
        assertFalse(viceScreens.isChecked());
        // Free mode must reach the server's box record as vice_screen_mode 1.
        tap(popup.findViewById(R.id.rb_free_mode));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return box("B-301").getAsJsonObject("vice").get("vice_screen_mode").getAsInt() == 1;
            }
        });
        Screens.save(popup, "screen-popup");
        JsonObject vice = box("B-301").getAsJsonObject("vice");
        assertFalse(vice.get("vice_screens").getAsBoolean());
        assertTrue(vice.get("vice_main_broadcast").getAsBoolean());
    }

    // ------------------------------------------------------------------ helpers

    private ClassMainActivity open(String lesson) throws Exception {
        // Assigned before returning, so tearDown sees the console even if a later assertion fails.
        return opened = ClassConsole.open(lesson);
    }

    private ClassMainActivity open(String account, String lesson) throws Exception {
        return opened = ClassConsole.open(account, lesson);
    }

    /** Waits for the app while the main looper's clock goes on (its delayed steps run). */
    static void waitFor(final Callable<Boolean> condition) throws Exception {
        // Each poll advances the main looper's clock by 10 ms before checking, so postDelayed work
        // runs. The wait gives up after 15000 ms.
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                later(10);
                return condition.call();
            }
        }, 15000);
    }

    static void tap(View view) {
        // Idling after the click runs the handlers the click posted before the caller asserts.
        view.performClick();
        AppFlow.idle();
    }

    /** Lets the given time pass on the main looper (the app's delayed steps). */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String toast() {
        // A custom toast has a view, and its text is read from toast_message; a plain toast has no
        // view, so its text comes straight from the shadow.
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast() : text(view, R.id.toast_message);
    }

    static PopupWindow latestPopup() {
        // The latest popup is tracked by the application's shadow, not by the activity.
        return shadowOf(AppFlow.app()).getLatestPopupWindow();
    }

    static String text(View root, int id) {
        // A missing id or a non-TextView view fails with NullPointerException or
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The courseware page (in the console's pager) holding a view with that id, once shown. */
    static View pageWith(final ClassMainActivity console, final int id) throws Exception {
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.view.ViewGroup pager = (android.view.ViewGroup) console.findViewById(R.id.ware_vp);
                // Each poll advances 16 ms and calls computeScroll, so the pager's page-turn
                // animation keeps moving toward its end.
                later(16);
                if (pager != null) {
                    pager.computeScroll(); // a frame of the pager's page turn
                }
                for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
                    View page = pager.getChildAt(i);
                    // A page counts only when its left edge equals the pager's scroll position,
                    // that is, the page in view rather than a neighbour the pager keeps laid out.
                    // For example, with scrollX 2048 only the page whose left is 2048 matches.
                    if (page.findViewById(id) != null && page.getLeft() == pager.getScrollX()) {
                        found[0] = page;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    static JsonObject snapshot(long id) {
        // Reads the snapshots table again on each call, so values reflect the server after the
        // test's latest action. The test fails if no entry has that snapshotId.
        for (JsonElement s : JsonParser.parseString(AppFlow.server().table("snapshots")).getAsJsonArray()) {
            if (s.getAsJsonObject().get("snapshotId").getAsLong() == id) {
                return s.getAsJsonObject();
            }
        }
        throw new AssertionError("no class " + id);
    }

    static JsonObject box(String id) {
        // Same as snapshot(), matching boxId as a string.
        for (JsonElement b : JsonParser.parseString(AppFlow.server().table("boxes")).getAsJsonArray()) {
            if (b.getAsJsonObject().get("boxId").getAsString().equals(id)) {
                return b.getAsJsonObject();
            }
        }
        throw new AssertionError("no box " + id);
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // Copies the pixels row by row with a stride of the bitmap width into a luminance source,
        // binarizes it and decodes it as a QR code; zxing throws if no code is found.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
