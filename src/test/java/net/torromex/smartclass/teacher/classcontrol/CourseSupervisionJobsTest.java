/*
 * Drives the supervision tab through SupervisionSteps and AppFlow against the classroom server,
 * each test starting from freshServer so earlier scores do not carry over. A live class and
 * recorded ones are opened from their lists and checked through the texts on screen, and for
 * scoring through the evaluation the server stored in its snapshots table. The player plays only
 * URLs registered with playable, so the third test leaves its recording unregistered to reach the
 * error toast.
 */
package net.torromex.smartclass.teacher.classcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static net.torromex.smartclass.teacher.main.SupervisionSteps.shown;
import static net.torromex.smartclass.teacher.main.SupervisionSteps.waitShown;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.main.SupervisionSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Supervising a class from the supervision tab: its live stream or recording, its dynamics
 * and attendance, the coursewares in full screen, and the score with advice.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class CourseSupervisionJobsTest {

    /** The host plays what it has media for: the stand-in streams no video. */
    private static void playable(String url) {
        // MediaInfo takes the duration, 2,400,000 ms or 40 minutes, and a preparation delay of 0,
        // so the player is ready at once; the URL must match the one the app passes exactly.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2400000, 0));
    }

    private static CourseSupervisionActivity openRecord(String title) throws Exception {
        Activity main = SupervisionSteps.openTab();
        // The right-hand tab switches the page to the recorded classes list that openClass then
        // searches.
        main.findViewById(R.id.rl_right_tab).performClick();
        return SupervisionSteps.openClass(main, R.id.record_course_list_view, title);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and idling lets the list lay out and bind the row; without it the holder
        // lookup returns null for an off-screen position.
        list.scrollToPosition(position);
        AppFlow.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first row of the list that shows the text. */
    static View rowShowing(RecyclerView list, String text) {
        // Goes through the rows in adapter order, scrolling to each, and fails with the text when
        // none shows it.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // A substring match on the joined texts, so part of a row's text is enough.
            if (Screens.visibleTexts(row).toString().contains(text)) {
                return row;
            }
        }
        throw new AssertionError(text);
    }

    private static JsonObject snapshot(int id) {
        // Reads the server's snapshots table as a JSON array and fails with the id when no entry
        // has it.
        for (JsonElement e : JsonParser.parseString(AppFlow.server().table("snapshots")).getAsJsonArray()) {
            if (e.getAsJsonObject().get("snapshotId").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void liveClassShowsStreamDynamicsAttendanceAndCoursewares() throws Exception {
        AppFlow.freshServer();
        playable("rtsp://127.0.0.1:8554/live/a301");
        Activity main = SupervisionSteps.openTab();
        CourseSupervisionActivity course = SupervisionSteps.openClass(main, R.id.live_course_list_view, "A301");
        // waitShown polls until the text appears, whereas shown reads the screen once, here only
        // after both waits have passed.
        waitShown(course, "出勤率：66.0%");
        waitShown(course, "Quick check");
        assertTrue(shown(course), shown(course).contains("应答2人，答对1人，正确率50.0%"));
        assertTrue(GSYVideoManager.instance().getMediaPlayer().isPlaying());
        Screens.save(course.getWindow().getDecorView(), "course-live");

        // full screen lists the coursewares; one opens over the video and closes again
        course.findViewById(R.id.sgp_live_video_player).findViewById(com.shuyu.gsyvideoplayer.R.id.fullscreen).performClick();
        final RecyclerView coursewares = (RecyclerView) course.findViewById(R.id.rv_land_course_items);
        // The courseware list fills after the switch to full screen, so it is polled for up to
        // 8000 ms.
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return coursewares.getAdapter().getItemCount() > 0;
            }
        }, 8000);
        assertFalse(course.findViewById(R.id.rl_portrait_course_info).isShown());
        rowShowing(coursewares, "测验").findViewById(R.id.layout_course_item).performClick();
        waitShown(course, "Deleting a known node from a singly linked list costs?");
        Screens.save(course.getWindow().getDecorView(), "course-live-courseware");
        course.findViewById(R.id.iv_course_item_close).performClick();
        assertFalse(course.findViewById(R.id.rl_course_item_detail_info).isShown());
        // Back from full screen returns to the portrait layout and leaves the activity open.
        course.onBackPressed();
        assertTrue(course.findViewById(R.id.rl_portrait_course_info).isShown());
        assertFalse(course.isFinishing());
    }

    @Test
    public void recordedClassIsScoredWithAdvice() throws Exception {
        AppFlow.freshServer();
        playable(AppFlow.server().baseUrl() + "file/download/seed/class-803.mp4");
        final CourseSupervisionActivity course = openRecord("1.2 Complexity");
        waitShown(course, "出勤率：100.0%");
        assertTrue(GSYVideoManager.instance().getMediaPlayer().isPlaying());

        row((RecyclerView) course.findViewById(R.id.rv_top_tab_list), 1).performClick();
        waitShown(course, "总分：30");
        // Each of the three items starts at 10, giving the total of 30; a tap at half the slider's
        // width sets the first item to 5, so the total drops to 25.
        View slider = row((RecyclerView) course.findViewById(R.id.rv_course_score_items), 0).findViewById(R.id.ss_score_value);
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.getWidth() / 2f, 10, 0));
        assertEquals("总分：25", AppFlow.text(course, R.id.tv_course_score_value));
        // the second row slid to 0 stays at 0 when its type is left and shown again
        slider = row((RecyclerView) course.findViewById(R.id.rv_course_score_items), 1).findViewById(R.id.ss_score_value);
        // x = 0 slides the second item from 10 to 0, taking the total from 25 to 15.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 10, 0));
        assertEquals("总分：15", AppFlow.text(course, R.id.tv_course_score_value));
        // Leaving the second type and coming back must keep that 0; the stored scores below show
        // it did.
        row((RecyclerView) course.findViewById(R.id.rv_course_score_types), 1).performClick();
        row((RecyclerView) course.findViewById(R.id.rv_course_score_types), 0).performClick();

        // The third type shows the advice field.
        row((RecyclerView) course.findViewById(R.id.rv_course_score_types), 2).performClick();
        EditText advice = (EditText) course.findViewById(R.id.et_course_suggest);
        // too long an advice is cut to 400 characters
        advice.setText(new String(new char[401]).replace('\0', 'x'));
        assertEquals("最多输入400字!", SupervisionSteps.toast());
        assertEquals(400, advice.length());
        advice.setText("More worked examples");
        Screens.save(course.getWindow().getDecorView(), "course-score");

        course.findViewById(R.id.iv_course_score_submit).performClick();
        // Idling applies the dialog fragment's commit so the lookup by tag finds it.
        AppFlow.idle();
        DialogFragment confirm = (DialogFragment) course.getSupportFragmentManager().findFragmentByTag("exitDialog");
        confirm.getDialog().findViewById(R.id.dialog_edit_confirm).performClick();
        waitShown(course, "您已评价，您的评分：15 分");
        assertTrue(shown(course), shown(course).contains("已有 1 人对该堂课进行了教学评价"));
        Screens.save(course.getWindow().getDecorView(), "scored");

        // Snapshot 803 is the class whose recording is class-803.mp4.
        JsonArray evaluations = snapshot(803).getAsJsonArray("evaluations");
        assertEquals(1, evaluations.size());
        JsonObject mine = evaluations.get(0).getAsJsonObject();
        assertEquals("502", mine.get("teacherId").getAsString());
        assertEquals("More worked examples", mine.get("advice").getAsString());
        // Scores are keyed by item id: 5 + 0 + 10 makes the 15 shown after submitting.
        assertEquals("{\"11\":5,\"12\":0,\"21\":10}", mine.get("scores").toString());
    }

    @Test
    public void scoredClassShowsItsResultAndAnUnplayableRecordingSaysSo() throws Exception {
        AppFlow.freshServer();
        CourseSupervisionActivity course = openRecord("1.1 Matrix product");
        // No media was registered for this recording, so the player fails and the error toast is
        // awaited for up to 8000 ms.
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "播放错误".equals(SupervisionSteps.toast());
            }
        }, 8000);
        row((RecyclerView) course.findViewById(R.id.rv_top_tab_list), 1).performClick();
        waitShown(course, "您已评价，您的评分：24 分");
        // A class already scored hides the submit button.
        assertFalse(course.findViewById(R.id.iv_course_score_submit).isShown());
    }
}
