/*
 * Robolectric tests drive the teacher console's courseware pages against a fresh test server, with
 * a ClassPeer joined to class 801's room acting as the classroom PC. Each test calls open, which
 * joins the peer first so it records the listed event types, optionally turns the class to an
 * item, then opens the console and waits for the title and the PPT page. Teacher actions are
 * simulated with taps and seek-bar callbacks, and the test awaits the matching event on the peer.
 * PC actions are emitted by the peer, and the test polls the UI, the server snapshot or the box's
 * devices with waitFor. The pc and console fields are set by the tests and released by tearDown.
 */
package net.torromex.smartclass.teacher.classcontrol.main;

import static net.torromex.smartclass.teacher.classcontrol.main.ClassMainJobsTest.box;
import static net.torromex.smartclass.teacher.classcontrol.main.ClassMainJobsTest.later;
import static net.torromex.smartclass.teacher.classcontrol.main.ClassMainJobsTest.pageWith;
import static net.torromex.smartclass.teacher.classcontrol.main.ClassMainJobsTest.snapshot;
import static net.torromex.smartclass.teacher.classcontrol.main.ClassMainJobsTest.tap;
import static net.torromex.smartclass.teacher.classcontrol.main.ClassMainJobsTest.text;
import static net.torromex.smartclass.teacher.classcontrol.main.ClassMainJobsTest.toast;
import static net.torromex.smartclass.teacher.classcontrol.main.ClassMainJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.gson.JsonElement;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.ClassPeer;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.classcontrol.adapter.CoursewarePPT;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The console's courseware on the big screen from the app's start, class 801 in
 * progress; a ClassPeer in the class room plays the classroom PC (it also turns pages). The PPT
 * page's WebView runs no script here: the test answers its calls as pptIndex.html would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoursewareJobsTest {
    /**
     * Room name used both when the peer joins and as the target of every event the PC emits in
     * these tests.
     */
    private static final String CLASS_801 = "1001_teacherRoom_801";
    private ClassPeer pc;
    private ClassMainActivity console;

    @Before
    public void setUp() {
        // Each test starts on a fresh server, so the snapshot values and device states checked
        // later begin from the seed.
        AppFlow.freshServer();
    }

    @After
    public void tearDown() {
        // Either field can still be null: imageItem never creates a peer, and a failure inside
        // open can stop before the console exists, so each is released only if it was set.
        if (pc != null) {
            pc.close();
        }
        if (console != null) {
            console.finish();
            AppFlow.idle();
        }
    }

    private void open(String... events) throws Exception {
        // Item 0 sends no turn before the console opens, so the class stays on the item the seed
        // has it on.
        open(0, events);
    }

    /** As open, the PC having first turned the class to the given item (0: where the seed has it). */
    private void open(final long item, String... events) throws Exception {
        // The peer joins before the console opens, so it is already in the room when the console
        // starts sending; the listed types are the ones later read with pc.await.
        pc = new ClassPeer().join("join_group", CLASS_801, events);
        // Only a positive item sends a page_tap. The wait polls the server snapshot until
        // currentContentId equals the item, so the console opens already on it; for example, 80101
        // in pptStepsAndPageTurnsReachThePc.
        if (item > 0) {
            pc.emit(CLASS_801, "page_tap", new JSONObject().put("snapshotContentId", item));
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return snapshot(801).get("currentContentId").getAsLong() == item;
                }
            });
        }
        // The console opens only after the class's position is settled, so its first page reflects
        // the PC's turn.
        console = ClassConsole.open("2.3 Linked lists");
        AppFlow.waitForText(console, R.id.tv_title, "课件讲授", 10000);
        pageWith(console, R.id.ppt_view); // the courseware is loaded, on the class's current slide
    }

    /** The PC turns the console to a courseware page; the page once it shows. */
    private View turnTo(long contentId, int idOnPage) throws Exception {
        // The turn comes from the PC side, so the console is expected to follow it; pageWith
        // returns the page that holds idOnPage once it shows.
        pc.emit(CLASS_801, "page_tap", new JSONObject().put("snapshotContentId", contentId));
        return pageWith(console, idOnPage);
    }

    /** Answers the WebView's last script call as the page's script would. */
    private static String answer(WebView web, String value) {
        // Takes the JavaScript the shadow last recorded and feeds value to its result callback as
        // if the page had returned it. It then idles so the console can react and issue its next
        // call before the caller checks it.
        ShadowWebView shadow = shadowOf(web);
        String call = shadow.getLastEvaluatedJavascript();
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(value);
        AppFlow.idle();
        // Returns the call that was answered, not the one that follows, so a test can assert each
        // step of the script dialogue in order.
        return call;
    }

    /**
     * PPT steps and page turns go to the PC; the page turn until the PC acknowledges it. The
     * class opens on its first item: the console's opening jump sends nothing, the teacher's first turn is sent.
     */
    @Test
    public void pptStepsAndPageTurnsReachThePc() throws Exception {
        // Opening on 80101 means the PC turned the class there first, so the console's opening
        // jump to it must send no page_tap; page_tap and custom_action are recorded for the checks
        // below.
        open(80101, "custom_action", "page_tap");
        CoursewarePPT slide = (CoursewarePPT) pageWith(console, R.id.ppt_view);
        WebView web = (WebView) slide.findViewById(R.id.ppt_view);
        // The page must be the bundled asset, and the asset must define every function the console
        // calls, because the script does not run here and the test answers for it.
        assertEquals("file:///android_asset/pptIndex.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream asset = console.getAssets().open("pptIndex.html")) {
            // The \A delimiter matches only at the start of input, so Scanner returns the whole
            // stream as one token.
            String page = new Scanner(asset, "UTF-8").useDelimiter("\\A").next();
            for (String f : new String[]{"setConfig", "gotoPage", "checkIsAnim", "nextAnim", "preAnimGo", "getAnimtNum"}) {
                assertTrue(f, page.contains("function " + f + "("));
            }
        }
        // Calling onPageFinished by hand stands for the page load finishing. The console must then
        // call setConfig with the quoted pptview.html URL on the test server and the quoted
        // courseware code.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/pptIndex.html");
        assertEquals("javascript:setConfig(" + JSONObject.quote(AppFlow.server().baseUrl() + "pptview.html") + ",\"DS-L23\")",
                shadowOf(web).getLastEvaluatedJavascript());

        // First step tap: checkIsAnim is answered false, nextAnim false, and getAnimtNum "1/2".
        // The console then sends a pptAnimation custom_action carrying that step string and the
        // current item 80101.
        tap(console.findViewById(R.id.iv_animate_next));
        assertEquals("javascript:checkIsAnim()", answer(web, "false"));
        assertEquals("javascript:nextAnim()", answer(web, "false"));
        assertEquals("javascript:getAnimtNum()", answer(web, "\"1/2\""));
        // The step string returned to getAnimtNum comes back unchanged in the event's data, next
        // to the item id as a number.
        JSONObject step = new JSONObject(pc.await("custom_action", 5000));
        assertEquals("pptAnimation", step.getString("action"));
        assertEquals("1/2", step.getJSONObject("data").getString("animationStauts"));
        assertEquals(80101, step.getJSONObject("data").getLong("snapshotContentId"));

        // Second tap: after checkIsAnim is answered false again, answering true to nextAnim leads
        // the console to send a page turn to 80102, the item after 80101.
        tap(console.findViewById(R.id.iv_animate_next));
        answer(web, "false");
        assertEquals("javascript:nextAnim()", answer(web, "true"));
        JSONObject turn = new JSONObject(pc.await("page_tap", 5000)); // the first the PC got: none for the opening
        assertEquals("80102", turn.getString("snapshotContentId"));
        // The turn carries the same originId as the console's other events, sent as a string.
        assertEquals("9001", turn.getString("originId"));
        // Waits until the server has applied the turn before the waiting dialog is checked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return snapshot(801).get("currentContentId").getAsLong() == 80102;
            }
        });
        later(700); // the acknowledgement closes the waiting dialog (shown at least 650 ms)
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The sync switch reaches the PC; the speaker notes of the slide show in mark mode. */
    @Test
    public void syncSwitchAndSpeakerNotes() throws Exception {
        // Only switch_synchronous is recorded. Sync starts on in the seed, so the first tap sends
        // open false.
        open("switch_synchronous");
        tap(console.findViewById(R.id.btn_sync));
        assertFalse(new JSONObject(pc.await("switch_synchronous", 5000)).getBoolean("open"));
        // The button shows selected once sync is off, the inverse of the open flag sent.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return console.findViewById(R.id.btn_sync).isSelected();
            }
        });
        assertEquals("课件内容同步已关闭", toast());
        // The server's synch flag is false as well, so the change was stored and not only shown.
        assertFalse(snapshot(801).getAsJsonObject("state").get("synch").getAsBoolean());
        // Mode switch shows the next-slide and notes panel; the notes text for the current slide
        // is waited for up to 10000 ms, and the empty placeholder must be gone.
        tap(console.findViewById(R.id.ppt_mode_switch));
        assertTrue(console.findViewById(R.id.rl_ppt_next_and_marks).isShown());
        AppFlow.waitForText(console, R.id.tv_ppt_mark, "Show deletion with the next-node trick.", 10000);
        assertEquals(View.GONE, console.findViewById(R.id.tv_ppt_mark_empty).getVisibility());
        Screens.save(console.getWindow().getDecorView(), "speaker-notes");
    }

    /** The video plays, seeks, changes volume and goes full screen on the big screen; the room's scene follows. */
    @Test
    public void videoPlaysOnTheBigScreenWithTheAutoScene() throws Exception {
        // Records the four video event types the console is expected to send to the PC.
        open("course_play", "course_seek", "course_volume", "ppt_video_fullscreen");
        // ic_vol_add exists only on the player page, so turnTo returns once the console shows item
        // 80107's player.
        final View video = turnTo(80107, R.id.ic_vol_add);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Pointer walk-through".equals(text(video, R.id.title));
            }
        });
        // Times are shown as minutes and seconds, so this 95-second video ends at 01:35, as 30 s
        // later shows as 00:30.
        assertEquals("01:35", text(video, R.id.end_time_tv));
        tap(video.findViewById(R.id.play_btn));
        JSONObject play = new JSONObject(pc.await("course_play", 5000));
        assertEquals("80107", play.getString("snapshotContentId"));
        // Play sends the item id and playstate as strings, "1" for play.
        assertEquals("1", play.getString("playstate"));
        // Playing switches device L-1 in box B-301 to switchValue 0; leaving the video at the end
        // of this test brings it back to 1.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lightSwitch("L-1") == 0;
            }
        });
        tap(video.findViewById(R.id.ic_vol_add));
        // One volume-up tap sends cmd "1".
        assertEquals("1", new JSONObject(pc.await("course_volume", 5000)).getString("cmd"));
        SeekBar seek = (SeekBar) video.findViewById(R.id.seekbar);
        // setProgress alone sends nothing; course_seek goes out on onStopTrackingTouch, which the
        // test invokes through the listener the shadow holds. The expected 47 equals 95 × 50 / 100
        // with the fraction dropped.
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals("47", new JSONObject(pc.await("course_seek", 5000)).getString("second"));
        tap(video.findViewById(R.id.btn_fullscreen));
        // Full screen sends fullStatus true.
        assertTrue(new JSONObject(pc.await("ppt_video_fullscreen", 5000)).getBoolean("fullStatus"));
        // A course_play_time from the PC moves the console's current time: second 30 shows as
        // 00:30.
        pc.emit(CLASS_801, "course_play_time", new JSONObject().put("snapshotContentId", 80107).put("second", 30));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "00:30".equals(text(video, R.id.current_time_tv));
            }
        });
        Screens.save(console.getWindow().getDecorView(), "video");
        // The text item 80108 replaces the video, and the wait below expects L-1 to return to
        // switchValue 1.
        turnTo(80108, R.id.content_text);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lightSwitch("L-1") == 1;
            }
        });
    }

    /** A Flash courseware is played remotely and follows the PC's position. */
    @Test
    public void flashCoursewareFollowsThePc() throws Exception {
        open("course_play");
        // The Flash item 80109 uses the same player page, found by ic_vol_add.
        final View swf = turnTo(80109, R.id.ic_vol_add);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Insertion in Flash".equals(text(swf, R.id.title));
            }
        });
        tap(swf.findViewById(R.id.play_btn));
        assertEquals("80109", new JSONObject(pc.await("course_play", 5000)).getString("snapshotContentId"));
        // A course_seek from the PC, 20 s, moves the console's position to 00:20, and the pause
        // button stays visible after the seek.
        pc.emit(CLASS_801, "course_seek", new JSONObject().put("snapshotContentId", 80109).put("second", 20));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "00:20".equals(text(swf, R.id.current_time_tv));
            }
        });
        assertEquals(View.VISIBLE, swf.findViewById(R.id.pause_btn).getVisibility());
    }

    /** Text and link items show the server's content; a link opens on the PC. */
    @Test
    public void textAndLinkItems() throws Exception {
        open("open_link");
        // btn_open exists only on the link page.
        final View link = turnTo(80106, R.id.btn_open);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Linked list animation".equals(text(link, R.id.title_text));
            }
        });
        // Built from the test server's base URL, so the check holds whatever address the server
        // runs on.
        String url = AppFlow.server().baseUrl() + "files/seed/animation.html";
        assertEquals(url, text(link, R.id.tv_link));
        Screens.save(console.getWindow().getDecorView(), "link");
        tap(link.findViewById(R.id.btn_open));
        // Open sends the shown URL unchanged to the PC as url.
        assertEquals(url, new JSONObject(pc.await("open_link", 5000)).getString("url"));
        // content_text marks the text item's page; its body and title come from item 80108.
        final View note = turnTo(80108, R.id.content_text);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Name three operations on a list.".equals(text(note, R.id.content_text));
            }
        });
        assertEquals("Warm-up", text(note, R.id.title_text));
    }

    /** An image item shows the server's picture. */
    @Test
    public void imageItem() throws Exception {
        // A different lesson with no peer, so tearDown releases only the console; tapping
        // btn_entry is expected to bring up a page holding image_view.
        console = ClassConsole.open("2.4 Stacks");
        tap(console.findViewById(R.id.btn_entry));
        final ImageView image = (ImageView) pageWith(console, R.id.image_view).findViewById(R.id.image_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-null drawable means the picture was fetched and set on the view.
                return image.getDrawable() != null;
            }
        });
        Screens.save(console.getWindow().getDecorView(), "image");
    }

    /**
     * Looks up code in box B-301's iot devices on the server and returns its switchValue. A
     * missing code fails the test with an AssertionError rather than returning a default.
     */
    private static int lightSwitch(String code) {
        for (JsonElement d : box("B-301").getAsJsonObject("iot").getAsJsonArray("devices")) {
            if (d.getAsJsonObject().get("code").getAsString().equals(code)) {
                return d.getAsJsonObject().get("switchValue").getAsInt();
            }
        }
        throw new AssertionError("no device " + code);
    }
}
