package com.welsania.libraryutils;

public class ZZTextUtil {

    /**
     * True for null and for text that is only blanks.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
