package com.welsania.libraryutils.logger;

/**
 * Writes a message under the calling methods (and thread) that logged it, unless the level is NONE.
 */
public final class Logger {

    private static Settings settings = new Settings("Logger");

    private Logger() {
    }

    /** Starts over with the tag used by d(String) and e(String). */
    public static Settings init(String tag) {
        settings = new Settings(tag);
        return settings;
    }

    public static void d(String message) {
        log(false, settings.tag, message);
    }

    public static void d(String tag, String message) {
        log(false, tag, message);
    }

    public static void e(String message) {
        log(true, settings.tag, message);
    }

    public static void e(String tag, String message) {
        log(true, tag, message);
    }

    private static void log(boolean error, String tag, String message) {
        Settings s = settings;
        if (s.logLevel == LogLevel.NONE) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (s.showThreadInfo) {
            sb.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        StackTraceElement[] trace = new Throwable().getStackTrace();
        int start = 0;
        while (start < trace.length && trace[start].getClassName().equals(Logger.class.getName())) {
            start++;
        }
        start += s.methodOffset;
        // The outermost of the written methods comes first, the direct caller last.
        for (int i = Math.min(start + s.methodCount, trace.length) - 1; i >= start; i--) {
            StackTraceElement element = trace[i];
            sb.append(element.getClassName()).append('.').append(element.getMethodName())
                    .append(" (").append(element.getFileName()).append(':').append(element.getLineNumber()).append(")\n");
        }
        sb.append(message);
        if (error) {
            s.logTool.e(tag, sb.toString());
        } else {
            s.logTool.d(tag, sb.toString());
        }
    }
}
