/*
 * Checks ZZTimeUil's formatting: a full timestamp is cut to hour and minute, and text that is not
 * a timestamp passes through unchanged. It also checks that parseLong keeps strictly to its
 * pattern and that the relative-age labels pick the right unit.
 */
package com.welsania.libraryutils;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Timeline rows show the hour and minute; "last studied" shows how long ago. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZZTimeUilTest {

    private static final long MINUTE = 60 * 1000L;

    @Test
    public void hourMinuteOfAFullTimestampAndOtherTextKept() {
        // Seconds are dropped, not rounded, so 09:05:59 stays 09:05.
        assertEquals("09:05", ZZTimeUil.strYMDHMSToHM("2019-03-01 09:05:59"));
        assertEquals("not a time", ZZTimeUil.strYMDHMSToHM("not a time"));
    }

    @Test(expected = ParseException.class)
    public void parseLongRejectsTextNotInThePattern() throws ParseException {
        // The slashes do not match the dashes of the pattern, so parsing throws.
        ZZTimeUil.parseLong("2019/03/01", "yyyy-MM-dd HH:mm:ss");
    }

    @Test
    public void elapsedTimeUsesTheLargestWholeUnit() {
        // Each call reads the clock after now, so each age is at least the amount subtracted and
        // floors to the expected whole unit: 61 days gives 2 months, and 400 days gives 1 year.
        long now = System.currentTimeMillis();
        assertEquals("刚刚", ZZTimeUil.getTimeElapse(now - 30 * 1000L));
        assertEquals("5分钟前", ZZTimeUil.getTimeElapse(now - 5 * MINUTE - 10));
        assertEquals("3小时前", ZZTimeUil.getTimeElapse(now - 3 * 60 * MINUTE - 10));
        assertEquals("2天前", ZZTimeUil.getTimeElapse(now - 2 * 24 * 60 * MINUTE - 10));
        assertEquals("2个月前", ZZTimeUil.getTimeElapse(now - 61 * 24 * 60 * MINUTE));
        assertEquals("1年前", ZZTimeUil.getTimeElapse(now - 400 * 24 * 60 * MINUTE));
    }
}
