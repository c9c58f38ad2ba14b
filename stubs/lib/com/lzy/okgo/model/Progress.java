// Stand-in for com.lzy.okgo.model.Progress of OkGo 3.x (not served by any registry).
package com.lzy.okgo.model;

/**
 * State of one upload: its status, how much of the body is sent, and the error if it failed.
 */
public class Progress {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    /** Cancelled without being removed; start() sends it again. */
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String fileName;
    public String filePath;
    public volatile int status = NONE;
    public volatile float fraction;
    public volatile long currentSize;
    public volatile long totalSize;
    public volatile Throwable exception;
}
