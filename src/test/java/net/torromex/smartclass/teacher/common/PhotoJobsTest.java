/*
 * Reaches two photo viewers by separate paths and checks that the page indicator follows the shown
 * picture. openQuestion goes through the supervision tab to a recorded class and switches its
 * player to full screen. It then opens the second courseware row, a question with two pictures.
 * Clicking the second picture must open CustomPhotoPreviewActivity on page 1. The second test
 * builds a Lesson, pushes a question page from the console, reveals the answer and clicks the
 * second analysis picture, which must open PhotoViewActivity at "2/2". The course field is set
 * only by openQuestion.
 */
package net.torromex.smartclass.teacher.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.classcontrol.CourseSupervisionActivity;
import net.torromex.smartclass.teacher.classcontrol.Lesson;
import net.torromex.smartclass.teacher.classcontrol.adapter.CoursewareInteraction;
import net.torromex.smartclass.teacher.common.photoview.CustomPhotoPreviewActivity;
import net.torromex.smartclass.teacher.common.view.MyGridView;
import net.torromex.smartclass.teacher.main.SupervisionSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Browsing photos. A question's pictures open in the preview (GPreviewBuilder), reached from
 * the supervised recording's question opened in full screen; a pushed question's analysis
 * pictures open in the photo viewer (DynamicCourseUtil), reached from the class console.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class PhotoJobsTest {
    /**
     * Null until openQuestion runs; only the first test reads it.
     */
    private CourseSupervisionActivity course;

    @Before
    public void fresh() {
        // Runs before every test, so neither test depends on what the other left on the server.
        AppFlow.freshServer();
    }

    /** Supervision tab, the recorded class "1.2 Complexity", full screen, its question "Order of growth". */
    private void openQuestion() throws Exception {
        Activity main = SupervisionSteps.openTab();
        main.findViewById(R.id.rl_right_tab).performClick();
        course = SupervisionSteps.openClass(main, R.id.record_course_list_view, "1.2 Complexity");
        // The fullscreen button is part of the video library's own layout, so its id comes from
        // that library's R class.
        course.findViewById(R.id.sgp_video_player).findViewById(com.shuyu.gsyvideoplayer.R.id.fullscreen).performClick();
        final RecyclerView coursewares = (RecyclerView) course.findViewById(R.id.rv_land_course_items);
        // Waits for exactly two rows, because position 1 is clicked below.
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return coursewares.getAdapter().getItemCount() == 2;
            }
        }, 8000);
        // Idling lays the list out, so the view holder for position 1 exists before it is looked
        // up.
        AppFlow.idle();
        coursewares.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_course_item).performClick();
        // Waiting for the question text ties the picture grid read next to this question.
        SupervisionSteps.waitShown(course, "Which of these grows fastest?");
    }

    @Test
    public void questionPicturesOpenInThePreview() throws Exception {
        openQuestion();
        final ViewGroup pictures = (ViewGroup) course.findViewById(R.id.ngl_images_title);
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pictures.getChildCount() == 2;
            }
        }, 8000);
        Screens.save(course.getWindow().getDecorView(), "question");
        // Index 1 is the second of two pictures, so the preview should open at page 1 and show the
        // second dot filled.
        pictures.getChildAt(1).performClick();

        CustomPhotoPreviewActivity preview = AppFlow.follow(CustomPhotoPreviewActivity.class, 5000);
        assertEquals("[TextView: ○ ●]", SupervisionSteps.shown(preview));
        // No id is used for the preview's pager, so findPager searches the whole decor view tree.
        ViewPager pager = findPager((ViewGroup) preview.getWindow().getDecorView());
        assertEquals(1, pager.getCurrentItem());
        // Moving to page 0 moves the filled dot to the first place, as the next assertion checks.
        pager.setCurrentItem(0);
        assertEquals("[TextView: ● ○]", SupervisionSteps.shown(preview));
        Screens.save(preview.getWindow().getDecorView(), "preview");
    }

    /** Class 801's question page, pushed from the console; its answer shows the analysis pictures. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void analysisPicturesOpenInThePhotoViewer() throws Exception {
        // The lesson is left in the finally block, so a failing assertion still ends it.
        Lesson lesson = new Lesson();
        try {
            // Finds page 2 of the lesson as a CoursewareInteraction view whose title_text matches
            // the question.
            View page = lesson.page(2, CoursewareInteraction.class, R.id.title_text,
                    "Deleting a known node from a singly linked list costs?");
            Lesson.push(page, R.id.no_limit);
            page.findViewById(R.id.answer_btn).performClick();
            AppFlow.idle();
            final MyGridView grid = (MyGridView) page.findViewById(R.id.analysis_image_gv);
            AppFlow.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Both conditions are checked because the grid may have children before the
                    // answer makes it visible.
                    return grid.isShown() && grid.getChildCount() == 2;
                }
            }, 8000);
            Lesson.pass(1000);
            Screens.save(lesson.console.getWindow().getDecorView(), "answer");
            // Position 1 opens the viewer on the second picture, so tv_num reads "2/2"; after
            // setCurrentItem(0) it reads "1/2", the page index plus one over the count.
            grid.performItemClick(grid.getChildAt(1), 1, 1);

            PhotoViewActivity viewer = AppFlow.follow(PhotoViewActivity.class, 5000);
            assertEquals("2/2", AppFlow.text(viewer, R.id.tv_num));
            ((ViewPager) viewer.findViewById(R.id.view_pager)).setCurrentItem(0);
            assertEquals("1/2", AppFlow.text(viewer, R.id.tv_num));
            Lesson.pass(1000);
            Screens.save(viewer.getWindow().getDecorView(), "photos");
        } finally {
            lesson.leave();
        }
    }

    /**
     * Depth-first search that returns the first ViewPager met in child order, or null if there is
     * none. The ViewPager check comes before the ViewGroup check because a ViewPager is itself a
     * ViewGroup; otherwise the search would look inside the pager instead of returning it.
     */
    private static ViewPager findPager(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewPager) {
                return (ViewPager) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                ViewPager pager = findPager((ViewGroup) group.getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }
}
