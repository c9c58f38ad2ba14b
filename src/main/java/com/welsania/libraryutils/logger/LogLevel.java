package com.welsania.libraryutils.logger;

public enum LogLevel {
    /** Every message is written. */
    FULL,
    /** Nothing is written. */
    NONE
}
