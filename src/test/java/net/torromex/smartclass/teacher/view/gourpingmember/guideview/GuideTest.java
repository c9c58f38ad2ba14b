/*
 * Checks Guide's placement and dismissal. A 100×40 target at margins (50, 60) gets a tip component
 * anchored below it and centered. The guide is shown before layout and placed once the looper
 * idles. Two dismiss calls must notify the listener once and remove the mask from the content
 * view.
 */
package net.torromex.smartclass.teacher.view.gourpingmember.guideview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The first-run guide: a mask over the window with the tip placed at the target, closed once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GuideTest {

    @Test
    public void showPlacesTheTipBelowTheTargetAndDismissNotifiesOnce() {
        // A plain activity whose content is replaced below by a FrameLayout holding the target.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        View target = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 40);
        params.leftMargin = 50;
        params.topMargin = 60;
        content.addView(target, params);
        activity.setContentView(content);
        final View tip = new FrameLayout(activity);   // wraps its (minimum) size like a real tip layout
        tip.setMinimumWidth(20);
        tip.setMinimumHeight(10);
        // Counts onDismiss calls; it is an array so the anonymous listener can change it.
        final int[] dismissed = new int[1];

        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(target).setAlpha(175).setHighTargetGraphStyle(0).setAutoDismiss(false)
                .setOverlayTarget(false).setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                dismissed[0]++;
            }
        });
        builder.addComponent(new Component() {
            @Override
            public View getView(LayoutInflater inflater) {
                return tip;
            }

            @Override
            public int getAnchor() {
                return ANCHOR_BOTTOM;
            }

            @Override
            public int getFitPosition() {
                return FIT_CENTER;
            }

            @Override
            public int getXOffset() {
                return 0;
            }

            @Override
            public int getYOffset() {
                return 0;
            }
        });
        // Location checking in the window is turned on before show, so the target's position is
        // read from the window once layout happens.
        Guide guide = builder.createGuide(true);
        guide.setShouldCheckLocInWindow(true);
        guide.show(activity);   // the target is not laid out yet: shown after layout
        ShadowLooper.idleMainLooper();

        // Worked example: the tip is 20 wide and the target 100, so centering puts the tip (100 -
        // 20) / 2 = 40 px right of the target's left edge. Anchored at the bottom with zero y
        // offset, the tip starts 40 px below the target's top, the target's height.
        int[] tipLoc = new int[2];
        int[] targetLoc = new int[2];
        tip.getLocationInWindow(tipLoc);
        target.getLocationInWindow(targetLoc);
        assertEquals(targetLoc[0] + 40, tipLoc[0]);
        assertEquals(targetLoc[1] + 40, tipLoc[1]);

        guide.dismiss();
        // The second dismiss must do nothing: the listener count stays at 1.
        guide.dismiss();
        // The tip's container has been detached from the window hierarchy, so the container's
        // parent is null.
        assertNull(((View) tip.getParent()).getParent());
        assertEquals(1, dismissed[0]);
        // android.R.id.content is left holding only the layout set above.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
