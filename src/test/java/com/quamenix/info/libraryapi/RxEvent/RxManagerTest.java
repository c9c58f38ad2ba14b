/*
 * Checks RxManager's on, post, remove and clear against one shared log. Each post idles the main
 * looper, so deliveries queued on it run before the test asserts.
 */
package com.quamenix.info.libraryapi.RxEvent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rx.functions.Action1;

/** Screens talk through string-keyed events; a screen that clears or removes hears no more. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RxManagerTest {

    /**
     * Shared by every subscriber; each entry is "who:payload".
     */
    private final List<Object> received = new ArrayList<>();

    private Action1<Object> record(final String who) {
        return new Action1<Object>() {
            @Override
            public void call(Object o) {
                received.add(who + ":" + o);
            }
        };
    }

    private void post(RxManager manager, String tag, Object payload) {
        manager.post(tag, payload);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postReachesEveryManagerOnItsKeyUntilClearedOrRemoved() {
        RxManager screenA = new RxManager();
        RxManager screenB = new RxManager();
        RxManager poster = new RxManager();
        screenA.on("event_end_class", record("A"));
        screenA.on("ReConnectVice", record("A"));
        screenB.on("event_end_class", record("B"));

        post(poster, "event_end_class", 7);
        post(poster, "other_event", "x");
        // The key with no subscribers adds nothing; A comes before B, following the order of
        // subscription.
        assertEquals(2, received.size());
        assertEquals("A:7", received.get(0));
        assertEquals("B:7", received.get(1));

        received.clear();
        // Removing one key silences A for that key only; A still hears event_end_class.
        screenA.remove("ReConnectVice", "");
        post(poster, "ReConnectVice", "");
        post(poster, "event_end_class", 8);
        assertEquals("[A:8, B:8]", received.toString());

        received.clear();
        // clear drops all of A's subscriptions and leaves B's untouched.
        screenA.clear();
        post(poster, "event_end_class", 9);
        assertEquals("[B:9]", received.toString());
    }
}
