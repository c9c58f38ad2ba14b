/*
 * Drives the teacher app's answers to mirror requests that a room peer sends over the LAN. Setup
 * signs in and waits until the main screen is registered in LanServer. It then joins a ClassPeer
 * to the room group and drains every activity already started. ask emits apply_mirror from the
 * peer and, only for main_screen, follows the ApplyMirrorActivity that should open. Each test
 * clicks a dialog button and reads the peer's apply_mirror_reply. Its result is "0" after
 * accepting and "2" after refusing.
 */
package net.torromex.smartclass.teacher.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.ClassPeer;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.net.lannet.LanServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** On a phone: a PC of the room asks to put its screen on the main screen; the teacher's device answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplyMirrorJobsTest {
    private ClassPeer pc;

    /**
     * Signed in, the main screen joins the room's box (200 ms after its socket connects, so the
     * looper's clock must move while waiting); a student's PC is in the room too.
     */
    @Before
    public void inTheRoom() throws Exception {
        AppFlow.loginFromStart("13800000501");
        AppFlow.waitUntil(() -> {
            // Each poll moves the main looper 100 ms, so the delayed join runs within a few polls;
            // a non-empty mScreenInfoList is the sign it happened.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !LanServer.mScreenInfoList.isEmpty();
        }, 8000);
        // The peer joins as vice_B-301 and listens for apply_mirror_reply, the event the tests
        // await after a button click.
        pc = new ClassPeer().join("join_box_group", "vice_B-301", "apply_mirror_reply");
        // Each call pops one queued intent, so looping until null empties the queue; the
        // assertNull in the second test then sees only activities started after setup.
        while (shadowOf(AppFlow.app()).getNextStartedActivity() != null) {
            // the main screen's own questions are not part of this job
        }
    }

    @After
    public void leave() {
        // Runs after every test, so a failing test still closes the peer's connection.
        pc.close();
    }

    /**
     * Returns null for any screen but main_screen, since no dialog is expected there; callers
     * asking for a vice screen must not use the result.
     */
    private ApplyMirrorActivity ask(String userId, String screenId) throws Exception {
        pc.emit("vice_B-301", "apply_mirror", new JSONObject().put("userId", userId).put("name", "Li Hua")
                .put("screenId", screenId).put("apply_type", "MIRROR").put("avatar", ""));
        return "main_screen".equals(screenId) ? AppFlow.follow(ApplyMirrorActivity.class, 5000) : null;
    }

    @Test
    public void theTeacherAcceptsAMirroringToTheMainScreen() throws Exception {
        ApplyMirrorActivity request = ask("s-3101", "main_screen");
        assertEquals("Li Hua", AppFlow.text(request, R.id.tv_name));
        assertEquals("申请镜像投屏", AppFlow.text(request, R.id.tv_content));
        Screens.save(request.getWindow().getDecorView(), "apply-mirror");
        request.findViewById(R.id.btn_dialog_sure).performClick();
        // Waits up to 5 s for the reply event; its payload arrives as a string and is parsed here.
        JSONObject reply = new JSONObject(pc.await("apply_mirror_reply", 5000));
        assertEquals("0", reply.getString("result"));
        assertEquals("s-3101", reply.getString("userId"));
        assertEquals("main_screen", reply.getString("screenId"));
        assertTrue(request.isFinishing());
    }

    @Test
    public void onlyMainScreenRequestsAskAndAWithdrawnOneCloses() throws Exception {
        ask("s-3102", "vice_1");
        // Real time passes, then the looper idles, giving the app a chance to react to the vice_1
        // request; nothing started means no dialog was raised for it.
        Thread.sleep(1000);
        AppFlow.idle();
        assertNull(shadowOf(AppFlow.app()).getNextStartedActivity());

        ApplyMirrorActivity withdrawn = ask("s-3103", "main_screen");
        // The cancel names the same userId and screenId as the pending s-3103 request.
        pc.emit("vice_B-301", "apply_mirror_cancel", new JSONObject().put("userId", "s-3103")
                .put("screenId", "main_screen").put("apply_type", "MIRROR"));
        AppFlow.waitUntil(() -> withdrawn.isFinishing(), 5000);

        ApplyMirrorActivity refused = ask("s-3104", "main_screen");
        refused.findViewById(R.id.btn_dialog_cancel).performClick();
        JSONObject reply = new JSONObject(pc.await("apply_mirror_reply", 5000));
        // "2" on refusal, against "0" when the teacher accepts.
        assertEquals("2", reply.getString("result"));
        assertEquals("s-3104", reply.getString("userId"));
    }
}
