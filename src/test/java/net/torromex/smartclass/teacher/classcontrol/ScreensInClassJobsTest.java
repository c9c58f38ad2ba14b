/*
 * Drives the console of class 801 through screen projection while a ClassPeer joined to ROOM plays
 * the classroom PC and the students. Before each test, toConsole opens the console and gives the
 * app time to join its rooms. It then clears the static submission lists in ClassMainModel and
 * joins the peer, listening for the events the app sends. A student screen is uploaded over HTTP
 * with the app's token and then announced with application_screen. heard blocks until the app
 * sends an event, and say sends an event into the room. until and board advance the main looper
 * between checks, so views get sizes and images arrive before pixels are read. After each test,
 * leave closes the peer and the app's screens.
 */
package net.torromex.smartclass.teacher.classcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.ClassPeer;
import net.torromex.smartclass.teacher.HostCamera;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.classcontrol.main.ClassConsole;
import net.torromex.smartclass.teacher.classcontrol.main.ClassMainActivity;
import net.torromex.smartclass.teacher.classcontrol.main.ClassMainModel;
import net.torromex.smartclass.teacher.common.ShootScreenDialogActivity;
import net.torromex.smartclass.teacher.common.StudentScreenDialogActivity;
import net.torromex.smartclass.teacher.common.view.DrawingView;
import net.torromex.smartclass.teacher.mycamera.CameraContainer;
import net.torromex.smartclass.teacher.mycamera.CameraLandscapeActivity;
import net.torromex.smartclass.teacher.mycamera.CameraView;
import net.torromex.smartclass.teacher.vicescreen.SelectScreenListActivity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

