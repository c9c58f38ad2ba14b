/*
 * Robolectric flows through the user center, run against the test server through AppFlow. The
 * password test walks the form's checks through their toasts and then signs in through the API
 * client with the old and the new password. The avatar test picks a gallery photo and plays the
 * crop app by writing a 500x500 JPEG to the requested output. The feedback test picks an image and
 * submits. Shared helpers log in to the user center (userCenter), write a solid-colour JPEG and
 * register it with Gallery (photo), and drive PhotoPickerActivity to return a choice (pick).
 */
package net.torromex.smartclass.teacher.usercenter;

import static net.torromex.smartclass.teacher.main.SupervisionSteps.toast;
import static net.torromex.smartclass.teacher.main.SupervisionSteps.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import com.quamenix.info.libraryapi.net.bean.UserInfoBean;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.login.Gallery;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import rx.observers.TestSubscriber;

/** Change password, change the avatar, send feedback with an image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {

    /** The form's mistakes are caught on the screen; the new password then signs in and the old one no longer does. */
    @Test
    public void theChangedPasswordSignsInAndTheOldOneNoLonger() throws Exception {
        // AppFlow.freshServer runs in finally whatever the outcome, because the changed password
        // is kept on the server.
        try {
            Activity main = userCenter();
            main.findViewById(R.id.fragment_password).performClick();
            ChangePasswordActivity change = AppFlow.follow(ChangePasswordActivity.class, 3000);
            // Each fill sets the three fields and saves, and each toast reports the first rule
            // that fails. The old password is empty here; next, "abc" is shorter than 6; then the
            // two new passwords differ.
            fill(change, "", "abc", "");
            assertEquals("请输入原密码!", toast());
            fill(change, "secret1", "abc", "");
            assertEquals("请输入6-20位新密码!", toast());
            fill(change, "secret1", "secret22", "secret23");
            assertEquals("两次输入密码不一致!", toast());
            // A wrong old password passes the local checks, is refused by the server, and the
            // screen stays open.
            fill(change, "secret9", "secret22", "secret22");
            AppFlow.waitUntil(() -> "The old password is wrong".equals(toast()), 5000);
            assertFalse(change.isFinishing());
            fill(change, "secret1", "secret22", "secret22");
            AppFlow.waitUntil(change::isFinishing, 5000);
            assertEquals("密码修改成功!", toast());

            // After the change, the old password fails sign-in and the new one returns the user.
            assertEquals("Wrong account or password", signsIn("secret1").getOnErrorEvents().get(0).getMessage());
            assertEquals("Wang Lin", signsIn("secret22").getOnNextEvents().get(0).getName());
        } finally {
            AppFlow.freshServer();
        }
    }

    /** A gallery photo, cropped square, becomes the avatar on the stand-in and in the user center. */
    @Test
    public void aCroppedGalleryPhotoBecomesTheAvatar() throws Exception {
        File photo = photo("avatar.jpg", Color.rgb(200, 40, 40));
        Activity main = userCenter();
        main.findViewById(R.id.fragment_head_portrait).performClick();
        HeadPortraitActivity head = AppFlow.follow(HeadPortraitActivity.class, 3000);
        head.findViewById(R.id.view_head_toolbar_right_menu).performClick();
        // The avatar menu is a popup window, and its from_photo entry opens the photo picker.
        shadowOf(AppFlow.app()).getLatestPopupWindow().getContentView().findViewById(R.id.from_photo).performClick();
        Intent picked = pick(head, photo);

        // After the pick, the screen starts the crop as an activity for result.
        ShadowActivity.IntentForResult crop = shadowOf(head).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The test acts as the crop app: it reads the picked image and writes a 500x500 JPEG to
        // the EXTRA_OUTPUT path.
        Bitmap in = BitmapFactory.decodeStream(head.getContentResolver().openInputStream(crop.intent.getData()));
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream stream = new FileOutputStream(out.getPath())) {
            Bitmap.createScaledBitmap(in, 500, 500, true).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        shadowOf(head).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        AppFlow.waitUntil(() -> "设置头像成功!".equals(toast()), 8000);

        String url = TeacherApplication.getUserInfoBean().getHeadImageUrl();
        // The avatar URL must point into the server's files/ path.
        assertTrue(url, url.startsWith(AppFlow.server().baseUrl() + "files/"));
        Bitmap served;
        try (InputStream stream = new URL(url).openStream()) {
            served = BitmapFactory.decodeStream(stream);
        }
        assertEquals(500, served.getWidth());
        // A red channel of 200 within 20, allowing for JPEG loss.
        assertEquals(200, Color.red(served.getPixel(250, 250)), 20);
        // The picker returns the chosen paths under "SELECTED_PHOTOS".
        assertTrue(picked.getStringArrayListExtra("SELECTED_PHOTOS").contains(photo.getPath()));
        Screens.save(head.getWindow().getDecorView(), "avatar");

        // another photo picked, its crop cancelled: nothing is uploaded and the avatar stays
        int toasts = ShadowToast.shownToastCount();
        // Toasts are counted before this second attempt, so any new toast shows up in the count.
        head.findViewById(R.id.view_head_toolbar_right_menu).performClick();
        shadowOf(AppFlow.app()).getLatestPopupWindow().getContentView().findViewById(R.id.from_photo).performClick();
        pick(head, photo("other.jpg", Color.rgb(40, 40, 200)));
        crop = shadowOf(head).getNextStartedActivityForResult();
        shadowOf(head).receiveResult(crop.intent, Activity.RESULT_CANCELED, new Intent());
        // Wall-clock time, so that an upload started by the cancel would have finished and shown
        // its toast before the count is checked.
        Thread.sleep(1500); // time for an upload to the stand-in and its answer
        AppFlow.idle();
        // The failure message is the last toast, shown only if the count changed.
        assertEquals(toast(), toasts, ShadowToast.shownToastCount());
        // The teachers table still holds the first avatar URL.
        assertTrue(AppFlow.server().table("teachers").contains("\"headImageUrl\":\"" + url + "\""));
    }

    /** Feedback with a picked image: the image is uploaded, then the advice; a too short text is refused first. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // BitmapFactory.decodeFile needs java.io opened to Robolectric in NATIVE
    public void feedbackWithAnImageIsUploadedAndSent() throws Exception {
        File photo = photo("problem.jpg", Color.rgb(30, 160, 60));
        Activity main = userCenter();
        main.findViewById(R.id.fragment_feedback).performClick();
        FeedbackActivity feedback = AppFlow.follow(FeedbackActivity.class, 3000);
        EditText text = (EditText) feedback.findViewById(R.id.savenotes_edittext);
        // Three characters are refused before any upload.
        text.setText("Bad");
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("内容至少5个字", toast());

        assertTrue(feedback.findViewById(R.id.select_btn).isShown());
        feedback.findViewById(R.id.select_btn).performClick();
        pick(feedback, photo);
        // After a pick, the image preview is visible.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.image_btn).getVisibility());
        feedback.findViewById(R.id.image_btn).performClick();
        FeedbackPhotoActivity shown = AppFlow.follow(FeedbackPhotoActivity.class, 3000);
        Screens.save(shown.getWindow().getDecorView(), "feedback-photo");
        // Closes the photo screen so the flow returns to the feedback form.
        shown.finish();

        text.setText("The course list does not refresh after a class.");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("13800000501");
        feedback.findViewById(R.id.submit).performClick();
        AppFlow.waitUntil(() -> "感谢您的反馈！".equals(toast()), 8000);
        // 800 ms more main-looper time lets the screen finish after the toast.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(feedback.isFinishing());
        assertTrue(feedback.mImageUrl, feedback.mImageUrl.startsWith(AppFlow.server().baseUrl() + "files/"));
        // getRGB packs ARGB, so shifting by 8 and masking takes green: 160 within 20, the photo's
        // colour.
        assertEquals(160, (ImageIO.read(new URL(feedback.mImageUrl)).getRGB(10, 10) >> 8) & 0xff, 20);
    }

    static Activity userCenter() throws Exception {
        Activity main = AppFlow.loginFromStart("13800000501");
        main.findViewById(R.id.nav_item_user_center).performClick();
        waitShown(main, "Wang Lin");
        return main;
    }

    /** A photo in the device's gallery (external storage, listed by the media store). */
    static File photo(String name, int color) throws Exception {
        // External storage is where Gallery-listed photos are expected.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Keeps the low 24 bits, dropping Android's alpha byte for the RGB image.
        g.setColor(new java.awt.Color(color & 0xffffff));
        g.fillRect(0, 0, 800, 600);
        g.dispose();
        ImageIO.write(image, "jpg", file);
        Gallery.holds(file.getPath());
        return file;
    }

    /** Picks the gallery's photo in the picker the screen opened and hands the choice back. */
    static Intent pick(Activity screen, File photo) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // Starts the picker the screen requested, from the screen's own intent.
        PhotoPickerActivity picker = (PhotoPickerActivity) AppFlow.start(request.intent);
        // Row 1 is clicked below, so the wait holds until the fragment's RecyclerView has at least
        // two children.
        AppFlow.waitUntil(() -> picker.getSupportFragmentManager().findFragmentByTag("tag").getView() != null
                && ((RecyclerView) picker.getSupportFragmentManager().findFragmentByTag("tag").getView()).getChildCount() > 1, 5000);
        RecyclerView photos = (RecyclerView) picker.getSupportFragmentManager().findFragmentByTag("tag").getView();
        photos.getChildAt(1).findViewById(R.id.iv_photo).performClick();
        // The toolbar's right menu confirms the choice and finishes the picker with a result.
        picker.findViewById(R.id.view_head_toolbar_right_menu).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // Delivers the picker's code and intent back to the screen as its activity result.
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), result);
        AppFlow.idle();
        return result;
    }

    private static void fill(Activity change, String old, String fresh, String again) {
        ((EditText) change.findViewById(R.id.et_last_pw)).setText(old);
        ((EditText) change.findViewById(R.id.et_new_pw)).setText(fresh);
        ((EditText) change.findViewById(R.id.et_new_pw_check)).setText(again);
        // Saving runs the screen's checks on all three fields.
        change.findViewById(R.id.tv_pw_save).performClick();
    }

    /** A later sign-in on the stand-in with the password, through the app's API client. */
    private static TestSubscriber<UserInfoBean> signsIn(String password) throws Exception {
        TestSubscriber<UserInfoBean> answer = new TestSubscriber<>();
        APIServiceManage.getInstance().login("13800000501", password, "").subscribe(answer);
        // Waits for either a user or an error, up to 5000 ms.
        AppFlow.waitUntil(() -> !answer.getOnNextEvents().isEmpty() || !answer.getOnErrorEvents().isEmpty(), 5000);
        return answer;
    }
}
