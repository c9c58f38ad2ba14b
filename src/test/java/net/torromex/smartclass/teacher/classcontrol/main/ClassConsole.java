package net.torromex.smartclass.teacher.classcontrol.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.Screens;
import net.torromex.smartclass.teacher.net.lannet.LanServer;


/**
 * Reaches the class console from the app's start as a teacher does on a tablet
 * (@Config(qualifiers = "xlarge-land")): login, the interactive classroom tab of the main screen,
 * then the class in the list, which opens ClassMainActivity through getStore.
 */
public final class ClassConsole {
    private ClassConsole() {
    }

    /**
     * The console of one of Wang Lin's classes, picked by its lesson as the list shows it
     * ("2.3 Linked lists" is class 801, in class; "2.4 Stacks" is 802, ready).
     */
    public static ClassMainActivity open(String lesson) throws Exception {
        return open("13800000501", lesson);
    }

    /** The same for another teacher's account (Zhao Qing's "3.1 TCP" is class 804, in class). */
    public static ClassMainActivity open(String account, final String lesson) throws Exception {
        Activity main = AppFlow.loginFromStart(account);
        ListView menu = (ListView) main.findViewById(R.id.menu_listview);
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        AppFlow.idle();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_my_course_list);
        final View[] row = new View[1];
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (Screens.visibleTexts(list.getChildAt(i)).contains("TextView: " + lesson)) {
                        row[0] = list.getChildAt(i);
                    }
                }
                return row[0] != null;
            }
        }, 8000);
        row[0].performClick();
        ClassMainActivity console = AppFlow.follow(ClassMainActivity.class, 10000);
        // the room's state (join_group_done) is applied at once and again 256 ms later
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                return LanServer.getInstance().synchroInfo != null;
            }
        }, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return console;
    }
}