/**
 * The screens of a running class (tablet, class 801, "2.3 Linked lists"): the students' screen
 * submissions shown and compared on the main screen, a student's camera projection,
 * the teacher's pen on a projected image and the teacher's photo put on the main screen. The test
 * plays the classroom PC and the students in the class room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land", shadows = HostCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensInClassJobsTest {
    /**
     * Every event from say() goes to this room, and the peer listens here for the app's replies.
     */
    private static final String ROOM = "1001_teacherRoom_801";
    private ClassMainActivity console;
    private ClassPeer room;

    @Before
    public void toConsole() throws Exception {
        console = ClassConsole.open("2.3 Linked lists");
        // a moment passes before the teacher acts: the app joins the class and box rooms
        pass(1000);
        Thread.sleep(500);
        AppFlow.idle();
        // the submissions of an earlier class in this process are gone, as after a restart
        ClassMainModel.studentPollInfoList.clear();
        ClassMainModel.studentPollInfoHistoryList.clear();
        // The listed events are the ones heard() can wait for. Any event the app sends that is not
        // listed here cannot be awaited.
        room = new ClassPeer().join("join_group", ROOM, "show_screen", "compare_screen", "add_history_screenlist",
                "annotate", "annotate_permission_change", "close_screen", "agree_shoot_screen", "switch_secondary_screen",
                "close_shoot_screen", "apply_screen");
    }

    @After
    public void leave() {
        if (room != null) {
            room.close();
        }
        // Closes the app's screens as well as the peer, so no board or dialog from this test stays
        // open into the next.
        AppFlow.closeScreens();
    }

    /** A student's screen, uploaded as the student's app does, then offered to the main screen. */
    private void submit(String name, String userId, int color) throws Exception {
        // Uploads an image in the given colour; the later pixel checks on the board look for that
        // colour.
        RequestBody file = RequestBody.create(MediaType.parse("image/jpeg"), HostCamera.photo(color));
        // Posts a multipart upload to classpc/upload/ with the app's token header. The response's
        // data.fileName then becomes the url in the application_screen event for main_screen.
        Request request = new Request.Builder().url(AppFlow.server().baseUrl() + "classpc/upload/")
                .header("token", TeacherApplication.getToken())
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "screen.jpg", file).build()).build();
        // try-with-resources closes the okhttp response after its body has been read.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            say("application_screen", new JSONObject().put("name", name).put("screenId", "main_screen").put("userId", userId)
                    .put("url", new JSONObject(response.body().string()).getJSONObject("data").getString("fileName")));
        }
    }

    /** The console's screen button, then the students' submissions badge in its popup. */
    private StudentScreenDialogActivity openSubmissions() throws Exception {
        // The dot shows once a submission has reached the console, so the popup opened next
        // already lists it.
        AppFlow.waitUntil(() -> console.findViewById(R.id.screen_dot).getVisibility() == View.VISIBLE, 8000);
        console.findViewById(R.id.rl_screen).performClick();
        shadowOf(AppFlow.app()).getLatestPopupWindow().getContentView().findViewById(R.id.apply_screen_btn).performClick();
        StudentScreenDialogActivity dialog = AppFlow.follow(StudentScreenDialogActivity.class, 5000);
        // Gives the dialog 800 ms of main-looper time to load and lay out its list before the test
        // reads it.
        pass(800);
        return dialog;
    }

    /** The first such event the room heard from the app. */
    private JSONObject heard(String event) throws Exception {
        // Waits up to 15 s for the event and parses its payload as a JSON object.
        return new JSONObject(room.await(event, 15000));
    }

    private void say(String event, JSONObject data) throws Exception {
        room.emit(ROOM, event, data);
    }

    private static void shot(Activity screen, String name) throws Exception {
        Screens.save(screen.getWindow().getDecorView(), name);
    }

    /**
     * Only advances the main looper clock, without the extra AppFlow.idle that Lesson.pass adds.
     */
    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits while time passes and frames are drawn (the views take their sizes, Glide then loads into them). */
    private static void until(Callable<Boolean> condition) throws Exception {
        // Each poll first advances 50 ms, then evaluates the condition, for at most 8 s in total.
        AppFlow.waitUntil(() -> {
            pass(50);
            return condition.call();
        }, 8000);
    }

    private static byte[] download(String url) throws Exception {
        return new URL(url).openStream().readAllBytes();
    }

    private static Bitmap drawn(View view) {
        // The view must already have a non-zero size, or createBitmap throws; board() checks the
        // width before calling this.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether the board shows the red pen's ink (the students' pictures have no red). */
    private static boolean hasRedInk(View board) {
        Bitmap bitmap = drawn(board);
        // Samples every second pixel in both directions, about a quarter of the board. A stroke
        // drawn with a real width still hits some sampled pixels.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) > 200 && Color.green(p) < 80 && Color.blue(p) < 80) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until the pen's image is drawn: the given colour at that place of the board. */
    private static DrawingView board(CommentsEditActivity pen, float x, float y, int color) throws Exception {
        DrawingView board = pen.findViewById(R.id.drawingView);
        until(() -> {
            // x and y are fractions of the board's size. For example, 0.25 on an 800-px-wide board
            // reads pixel 200. While the width is 0, p stays 0 (black), so the wait goes on for
            // any colour that is not black.
            int p = board.getWidth() == 0 ? 0 : drawn(board).getPixel((int) (x * board.getWidth()), (int) (y * board.getHeight()));
            // A match is a summed channel difference under 60. For example, (10, 20, 230) against
            // pure blue gives 10 + 20 + 25 = 55, which passes.
            return Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                    + Math.abs(Color.blue(p) - Color.blue(color)) < 60;
        });
        return board;
    }

    private static void stroke(DrawingView board) {
        // Draws one V-shaped stroke 160 px wide around the board's centre, with events 50 ms
        // apart. The 250 ms that follow give the app time to send the line.
        long t = SystemClock.uptimeMillis();
        int x = board.getWidth() / 2, y = board.getHeight() / 2;
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 80, y - 40, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + 40, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 80, y - 40, 0));
        pass(250);
    }

    @Test
    public void twoStudentsScreensAreComparedOnTheMainScreen() throws Exception {
        // Two submissions are sent, one red and one blue; the blue one is sent last.
        submit("Sun Mei", "2003", Color.RED);
        submit("Li Hua", "2004", Color.BLUE);
        StudentScreenDialogActivity dialog = openSubmissions();
        // The dialog's header counts both submissions.
        assertTrue(Screens.visibleTexts(dialog.getWindow().getDecorView()).contains("AppCompatTextView: 最新投屏(2)"));
        // the newest (Li Hua) comes first and is picked; compare mode, then Sun Mei beside her
        dialog.findViewById(R.id.model_btn).performClick();
        pass(100); // the list lays its rows out anew after notifyDataSetChanged
        ((RecyclerView) dialog.findViewById(R.id.list_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The second image slot is checked only after its image has loaded, so the screenshot
        // shows both images.
        until(() -> ((ImageView) dialog.findViewById(R.id.image_2)).getDrawable() != null);
        shot(dialog, "compare-two");
        dialog.findViewById(R.id.show_btn).performClick();

        // Compare mode sends both urls. show_screen then carries a single merged image, whose
        // decoded width is checked below.
        assertEquals(2, heard("compare_screen").getJSONArray("urllist").length());
        JSONObject shown = heard("show_screen");
        assertEquals("2分对比模式", shown.getString("name"));
        byte[] merged = download(shown.getString("url"));
        assertEquals(1280, BitmapFactory.decodeByteArray(merged, 0, merged.length).getWidth());
        CommentsEditActivity pen = AppFlow.follow(CommentsEditActivity.class, 8000);
        pass(300);
        heard("add_history_screenlist");
        assertTrue(dialog.isFinishing());
        // One history entry per submission, two in all, because setup emptied the lists.
        assertEquals(2, ClassMainModel.studentPollInfoHistoryList.size());

        // the merged image is drawn: Li Hua's blue disc in the left half
        board(pen, 0.25f, 0.5f, Color.BLUE);
        shot(pen, "compared-on-the-pen");
        pen.findViewById(R.id.back).performClick();
        // Leaving the board sends close_screen naming the same merged image that was shown.
        assertEquals(shown.getString("url"), heard("close_screen").getString("imageURL"));
    }

    @Test
    public void aStudentsScreenIsShownAndThePenPassesBetweenStudentAndTeacher() throws Exception {
        submit("Sun Mei", "2003", Color.GREEN);
        // A single submission needs no choice: the show button projects it directly.
        openSubmissions().findViewById(R.id.show_btn).performClick();
        JSONObject shown = heard("show_screen");
        assertEquals("Sun Mei", shown.getString("name"));
        assertEquals("2003", shown.getString("userId"));
        CommentsEditActivity pen = AppFlow.follow(CommentsEditActivity.class, 5000);
        // A green centre pixel confirms that the submitted image has been drawn before any ink
        // arrives.
        DrawingView board = board(pen, 0.5f, 0.5f, Color.GREEN);
        pass(300);
        assertEquals("Sun Mei批注中...", AppFlow.text(pen, R.id.from_name_tv));
        // the student's strokes come in and are drawn on the teacher's board
        JSONArray points = new JSONArray().put(new JSONObject().put("x", 120).put("y", 400)).put(new JSONObject().put("x", 520).put("y", 80));
        say("annotate", new JSONObject().put("snapshotContentId", -1).put("screenId", "main_screen").put("width", 640)
                .put("imageURL", shown.getString("url")).put("linelist", new JSONArray().put(new JSONObject()
                        .put("drawType", 1).put("colorType", 1).put("paintSize", 1).put("pointlist", points))));
        AppFlow.waitUntil(() -> hasRedInk(board), 8000);
        shot(pen, "student-annotates");

        // Taking the pen sends change 1, and the label switches to naming the image's source.
        pen.findViewById(R.id.drawing_select_btn).performClick();
        assertEquals(1, heard("annotate_permission_change").getInt("change"));
        pass(100);
        assertEquals("来自：Sun Mei", AppFlow.text(pen, R.id.from_name_tv));
        stroke(board);
        // The teacher's stroke goes out as annotate, with the same image url and the same
        // snapshotContentId of -1 that the student used.
        JSONObject line = heard("annotate");
        assertEquals(shown.getString("url"), line.getString("imageURL"));
        assertEquals(-1, line.getLong("snapshotContentId"));
        shot(pen, "teacher-takes-the-pen");
        // Change 0 from the room hands the pen back, and the label returns to the annotating
        // state.
        say("annotate_permission_change", new JSONObject().put("change", 0));
        AppFlow.waitUntil(() -> AppFlow.text(pen, R.id.from_name_tv).equals("Sun Mei批注中..."), 5000);

        // The history event is sent only after 1.5 s have passed, and it adds one entry.
        pass(1500);
        heard("add_history_screenlist");
        assertEquals(1, ClassMainModel.studentPollInfoHistoryList.size());
        // close_screen from the room with the same url finishes the board.
        say("close_screen", new JSONObject().put("screenId", "main_screen").put("imageURL", shown.getString("url")));
        AppFlow.waitUntil(pen::isFinishing, 5000);
    }

    @Test
    public void aStudentAsksToProjectTheCamera() throws Exception {
        // A request from the room opens a dialog naming the student who asked.
        say("apply_shoot_screen", new JSONObject().put("name", "Sun Mei"));
        ShootScreenDialogActivity ask = AppFlow.follow(ShootScreenDialogActivity.class, 8000);
        assertEquals("Sun Mei", AppFlow.text(ask, R.id.tv_name));
        ask.findViewById(R.id.cancel_btn).performClick();
        // Cancelling sends agree_shoot_screen with show false and finishes the dialog.
        assertTrue(!heard("agree_shoot_screen").getBoolean("show") && ask.isFinishing());

        say("apply_shoot_screen", new JSONObject().put("name", "Li Hua"));
        ShootScreenDialogActivity again = AppFlow.follow(ShootScreenDialogActivity.class, 8000);
        shot(again, "apply-shoot");
        again.findViewById(R.id.sure_btn).performClick();
        // Agreeing sends show true and opens the shoot-screen activity for the second student.
        room.await("agree_shoot_screen", "true", 5000);
        ShootScreenActivity shoot = AppFlow.follow(ShootScreenActivity.class, 5000);
        assertEquals("Li Hua拍摄投屏中...", AppFlow.text(shoot, R.id.name_tv));
        // The switch sends open false, and the button's label changes with it.
        shoot.findViewById(R.id.show_other_btn).performClick();
        assertTrue(!heard("switch_secondary_screen").getBoolean("open"));
        assertEquals("展示到副屏", AppFlow.text(shoot, R.id.show_other_btn));
        shot(shoot, "shoot-screen");
        // Closing sends close_shoot_screen and finishes the activity.
        shoot.findViewById(R.id.close_btn).performClick();
        heard("close_shoot_screen");
        assertTrue(shoot.isFinishing());
    }

    @Test
    public void aPhotoTakenInClassIsSavedToTheClassAndShownOnTheMainScreen() throws Exception {
        // A back-facing camera is registered with the shadow before the camera activity opens.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        console.findViewById(R.id.onto_screen).performClick();
        shadowOf(AppFlow.app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_photo_upload).performClick();
        // Grants the permissions the photo entry asks for, so the camera activity can start.
        AppFlow.answerPermissions(true);
        CameraLandscapeActivity camera = AppFlow.follow(CameraLandscapeActivity.class, 5000);
        CameraView lens = (CameraView) ((CameraContainer) camera.findViewById(R.id.container)).getChildAt(0);
        // The test calls surfaceCreated itself, so the camera view goes through its surface setup
        // before the shutter is pressed.
        lens.surfaceCreated(lens.getHolder());
        camera.findViewById(R.id.btn_shutter_camera).performClick();
        // onto_state shows once the shot is saved. Only then is the DCIM/Camera folder listed, and
        // its last file is compared byte for byte with the uploaded one.
        AppFlow.waitUntil(() -> camera.findViewById(R.id.onto_state).getVisibility() == View.VISIBLE, 5000);
        File[] shots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
        camera.findViewById(R.id.onto_screen_btn).performClick();

        SelectScreenListActivity select = AppFlow.follow(SelectScreenListActivity.class, 5000);
        // The screen list is a DialogFragment found by its class name as tag, and the grid lives
        // in that fragment's dialog.
        android.app.Dialog screens = ((DialogFragment) select.getSupportFragmentManager()
                .findFragmentByTag(SelectScreenListActivity.SelectScreenListDialog.class.getName())).getDialog();
        GridView grid = screens.findViewById(R.id.gw_screen);
        // Waits for the three screen cells, then picks the one at position 2, with id 2, before
        // confirming.
        until(() -> grid.getChildCount() == 3);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        screens.findViewById(R.id.tv_confirm).performClick();

        JSONObject apply = heard("apply_screen");
        // The photo is sent for main_screen with a url whose bytes must equal the saved file.
        assertEquals("main_screen", apply.getString("screenId"));
        assertArrayEquals(Files.readAllBytes(shots[shots.length - 1].toPath()), download(apply.getString("url")));
        // The room answers with show_screen marked isTeacher. The board opens, with the photo
        // expected yellow at its centre and the label starting with the given name.
        say("show_screen", new JSONObject().put("name", "Wang Lin").put("url", apply.getString("url"))
                .put("screenId", "main_screen").put("isTeacher", true));
        CommentsEditActivity pen = AppFlow.follow(CommentsEditActivity.class, 8000);
        board(pen, 0.5f, 0.5f, Color.YELLOW);
        assertTrue(AppFlow.text(pen, R.id.from_name_tv).startsWith("来自：Wang Lin"));
        shot(pen, "photo-in-class");
        // the PC closes the board of that screen, naming no image
        say("control_drawing_board", new JSONObject().put("type", "close").put("viceId", "main_screen"));
        AppFlow.waitUntil(pen::isFinishing, 5000);
    }
}
