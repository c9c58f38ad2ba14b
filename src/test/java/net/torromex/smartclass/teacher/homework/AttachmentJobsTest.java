/*
 * Opens homework attachments of each kind and checks which viewer each reaches. openRequirement
 * signs in, taps the course and the homework, presses the requirement button, and waits for at
 * least one attachment row. open clicks the row whose name matches exactly and fails the test if
 * no row does. Sound and video URLs are registered with ShadowMediaPlayer first, so the player can
 * prepare them and report a duration. The tests then switch video quality through the player's
 * dialog, pause sound through the notification's broadcast, and page through slides. They also
 * check a single-picture page, a PDF downloaded into the cache, and a toast that starts no
 * activity for a file still transcoding.
 */
package net.torromex.smartclass.teacher.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.main.SupervisionSteps;
import net.torromex.smartclass.teacher.player.PlayVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A homework's attachments, from the start through my courses, the course, the
 * homework and its requirement, open in the video player (with quality levels; sound with the
 * player notification) and in the slide, picture and document viewers; an attachment still being
 * transcoded is refused.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AttachmentJobsTest {
    /**
     * Set in seed from the server's baseUrl on every run, so registered media URLs use the same
     * address as the server.
     */
    private String files;

    @Before
    public void seed() {
        AppFlow.freshServer();
        files = AppFlow.server().baseUrl() + "files/seed/";
    }

    /** The host plays what it has media for: the stand-in stores no video or sound. */
    private static void playable(String url, int durationMs) {
        // MediaInfo takes the duration in ms and a preparation delay, here 0; 95000 ms shows as
        // 01:35 on the player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /**
     * Polls up to 8 s for a row whose visible texts contain text, a substring match where the
     * first hit wins, then clicks it and idles.
     */
    private static void clickRow(final RecyclerView list, final String text) throws Exception {
        // A one-element array lets the callback hand the found row out.
        final View[] row = new View[1];
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (Screens.visibleTexts(list.getChildAt(i)).toString().contains(text)) {
                        row[0] = list.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
        }, 8000);
        row[0].performClick();
        AppFlow.idle();
    }

    /** Login, my courses, "Data Structures", the homework, its requirement with the attachments. */
    private static HomeworkDetailActivity openRequirement(String title) throws Exception {
        Activity main = AppFlow.loginFromStart("13800000501");
        clickRow((RecyclerView) main.findViewById(R.id.rv_course_list), "Data Structures");
        CourseInfoActivity course = AppFlow.follow(CourseInfoActivity.class, 5000);
        clickRow((RecyclerView) course.findViewById(R.id.rv_homework_list), title);
        // The requirement opens from the homework screen's right button.
        AppFlow.follow(CourseHomeworkActivity.class, 5000).findViewById(R.id.right).performClick();
        final HomeworkDetailActivity detail = AppFlow.follow(HomeworkDetailActivity.class, 5000);
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check is for any row rather than a count, so the helper serves homeworks
                // with different numbers of attachments.
                return ((ViewGroup) detail.findViewById(R.id.ll_homework_attachments)).getChildCount() > 0;
            }
        }, 8000);
        return detail;
    }

    private static void open(Activity detail, String name) {
        ViewGroup rows = (ViewGroup) detail.findViewById(R.id.ll_homework_attachments);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Exact name match, unlike clickRow's substring match.
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.item_source_name)).getText().toString())) {
                rows.getChildAt(i).performClick();
                AppFlow.idle();
                return;
            }
        }
        fail(name + " not listed");
    }

    @Test
    public void videoAttachmentPlaysAndSwitchesQuality() throws Exception {
        // The two files get different durations, 95000 and 96000 ms, so the total label, 01:35 or
        // 01:36, shows which one is playing.
        playable(files + "queue-demo.mp4", 95000);
        playable(files + "queue-demo-hd.mp4", 96000);
        HomeworkDetailActivity detail = openRequirement("Stack and queue design");
        Screens.save(detail.getWindow().getDecorView(), "attachment-requirement");
        open(detail, "queue-demo.mp4");

        PlayVideoActivity play = AppFlow.follow(PlayVideoActivity.class, 5000);
        // Waiting for 01:35 shows the first file has been prepared before the row of texts is
        // checked.
        SupervisionSteps.waitShown(play, "01:35");
        assertTrue(SupervisionSteps.shown(play).contains("queue-demo.mp4, TextView: 00:00, TextView: 01:35, TextView: 低清"));
        assertTrue(GSYVideoManager.instance().getMediaPlayer().isPlaying());
        Screens.save(play.getWindow().getDecorView(), "play");

        // the other quality plays on from where the first one was
        SupervisionSteps.tap(play.getWindow().getDecorView(), "低清");
        // The quality dialog is the latest dialog shown; tv_middle picks the middle level, after
        // which the label changes and mRatioLevel reads 2.
        TextView middle = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_middle);
        middle.performClick();
        // Advancing the looper 500 ms lets work posted by the choice run before the wait for the
        // new total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppFlow.waitForText(play, com.shuyu.gsyvideoplayer.R.id.total, "01:36", 8000);
        assertEquals("标清", AppFlow.text(play, com.shuyu.gsyvideoplayer.R.id.switchSize));
        assertEquals(2, GSYVideoManager.instance().mRatioLevel);
        assertTrue(GSYVideoManager.instance().getMediaPlayer().isPlaying());
    }

    @Test
    public void soundAttachmentPlaysWithThePlayerNotification() throws Exception {
        playable(files + "stack-talk.mp3", 60000);
        HomeworkDetailActivity detail = openRequirement("Stack and queue design");
        open(detail, "stack-talk.mp3");
        PlayVideoActivity play = AppFlow.follow(PlayVideoActivity.class, 5000);
        NotificationManager notifications = (NotificationManager) play.getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening a sound attachment posts exactly one notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertTrue(GSYVideoManager.instance().getMediaPlayer().isPlaying());

        // the notification's play/pause button
        play.sendBroadcast(new Intent("jw.music.play.pause"));
        // Idling delivers the broadcast; the action string must match the one the player listens
        // for, or playback would not pause.
        AppFlow.idle();
        assertFalse(GSYVideoManager.instance().getMediaPlayer().isPlaying());

        play.findViewById(R.id.btn_back).performClick();
        assertTrue(play.isFinishing());
    }

    @Test
    public void attachmentStillTranscodingIsRefused() throws Exception {
        HomeworkDetailActivity detail = openRequirement("Stack and queue design");
        open(detail, "stack-intro.mp4");
        // The file is refused with a toast, and the detail screen starts no activity.
        assertEquals("转码中...", SupervisionSteps.toast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void slidesAndPictureAttachmentsOpenAsPages() throws Exception {
        HomeworkDetailActivity detail = openRequirement("Stack and queue design");
        open(detail, "stacks.pptx");
        DocumentPPTActivity slides = AppFlow.follow(DocumentPPTActivity.class, 5000);
        assertEquals("stacks.pptx", AppFlow.text(slides, R.id.tv_title));
        ViewPager pages = (ViewPager) slides.findViewById(R.id.pager);
        // The pptx yields two pages; tapping the thumbnail labelled "2" must move the pager to
        // index 1.
        assertEquals(2, pages.getAdapter().getCount());
        SupervisionSteps.tap(slides.findViewById(R.id.preview_view), "2");
        // One second of looper time lets the work posted by the tap finish before the page is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pages.getCurrentItem());
        assertEquals(Activity.RESULT_OK, shadowOf(slides).getResultCode());
        Screens.save(slides.getWindow().getDecorView(), "slides");

        open(detail, "two-stacks.png");
        DocumentPPTActivity picture = AppFlow.follow(DocumentPPTActivity.class, 5000);
        // A picture opens in the same activity class with a single page and the preview strip
        // hidden.
        assertEquals(1, ((ViewPager) picture.findViewById(R.id.pager)).getAdapter().getCount());
        assertFalse(picture.findViewById(R.id.preview_view).isShown());
        Screens.save(picture.getWindow().getDecorView(), "picture");
    }

    @Test
    public void documentAttachmentOpensInTheDocumentViewer() throws Exception {
        HomeworkDetailActivity detail = openRequirement("Linked list exercises");
        open(detail, "exercises.pdf");
        final DocumentDocActivity document = AppFlow.follow(DocumentDocActivity.class, 5000);
        assertEquals("exercises.pdf", AppFlow.text(document, R.id.tv_title));
        // the viewer fetched the document from the school; the host has no PDF renderer to draw it
        final File cache = document.getCacheDir();
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Looks for exactly one file named pdf_*.pdf; listFiles returns null when the
                // folder cannot be listed, hence the null check.
                File[] pdfs = cache.listFiles((dir, name) -> name.startsWith("pdf_") && name.endsWith(".pdf"));
                return pdfs != null && pdfs.length == 1;
            }
        }, 8000);
        File pdf = cache.listFiles((dir, name) -> name.startsWith("pdf_") && name.endsWith(".pdf"))[0];
        // ISO-8859-1 maps each byte to one char, so the header comparison works whatever binary
        // bytes follow.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF-1.4"));
        Screens.save(document.getWindow().getDecorView(), "document");
    }
}
