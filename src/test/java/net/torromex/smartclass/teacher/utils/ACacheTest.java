/*
 * Checks that ACache keeps strings and serialized objects in a folder, so a second instance opened
 * on the same directory reads what the first wrote. It also checks that a removed key, a null put
 * and a never-written key all read back as null.
 */
package net.torromex.smartclass.teacher.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stored values the app reads back at start (user, screen, school address, switches). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ACacheTest {

    @Test
    public void valuesSurviveANewCacheOnTheSameFolderUntilRemoved() {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ACache");
        ACache cache = new ACache(dir);
        // Two puts to one key: the later value wins, as the reopened cache shows.
        cache.put("teacher_school_address", "http://school.example/");
        cache.put("teacher_school_address", "http://school2.example/");
        cache.put("mirror_screen_mode", Boolean.TRUE);
        cache.put("box_info", new ArrayList<>(Arrays.asList("a", "b")));

        // A fresh instance on the same folder shows the values do not depend on the first
        // instance.
        ACache again = new ACache(dir);
        assertEquals("http://school2.example/", again.getAsString("teacher_school_address"));
        assertEquals(Boolean.TRUE, again.getAsObject("mirror_screen_mode"));
        assertEquals(Arrays.asList("a", "b"), again.getAsObject("box_info"));

        // The removal goes through one instance and the null put through the other, yet both read
        // as absent through the first instance.
        again.remove("box_info");
        cache.put("teacher_school_address", (String) null);
        assertNull(cache.getAsObject("box_info"));
        assertNull(cache.getAsString("teacher_school_address"));
        assertNull(cache.getAsString("never_written"));
    }
}
