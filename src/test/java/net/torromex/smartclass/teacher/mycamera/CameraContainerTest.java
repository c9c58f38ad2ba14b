/*
 * Checks CameraContainer.takePicture before and after a camera exists, using a listener that
 * records each path given to onTakePictureEnd(Bitmap, String). With no camera registered, the
 * first call reports a null path at once. Once a back camera is added to ShadowCamera and the
 * view's surface is created, the second shot becomes a file in a directory named Camera, and its
 * absolute path is handed to the media scanner. The listener's other two callbacks are left empty.
 */
package net.torromex.smartclass.teacher.mycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** A shot becomes a JPEG file in DCIM/Camera, scanned into the gallery, whose path the screen gets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraContainerTest {

    /**
     * Index 0 holds the path of the shot taken with no camera and index 1 the path of the shot
     * taken with the back camera.
     */
    private final List<String> paths = new ArrayList<>();
    private final CameraContainer.TakePictureListener listener = new CameraContainer.TakePictureListener() {
        @Override
        public void onTakePictureEnd(Bitmap bm) {
        }

        @Override
        public void onTakePictureEnd(Bitmap bm, String path) {
            paths.add(path);
        }

        @Override
        public void onAnimtionEnd(Bitmap bm, boolean isVideo) {
        }
    };

    @Test
    public void pictureIsSavedAndListedWhileWithoutCameraNoPathComes() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The container is built with no attribute set, and its first child is the CameraView
        // whose surface callback the test fires.
        CameraContainer container = new CameraContainer(activity, null);
        activity.setContentView(container);
        CameraView view = (CameraView) container.getChildAt(0);

        container.takePicture(listener);
        // The camera-less path is reported at once during takePicture, with no looper work needed.
        assertEquals(1, paths.size());
        assertNull(paths.get(0));

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Camera id 0 faces back and is mounted at 90 degrees.
        ShadowCamera.addCameraInfo(0, back);
        // Firing surfaceCreated by hand lets the view open the camera just registered.
        view.surfaceCreated(view.getHolder());
        container.takePicture(listener);
        // The save finishes after takePicture returns, so the loop polls up to 250 × 20 ms = 5 s,
        // idling the main looper each round.
        for (int i = 0; i < 250 && paths.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File photo = new File(paths.get(1));
        assertTrue(photo.isFile());
        assertEquals("Camera", photo.getParentFile().getName());
        // The media scanner must have been given the file's absolute path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getAbsolutePath()));
    }
}
