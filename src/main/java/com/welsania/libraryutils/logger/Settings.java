package com.welsania.libraryutils.logger;

/**
 * Logger's options, set fluently on the object Logger.init returns.
 */
public class Settings {

    final String tag;
    int methodCount = 2;
    boolean showThreadInfo = true;
    int methodOffset = 0;
    LogLevel logLevel = LogLevel.FULL;
    LogTool logTool = new AndroidLogTool();

    Settings(String tag) {
        this.tag = tag;
    }

    /** How many calling methods are written above each message. */
    public Settings methodCount(int methodCount) {
        this.methodCount = methodCount;
        return this;
    }

    public Settings hideThreadInfo() {
        showThreadInfo = false;
        return this;
    }

    public Settings logLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    /** How many calling methods to skip before the ones written. */
    public Settings methodOffset(int methodOffset) {
        this.methodOffset = methodOffset;
        return this;
    }

    public Settings logTool(LogTool logTool) {
        this.logTool = logTool;
        return this;
    }
}
