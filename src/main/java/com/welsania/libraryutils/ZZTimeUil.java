package com.welsania.libraryutils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ZZTimeUil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * "yyyy-MM-dd HH:mm:ss" to "HH:mm"; text in another form is returned as it is.
     */
    public static String strYMDHMSToHM(String time) {
        try {
            long millis = parseLong(time, "yyyy-MM-dd HH:mm:ss");
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(millis);
        } catch (ParseException | NullPointerException e) {
            return time;
        }
    }

    /**
     * Milliseconds since the epoch of date read with pattern.
     */
    public static Long parseLong(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
    }

    /**
     * How long ago time (epoch milliseconds) was: 刚刚 under a minute, then minutes, hours,
     * days, months (30 days) and years (365 days), e.g. "5分钟前".
     */
    public static String getTimeElapse(Long time) {
        long elapse = System.currentTimeMillis() - time;
        if (elapse < MINUTE) {
            return "刚刚";
        } else if (elapse < HOUR) {
            return elapse / MINUTE + "分钟前";
        } else if (elapse < DAY) {
            return elapse / HOUR + "小时前";
        } else if (elapse < 30 * DAY) {
            return elapse / DAY + "天前";
        } else if (elapse < 365 * DAY) {
            return elapse / (30 * DAY) + "个月前";
        }
        return elapse / (365 * DAY) + "年前";
    }
}
