/*
 * Drives PhotoPickerActivity as a caller screen would. start opens it through PhotoPicker.builder
 * with a one-photo limit, takes the request the builder started, and builds the picker from that
 * intent. grid fills the fragment's adapter with the given paths and lays out the RecyclerView at
 * 480×800 so its cells exist as children. Child 0 is the camera cell that starts
 * ACTION_IMAGE_CAPTURE, and the photos follow it, so the first path sits at child 1.
 */
package net.torromex.smartclass.teacher.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.photopicker.entity.Photo;
import net.torromex.smartclass.teacher.photopicker.fragment.PhotoPickerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The head portrait and feedback screens pick one photo: a second check replaces the first, the
 * confirm button returns the path under SELECTED_PHOTOS (request 233), and with fromCameraBack a
 * photo taken with the picker's camera comes back at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoPickerActivityTest {

    @Test
    public void onePhotoIsPickedAndReturned() {
        PhotoPickerActivity picker = start(false);
        TextView done = (TextView) picker.findViewById(R.id.view_head_toolbar_right_menu);
        assertEquals("确认", done.getText().toString());
        RecyclerView grid = grid(picker, "/p/a.jpg", "/p/b.jpg");

        // Confirming with nothing checked leaves the picker open.
        done.performClick();
        assertFalse(picker.isFinishing());

        // Child 2 (/p/b.jpg) is checked first and child 1 (/p/a.jpg) second; with a limit of one,
        // only /p/a.jpg is returned.
        grid.getChildAt(2).findViewById(R.id.iv_photo).performClick();
        grid.getChildAt(1).findViewById(R.id.iv_photo).performClick();
        done.performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Collections.singletonList("/p/a.jpg"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS));
    }

    @Test
    public void aPhotoTakenWithTheCameraReturnsAtOnceWhenAsked() {
        // As on a device, the public DCIM folder lies in external storage (the file provider's root).
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // With fromCameraBack set, the camera result finishes the picker without a second confirm.
        PhotoPickerActivity picker = start(true);
        RecyclerView grid = grid(picker, "/p/a.jpg");

        // Child 0 is the camera cell rather than a photo.
        grid.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture result carries no data, so the returned path must be the file the picker
        // itself prepared for the camera.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertTrue(picker.isFinishing());
        String path = shadowOf(picker).getResultIntent().getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS).get(0);
        assertTrue(path, path.endsWith(".jpg"));
    }

    private PhotoPickerActivity start(boolean fromCameraBack) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoPicker.builder().setPhotoCount(1).setRightMenuText("确认").setPreviewEnabled(false)
                .setFromCameraBack(fromCameraBack).start(caller);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The builder must start the picker with PhotoPicker.REQUEST_CODE.
        assertEquals(PhotoPicker.REQUEST_CODE, started.requestCode);
        // The picker is built from the exact intent the builder started, set up and made visible
        // so its views can take clicks.
        return Robolectric.buildActivity(PhotoPickerActivity.class, started.intent).setup().visible().get();
    }

    private static RecyclerView grid(PhotoPickerActivity picker, String... paths) {
        // The picker adds its grid fragment under the tag "tag".
        PhotoPickerFragment fragment = (PhotoPickerFragment) picker.getSupportFragmentManager().findFragmentByTag("tag");
        Photo[] photos = new Photo[paths.length];
        for (int i = 0; i < paths.length; i++) {
            photos[i] = new Photo(paths[i]);
        }
        fragment.getPhotoGridAdapter().setPhotos(Arrays.asList(photos));
        RecyclerView grid = (RecyclerView) fragment.getView();
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Without this explicit measure and layout the RecyclerView would create no child views to
        // click.
        grid.layout(0, 0, 480, 800);
        // Idling the main looper runs the work posted during layout before the cells are used.
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }
}
