/*
 * Runs the teacher's out-of-class screen tools against a ClassPeer that plays the room's box and
 * records its events. One test puts a camera photo on the main screen and annotates it there.
 * Another sends gallery and picker-camera files to group screens. A third sends a gallery picture
 * that a busy screen refuses and an idle one accepts. Setup opens the course tools screen and
 * registers a back-facing camera for HostCamera, and the peer is closed after each test.
 * chooseScreen, shoot and download are shared steps: pick a screen in the selection dialog, take
 * and send a photo, and fetch an uploaded file to compare its bytes with the local one.
 */
package net.torromex.smartclass.teacher.vicescreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.ClassPeer;
import net.torromex.smartclass.teacher.HostCamera;
import net.torromex.smartclass.teacher.MediaStoreStandIn;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.classcontrol.ClassOntoScreen;
import net.torromex.smartclass.teacher.classcontrol.CommentsEditActivity;
import net.torromex.smartclass.teacher.common.view.DrawingView;
import net.torromex.smartclass.teacher.homework.CourseToolsActivity;
import net.torromex.smartclass.teacher.mycamera.CameraActivity;
import net.torromex.smartclass.teacher.mycamera.CameraContainer;
import net.torromex.smartclass.teacher.mycamera.CameraPickerActivity;
import net.torromex.smartclass.teacher.mycamera.CameraView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/**
 * The classroom tools outside a class (phone): the teacher takes a photo and puts it on a screen of
 * the room, annotates it there, and sends files to a group screen. The test plays the room's box.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenToolsJobsTest {
    /**
     * Joined in setup with the group and event names that the tests later await and emit on.
     */
    private ClassPeer box;
    private CourseToolsActivity tools;

    @Before
    public void toTools() throws Exception {
        tools = AppFlow.toolsFromStart();
        box = new ClassPeer().join("join_box_group", "vice_B-301",
                "offclass_apply_screen", "application_screen", "offclass_annotate", "offclass_close_screen", "vicescreen_upload_file");
        // Registers camera 0 as back-facing, so the camera screens have a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void leave() {
        box.close();
    }

    /**
     * Clicks the tool at an adapter position; its holder must already be laid out, or
     * findViewHolderForAdapterPosition returns null.
     */
    private void tool(int position) {
        ((RecyclerView) tools.findViewById(R.id.rv_course_tools)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Picks a screen by its position in the list the box sent (sorted by name) and confirms; returns the names shown. */
    private static List<String> chooseScreen(int position, String shot) throws Exception {
        // The screen list lives in a dialog held by the activity. Its grid fills only after the
        // box replies, so the wait idles the main looper in 50 ms steps until more than position
        // children exist.
        SelectScreenListActivity select = AppFlow.follow(SelectScreenListActivity.class, 5000);
        Dialog dialog = select.mSelectScreenListDialog.getDialog();
        GridView grid = dialog.findViewById(R.id.gw_screen);
        AppFlow.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return grid.getChildCount() > position;
        }, 8000);
        // Position is passed as both the position and the id argument of performItemClick.
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The shown names are read after the selection settles and before confirming.
        List<String> names = Screens.visibleTexts(grid);
        Screens.save(dialog.getWindow().getDecorView(), shot);
        dialog.findViewById(R.id.tv_confirm).performClick();
        return names;
    }

    private static byte[] download(String url) throws Exception {
        // Opens the URL the app reported and reads every byte, so a test can compare the served
        // file with the local one. The stream is closed by try-with-resources.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aPhotoGoesOnTheMainScreenAndIsAnnotatedThere() throws Exception {
        // Tool 0 opens the camera, and granting the permission request lets it start.
        tool(0);
        AppFlow.answerPermissions(true);
        File shot = shoot(AppFlow.follow(CameraActivity.class, 5000));
        // The box's three screens appear sorted by name, so index 2 is the main screen.
        assertEquals(Arrays.asList("TextView: Group 1 screen", "TextView: Group 2 screen", "TextView: Main screen"),
                chooseScreen(2, "photo-select-screen"));

        // The apply event must name main_screen and the signed-in teacher, and carry a URL whose
        // content equals the saved photo byte for byte.
        JSONObject apply = new JSONObject(box.await("offclass_apply_screen", 15000));
        assertEquals("main_screen", apply.getString("screenId"));
        assertEquals("Wang Lin", apply.getString("name"));
        assertArrayEquals(Files.readAllBytes(shot.toPath()), download(apply.getString("url")));

        // The box answers with a show event on the room group for the same URL, which opens the
        // annotation screen.
        box.emit("vice_B-301", "offclass_show_screen", new JSONObject().put("name", "Wang Lin")
                .put("url", apply.getString("url")).put("screenId", "main_screen").put("isTeacher", true));
        CommentsEditActivity pen = AppFlow.follow(CommentsEditActivity.class, 5000);
        DrawingView board = pen.findViewById(R.id.drawingView);
        // Waits until the board's center pixel is Color.YELLOW, which the test takes as the image
        // having been drawn, before drawing on it.
        AppFlow.waitUntil(() -> pixel(board, board.getWidth() / 2, board.getHeight() / 2) == Color.YELLOW, 8000);
        long t = SystemClock.uptimeMillis();
        int x = board.getWidth() / 2, y = board.getHeight() / 2;
        // A three-event stroke: down 60 px left of center, move to 40 px below center, up 60 px
        // right. Event times rise in 50 ms steps from the same down time t.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 60, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + 40, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 60, y, 0));
        // Idles 250 ms so the stroke is sent before the annotate event is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        JSONObject stroke = new JSONObject(box.await("offclass_annotate", 5000));
        assertEquals(apply.getString("url"), stroke.getString("imageURL"));
        // The first line of the stroke must hold at least two of the points from the down, move
        // and up events.
        assertTrue(stroke.getJSONArray("linelist").getJSONObject(0).getJSONArray("pointlist").length() >= 2);
        Screens.save(pen.getWindow().getDecorView(), "annotate-out-of-class");

        // Back sends a close event naming the same image, and finishes the annotation screen.
        pen.findViewById(R.id.back).performClick();
        assertEquals(apply.getString("url"), new JSONObject(box.await("offclass_close_screen", 5000)).getString("imageURL"));
        assertTrue(pen.isFinishing());
    }

    @Test
    public void filesFromTheGalleryAndThePickersCameraGoToGroupScreens() throws Exception {
        // Installs MediaStoreStandIn and registers two JPEGs in DCIM/Camera, so the picker has
        // them to list.
        MediaStoreStandIn media = MediaStoreStandIn.install();
        File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File board = media.add(dcim, "board.jpg", HostCamera.photo(Color.CYAN), "image/jpeg");
        media.add(dcim, "notes.jpg", HostCamera.photo(Color.MAGENTA), "image/jpeg");
        tool(1);
        UploadFileRecordActivity record = AppFlow.follow(UploadFileRecordActivity.class, 5000);
        record.findViewById(R.id.tv_upload).performClick();
        MutiMediaPickerActivity picker = AppFlow.follow(MutiMediaPickerActivity.class, 5000);
        RecyclerView grid = picker.findViewById(R.id.recycler_view);
        // Three items: the two images plus the camera tile at position 0, which the second half of
        // this test opens; position 2 is the tile that sends board.jpg.
        AppFlow.waitUntil(() -> grid.getAdapter().getItemCount() == 3, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Clicks the tile's iv_media child to select the image before sending.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_media).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Screens.save(picker.getWindow().getDecorView(), "media-picker");
        picker.findViewById(R.id.btn_send).performClick();
        // Only the two group screens are offered here, not the main screen. Index 0 is Group 1,
        // whose id vice_1 the upload event must carry.
        assertEquals(Arrays.asList("TextView: Group 1 screen", "TextView: Group 2 screen"), chooseScreen(0, "group-select-screen"));

        JSONObject file = new JSONObject(box.await("vicescreen_upload_file", 15000));
        assertEquals("board.jpg", file.getString("fileName"));
        assertEquals("vice_1", file.getString("viceId"));
        assertArrayEquals(Files.readAllBytes(board.toPath()), download(file.getString("fileUrl")));
        // The record list shows the finished state once the upload completes.
        AppFlow.waitUntil(() -> Screens.visibleTexts(record.getWindow().getDecorView()).contains("AppCompatTextView: 上传完成"), 5000);
        Screens.save(record.getWindow().getDecorView(), "upload-record");

        record.findViewById(R.id.tv_upload).performClick();
        MutiMediaPickerActivity again = AppFlow.follow(MutiMediaPickerActivity.class, 5000);
        RecyclerView tiles = again.findViewById(R.id.recycler_view);
        AppFlow.waitUntil(() -> tiles.getAdapter().getItemCount() == 3, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Position 0 is the camera tile; tapping it opens CameraPickerActivity instead of
        // selecting a file.
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        CameraPickerActivity camera = AppFlow.follow(CameraPickerActivity.class, 5000);
        File shot = shoot(camera);
        assertEquals(Arrays.asList("TextView: Group 1 screen", "TextView: Group 2 screen"), chooseScreen(1, "group-select-screen-2"));
        // The second upload is awaited with vice_2, the group screen chosen at index 1.
        JSONObject photo = new JSONObject(box.await("vicescreen_upload_file", "vice_2", 15000));
        assertEquals(shot.getName(), photo.getString("fileName"));
        assertArrayEquals(Files.readAllBytes(shot.toPath()), download(photo.getString("fileUrl")));
    }

    /** Shoots with the screen's camera and taps its send button; returns the photo saved. */
    private static File shoot(Activity camera) throws Exception {
        // The camera view is the container's first child. surfaceCreated is called directly with
        // its holder before the shutter is pressed.
        CameraView lens = (CameraView) ((CameraContainer) camera.findViewById(R.id.container)).getChildAt(0);
        lens.surfaceCreated(lens.getHolder());
        camera.findViewById(R.id.btn_shutter_camera).performClick();
        // onto_state becomes visible after the shot. Only then are the IMG_ files listed, and this
        // happens before send is tapped.
        AppFlow.waitUntil(() -> camera.findViewById(R.id.onto_state).getVisibility() == View.VISIBLE, 5000);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // Lists the files whose names start with IMG_; the last entry of the array is returned as
        // the photo.
        File[] shots = dir.listFiles((d, name) -> name.startsWith("IMG_"));
        camera.findViewById(R.id.onto_screen_btn).performClick();
        return shots[shots.length - 1];
    }

    @Test
    public void aPictureFromTheGalleryGoesToAnIdleGroupScreenOnly() throws Exception {
        // A single blue image is registered, so the gallery holds exactly one item once loaded.
        MediaStoreStandIn.install().add(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"),
                "map.jpg", HostCamera.photo(Color.BLUE), "image/jpeg");
        tool(0);
        AppFlow.answerPermissions(true);
        CameraActivity camera = AppFlow.follow(CameraActivity.class, 5000);
        camera.findViewById(R.id.photo_view_iv).performClick();
        ClassOntoScreen gallery = AppFlow.follow(ClassOntoScreen.class, 5000);
        // The photo list is the view of the fragment tagged "tag", which is a RecyclerView.
        RecyclerView photos = (RecyclerView) gallery.getSupportFragmentManager().findFragmentByTag("tag").getView();
        AppFlow.waitUntil(() -> photos.getAdapter().getItemCount() == 1, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Tapping the toolbar action before any selection produces the hint toast checked next.
        gallery.findViewById(R.id.view_head_toolbar_right_menu).performClick();
        assertEquals("投屏,请先选择图片", toast());
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.v_selected).performClick();
        gallery.findViewById(R.id.view_head_toolbar_right_menu).performClick();
        // Group 2 at index 1 plays the busy screen, so the app shows the not-idle toast. Index 0
        // then succeeds.
        chooseScreen(1, "busy-screen");
        assertEquals("副屏不属于空闲状态投屏失败", toast());

        gallery.findViewById(R.id.view_head_toolbar_right_menu).performClick();
        chooseScreen(0, "idle-screen");
        JSONObject apply = new JSONObject(box.await("application_screen", 15000));
        assertEquals("vice_1", apply.getString("screenId"));
        // The URL must serve exactly the bytes of the blue photo added to the gallery.
        assertArrayEquals(HostCamera.photo(Color.BLUE), download(apply.getString("url")));
    }

    /** The text of the app's latest toast (its own view). */
    private static String toast() {
        // Reads the text from the app's own toast_message view; it throws a NullPointerException
        // if no toast has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
    }

    /**
     * Returns 0 while the view has no width, because a bitmap cannot be created at zero size; the
     * caller's waitUntil then simply polls again.
     */
    private static int pixel(View view, int x, int y) {
        if (view.getWidth() == 0) {
            return 0;
        }
        // Draws the view into an ARGB_8888 bitmap of its own size and reads one pixel, giving a
        // packed ARGB int comparable with the Color constants.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
}
