/*
 * Robolectric tests that drive a SignSeekBar with synthetic touches and check what it reports.
 * bar() builds a 0..5 bar laid out 400 pixels wide, with a listener that appends each change and
 * release to events. touch() sends an event at a chosen x, and each test compares the whole log,
 * so both the values and their order count.
 */
package net.torromex.smartclass.teacher.view.seekbar;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The score slider of the supervision form: it reports the points the thumb is dragged to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignSeekBarTest {

    /**
     * Log shared with the listener; JUnit makes a new test instance for each method, so each test
     * starts from an empty log.
     */
    private final StringBuilder events = new StringBuilder();

    private SignSeekBar bar(boolean floatType, int sections) {
        SignSeekBar bar = new SignSeekBar(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(bar);
        bar.setConfigBuilder(bar.getConfigBuilder().floatType(floatType).max(5).min(0).progress(10)
                .sectionCount(sections).setUnit("分"));
        // The width is exactly 400 pixels and the height is left to the bar; the x positions used
        // in the tests are read against this width.
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 400, bar.getMeasuredHeight());
        bar.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Entries look like "changed 3 3.0;": the int progress, then the float progress.
                events.append("changed ").append(progress).append(' ').append(progressFloat).append(';');
            }

            @Override
            public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {
                events.append("up ").append(progress).append(';');
            }

            // Not recorded, so the expected logs hold only changed and up entries.
            @Override
            public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
            }
        });
        return bar;
    }

    private static void touch(View view, int action, float x) {
        // y stays at 10 for every event, so only x decides the value.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    @Test
    public void dragSnapsToWholePointsWithinRange() {
        SignSeekBar bar = bar(false, 5);
        touch(bar, MotionEvent.ACTION_DOWN, 200);   // half of 0..5 rounds to 3
        touch(bar, MotionEvent.ACTION_MOVE, 1000);  // past the end stays at the maximum
        touch(bar, MotionEvent.ACTION_UP, 1000);
        assertEquals("changed 3 3.0;changed 5 5.0;up 5;", events.toString());
    }

    @Test
    public void floatTypeWithoutSectionsKeepsFractions() {
        SignSeekBar bar = bar(true, 0);
        touch(bar, MotionEvent.ACTION_DOWN, 200);
        // With floatType the int progress still reads 3 while the float progress keeps 2.5.
        assertEquals("changed 3 2.5;", events.toString());
    }
}
