/*
 * Shared UI steps for the main-screen tests: opening the supervision tab as the supervision-role
 * account, opening a class from a list row, tapping a view by its exact visible text, reading the
 * app's latest toast, and waiting for text to appear. tap calls AppFlow.idle before and after, so
 * pending UI work runs before the lookup and the effects of the click have run by the time it
 * returns. The helpers find views by walking the shown view tree depth-first, not by id.
 */
package net.torromex.smartclass.teacher.main;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.classcontrol.CourseSupervisionActivity;
import net.torromex.smartclass.teacher.classcontrol.CourseSupervisionLandActivity;

import org.robolectric.shadows.ShadowToast;

/** Steps of the supervision jobs: Zhao Qing's supervision tab, its lists and the class screen. */
public final class SupervisionSteps {
    private SupervisionSteps() {
    }

    /** From the start, logged in as Zhao Qing (supervision role), to the supervision tab. */
    public static Activity openTab() throws Exception {
        Activity main = AppFlow.loginFromStart("13800000502");
        // The tablet layout uses a side menu list; the phone uses the bottom tab.
        if (TeacherApplication.isTablet()) {
            ListView menu = (ListView) main.findViewById(R.id.menu_listview);
            tap(menu, "督导教学");
        } else {
            main.findViewById(R.id.nav_item_supervision).performClick();
        }
        AppFlow.idle();
        return main;
    }

    /** Opens the class of a list row showing the text (the live or the record list). */
    public static CourseSupervisionActivity openClass(Activity main, int list, String text) throws Exception {
        // Only the RecyclerView's attached children are searched, so the row must be laid out on
        // screen.
        RecyclerView rows = (RecyclerView) main.findViewById(list);
        waitShown(main, text);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The first row whose visible text contains the text, not an exact match, is clicked.
            if (Screens.visibleTexts(rows.getChildAt(i)).toString().contains(text)) {
                rows.getChildAt(i).performClick();
                break;
            }
        }
        // The device size decides which screen class to follow.
        return TeacherApplication.isTablet() ? AppFlow.follow(CourseSupervisionLandActivity.class, 5000)
                : AppFlow.follow(CourseSupervisionActivity.class, 5000);
    }

    /** Taps the shown text; a row of a drop-down list is tapped as a list item. */
    public static void tap(View root, String text) {
        AppFlow.idle();
        View view = find(root, text);
        assertNotNull(text, view);
        // Climbs from the matched text to the nearest ancestor with a click listener, or to a row
        // directly inside a ListView.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        // ListView rows have no click listener of their own; performItemClick delivers the tap to
        // the list's item listener with the row's position and id.
        if (view.getParent() instanceof ListView) {
            ListView list = (ListView) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        AppFlow.idle();
    }

    /**
     * Depth-first in child order and returns the first TextView whose text equals the target
     * exactly. Hidden views and their whole subtrees are skipped, so a closed drop-down's entries
     * are never matched.
     */
    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of the app's latest toast (its own view), or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // The app's toast uses its own layout, so the message is read from its toast_message view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
    }

    public static String shown(Activity activity) {
        return Screens.visibleTexts(activity.getWindow().getDecorView()).toString();
    }

    public static void waitShown(final Activity activity, final String text) throws Exception {
        try {
            AppFlow.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shown(activity).contains(text);
                }
            }, 8000);
        } catch (AssertionError e) {
            // On timeout the error is rethrown with all the text on screen.
            throw new AssertionError(text + " not in " + shown(activity));
        }
    }
}
