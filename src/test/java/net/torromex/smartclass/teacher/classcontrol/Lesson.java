package net.torromex.smartclass.teacher.classcontrol;

import android.view.View;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONObject;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.classcontrol.main.ClassConsole;
import net.torromex.smartclass.teacher.classcontrol.main.ClassMainActivity;
import net.torromex.smartclass.teacher.net.lannet.LanServer;

/**
 * Class 801 ("2.3 Linked lists", in class) from the app's start: its console, joined to the class
 * room, and its courseware pages as the teacher swipes to them.
 */
public final class Lesson {
    public final ClassMainActivity console;

    public Lesson() throws Exception {
        this("2.3 Linked lists", true);
    }

    /** The console of a lesson as the list names it, in class or not yet started. */
    public Lesson(String name, final boolean inClass) throws Exception {
        console = ClassConsole.open(name);
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View entry = console.findViewById(R.id.btn_entry);
                if (pager() == null && entry != null && entry.isShown()) {
                    entry.performClick();
                }
                return LanServer.isInClass == inClass && pager() != null && pager().getAdapter() != null
                        && pager().getAdapter().getCount() > 0;
            }
        }, 15000);
    }

    /** Leaves the class screen, as the back key does. */
    public void leave() {
        console.finish();
        AppFlow.idle();
        AppFlow.idle();
    }

    public JWViewPage pager() {
        return (JWViewPage) console.findViewById(R.id.ware_vp);
    }

    /** Swipes to the page and returns its view once it shows the given text. */
    public <V extends View> V page(int index, final Class<V> type, final int textId, final String text) throws Exception {
        pager().setCurrentItem(index, false);
        final View[] found = new View[1];
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup pages = pager();
                for (int i = 0; i < pages.getChildCount(); i++) {
                    View v = pages.getChildAt(i);
                    if (type.isInstance(v) && text.equals(textOf(v, textId))) {
                        found[0] = v;
                    }
                }
                return found[0] != null;
            }
        }, 10000);
        return type.cast(found[0]);
    }

    /** Pushes a question page's task with the chosen time, through the timer dialog, and waits until it shows as pushed. */
    public static void push(final View page, int timeId) throws Exception {
        page.findViewById(R.id.push_btn).performClick();
        Dialog timer = ShadowDialog.getLatestDialog();
        timer.findViewById(timeId).performClick();
        timer.findViewById(R.id.sure_btn).performClick();
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.findViewById(R.id.push_layout).isShown();
            }
        }, 8000);
    }

    /** A courseware of class 801 or 802 as the stand-in now holds it. */
    public static JSONObject stored(long contentId) throws Exception {
        JSONArray snapshots = new JSONArray(AppFlow.server().table("snapshots"));
        JSONArray list = snapshots.getJSONObject(contentId / 100 == 801 ? 0 : 1).getJSONArray("coursewares");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getLong("snapshotContentId") == contentId) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** Lets the given time pass on the main looper (animations and delayed steps run). */
    public static void pass(long ms) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        AppFlow.idle();
    }

    /** The text of the latest toast (ToastUtil's own view). */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? null : textOf(ShadowToast.getLatestToast().getView(), R.id.toast_message);
    }

    /**
     * Taps the shown text as a user does: the nearest view around it that takes clicks, or the
     * row of a list or recycler view that holds it (its item click).
     */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on screen");
        }
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.hasOnClickListeners() || child.isClickable()) {
                break;
            }
            View parent = (View) child.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                AppFlow.idle();
                return;
            }
            if (parent instanceof RecyclerView) {
                child.performClick();
                AppFlow.idle();
                return;
            }
        }
        while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppFlow.idle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String textOf(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }
}
