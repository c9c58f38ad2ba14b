/*
 * Robolectric tests for shake-to-feedback. Each test logs in through AppFlow, runs ShakeService by
 * hand with a shadow accelerometer, and fakes a shake with two sensor events. The screen capture
 * is granted through the HostScreen shadows, and the test then follows the app to the feedback
 * prompt. The helpers build on each other: shake runs the service and then calls capture. capture
 * records the shown screen for HostScreen, shakes, allows the capture request and returns the
 * prompt. The tests then check annotation and upload, closing the feature from the prompt,
 * restarting the service, and the Settings switch.
 */
package net.torromex.smartclass.teacher.screenshot;

import static net.torromex.smartclass.teacher.main.SupervisionSteps.toast;
import static net.torromex.smartclass.teacher.main.SupervisionSteps.waitShown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.usercenter.FeedbackActivity;
import net.torromex.smartclass.teacher.usercenter.FeedbackDialogActivity;
import net.torromex.smartclass.teacher.usercenter.SettingActivity;
import net.torromex.smartclass.teacher.login.Gallery;
import net.torromex.smartclass.teacher.login.LoginScanActivity;
import net.torromex.smartclass.teacher.utils.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

/** Shake to send a screenshot as feedback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // BitmapFactory.decodeFile needs java.io opened to Robolectric in NATIVE
@Config(shadows = {HostScreen.Projections.class, HostScreen.Projection.class, HostScreen.Reader.class})
public class ShakeFeedbackJobsTest {

    /** A shake captures the shown screen; annotated, it is uploaded with the feedback. */
    @Test
    public void aShakeSendsTheAnnotatedScreenAsFeedback() throws Exception {
        // Called with no paths before the flow starts, so the later check on Gallery.photos
        // concerns the file the annotation screen saves.
        Gallery.holds();
        FeedbackDialogActivity prompt = shake(AppFlow.loginFromStart("13800000501"));
        prompt.findViewById(R.id.tv_to_feedback).performClick();
        ScreenShotGraffitiActivity graffiti = AppFlow.follow(ScreenShotGraffitiActivity.class, 3000);
        // The drawing surface is the container's first child, so the touches go to it directly.
        View canvas = ((ViewGroup) graffiti.findViewById(R.id.graffiti_container)).getChildAt(0);
        // One horizontal stroke in view coordinates, from (20,40) to (120,40): down, move, up.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 120, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 40, 0));
        // The toolbar's right menu saves the annotation and opens FeedbackActivity, whose "imgUrl"
        // extra is the saved file's path.
        graffiti.findViewById(R.id.view_head_toolbar_right_menu).performClick();

        FeedbackActivity feedback = AppFlow.follow(FeedbackActivity.class, 3000);
        File annotated = new File(feedback.getIntent().getStringExtra("imgUrl"));
        assertTrue(graffiti.isFinishing());
        assertTrue(Gallery.photos.contains(annotated.getPath()));
        // With a screenshot attached, the image preview shows and the picker button is hidden.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.image_btn).getVisibility());
        assertEquals(View.GONE, feedback.findViewById(R.id.select_btn).getVisibility());
        ((EditText) feedback.findViewById(R.id.savenotes_edittext)).setText("The list overlaps the tab bar here.");
        feedback.findViewById(R.id.submit).performClick();
        // The toast appears only after the image upload and the submit, so this waits up to 8000
        // ms.
        AppFlow.waitUntil(() -> "感谢您的反馈！".equals(toast()), 8000);
        // mImageUrl is where the uploaded image is served; byte-for-byte equality shows the file
        // went up unchanged.
        try (InputStream served = new URL(feedback.mImageUrl).openStream()) {
            assertArrayEquals(Files.readAllBytes(annotated.toPath()), readAll(served));
        }
    }

    /** The prompt's "close shake feedback" turns the switch off in the user center and stops the service. */
    @Test
    public void closingShakeFeedbackFromThePromptTurnsTheSwitchOff() throws Exception {
        Activity main = AppFlow.loginFromStart("13800000501");
        main.findViewById(R.id.nav_item_user_center).performClick();
        // Waiting for the user's name makes sure the user center, with its view_switch, is laid
        // out before the prompt opens over it.
        waitShown(main, "Wang Lin");
        FeedbackDialogActivity prompt = shake(main);
        prompt.findViewById(R.id.tv_close_feedback).performClick();
        AppFlow.idle();
        assertEquals("已经关闭摇一摇反馈", toast());
        assertTrue(prompt.isFinishing());
        // The cached switch value is the string "0" once shake feedback is off.
        assertEquals("0", CacheUtils.getInstance().getACache().getAsString(TeacherApplication.constant_screenshot_switch));
        assertFalse(((CompoundButton) main.findViewById(R.id.view_switch)).isChecked());
        // The shadow application records stopped services, and the next one must be ShakeService.
        assertEquals(ShakeService.class.getName(), shadowOf(AppFlow.app()).getNextStoppedService().getComponent().getClassName());
    }

    /** Settings of the scan-login home opened and left; a shake's "close shake feedback" then turns the switch off. */
    @Test
    public void closingShakeFeedbackAfterTheSettingsScreenWasLeft() throws Exception {
        LoginScanActivity home = scanHome();
        home.findViewById(R.id.setting_btn).performClick();
        // Settings opens and is left at once through its back button, before any shake happens.
        AppFlow.follow(SettingActivity.class, 3000).findViewById(R.id.view_head2_ll_return).performClick();
        AppFlow.idle();
        FeedbackDialogActivity prompt = shake(home);
        prompt.findViewById(R.id.tv_close_feedback).performClick();
        AppFlow.idle();
        assertEquals("已经关闭摇一摇反馈", toast());
        assertEquals("0", CacheUtils.getInstance().getACache().getAsString(TeacherApplication.constant_screenshot_switch));
        // the app's crash handler wrote no report: nothing crashed
        File crash = new File(AppFlow.app().getFilesDir(), "crash/crash_report.txt");
        // When a report exists, its text is the failure message, so the crash shows in the test
        // output.
        assertFalse(crash.exists() ? new String(Files.readAllBytes(crash.toPath())) : "", crash.exists());
    }

    /** Back from the annotation screen starts the shake service again; the next shake still opens one prompt. */
    @Test
    public void aShakeAfterTheServiceStartedAgainOpensOnePrompt() throws Exception {
        Activity main = AppFlow.loginFromStart("13800000501");
        // The controller is kept so that the test can deliver the second start command itself.
        ServiceController<ShakeService> service = runService();
        // capture rather than shake, because the service is already running.
        capture(main).findViewById(R.id.tv_to_feedback).performClick();
        AppFlow.follow(ScreenShotGraffitiActivity.class, 3000).findViewById(R.id.view_head2_ll_return).performClick();
        // startId 2 follows the startId 1 that runService delivered, with flags 0.
        service.startCommand(0, 2); // the start the back asked for
        AppFlow.idle();
        // capture itself consumes the one prompt it expects.
        capture(main);
        Intent next;
        // Drains the remaining started activities; any further prompt would mean this shake opened
        // two.
        while ((next = shadowOf(AppFlow.app()).getNextStartedActivity()) != null) {
            assertFalse(FeedbackDialogActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** A shake while the switch is off in Settings opens nothing; switched on again, the next shake opens the prompt. */
    @Test
    public void aShakeWhileSwitchedOffLeavesLaterShakesWorking() throws Exception {
        LoginScanActivity home = scanHome();
        // The service runs before the switch is turned off, so the shake below reaches a
        // registered listener.
        runService();
        home.findViewById(R.id.setting_btn).performClick();
        SettingActivity settings = AppFlow.follow(SettingActivity.class, 3000);
        // One click turns the switch off, as the next assertion checks.
        settings.findViewById(R.id.view_switch).performClick();
        assertFalse(TeacherApplication.isFeedbackSwitch());
        shakeDevice();
        AppFlow.idle();
        Intent next;
        // No ScreenShotActivity may start while the switch is off.
        while ((next = shadowOf(AppFlow.app()).getNextStartedActivity()) != null) {
            assertFalse(ScreenShotActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        // A second click turns the switch back on, and capture then asserts that the prompt opens
        // again.
        settings.findViewById(R.id.view_switch).performClick();
        capture(settings);
    }

    /** From the start: the session expires during a feedback (401), the scan-login home opens. */
    private static LoginScanActivity scanHome() throws Exception {
        Activity main = AppFlow.loginFromStart("13800000501");
        main.findViewById(R.id.nav_item_user_center).performClick();
        waitShown(main, "Wang Lin");
        main.findViewById(R.id.fragment_feedback).performClick();
        FeedbackActivity feedback = AppFlow.follow(FeedbackActivity.class, 3000);
        ((EditText) feedback.findViewById(R.id.savenotes_edittext)).setText("The class list is empty today.");
        // A session length of zero expires the session, so the submit is answered with 401 and the
        // app goes to the scan-login home.
        System.setProperty("classroom.sessionMinutes", "0"); // the session expires: the scan-login home opens
        try {
            feedback.findViewById(R.id.submit).performClick();
            return AppFlow.follow(LoginScanActivity.class, 8000);
        } finally {
            // Cleared in finally, so later tests get normal sessions even if the wait fails.
            System.clearProperty("classroom.sessionMinutes");
        }
    }

    /** The system runs the shake service the main screen started, with the host's accelerometer. */
    private static ServiceController<ShakeService> runService() {
        Intent started;
        do {
            // Each call consumes one recorded start, so this skips other services until
            // ShakeService's intent is found.
            started = shadowOf(AppFlow.app()).getNextStartedService();
        } while (!ShakeService.class.getName().equals(started.getComponent().getClassName()));
        SensorManager sensors = (SensorManager) AppFlow.app().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before create, so the service finds a default sensor when it
        // registers.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Builds the service with the intent the app sent, then delivers its first start (flags 0,
        // startId 1).
        return Robolectric.buildService(ShakeService.class, started).create().startCommand(0, 1);
    }

    /** The host's accelerometer reports a shake. */
    private static void shakeDevice() throws Exception {
        SensorManager sensors = (SensorManager) AppFlow.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Two readings about 200 ms apart: first gravity alone along z, then a sudden x reading of
        // 40.
        Thread.sleep(200); // the service measures the shake in wall-clock time: held still, then shaken
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        Thread.sleep(200);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{40, 0, 9.8f}).build());
    }

    /** The shake service runs; a shake, the user allows the screen capture, the prompt opens. */
    private static FeedbackDialogActivity shake(Activity shown) throws Exception {
        runService();
        return capture(shown);
    }

    /** A shake over the shown screen; the user allows the screen capture; the prompt opens. */
    private static FeedbackDialogActivity capture(Activity shown) throws Exception {
        // Set before the shake, so HostScreen.Reader draws this activity when the capture reads a
        // frame.
        HostScreen.shows(shown);
        shakeDevice();
        ScreenShotActivity capture = AppFlow.follow(ScreenShotActivity.class, 3000);
        // ScreenShotActivity asks for capture permission through startActivityForResult. Answering
        // RESULT_OK with an empty but non-null Intent makes Projections return a projection.
        ShadowActivity.IntentForResult allow = shadowOf(capture).getNextStartedActivityForResult();
        shadowOf(capture).receiveResult(allow.intent, Activity.RESULT_OK, new Intent());
        // Gives the main looper 500 ms of clock to capture, save the file and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(capture.isFinishing());
        assertTrue(ScreenShotActivity.screenshotFile().exists());
        FeedbackDialogActivity prompt = AppFlow.follow(FeedbackDialogActivity.class, 3000);
        // getIntExtra falls back to 0, so this also fails when the extra is missing.
        assertEquals(1, prompt.getIntent().getIntExtra("orientation", 0));
        return prompt;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Stops at the first read that returns -1 or 0.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
