/*
 * Download callbacks: progress in bytes, success with a path, and an error message.
 */
package com.quamenix.info.libraryapi.updown;

public interface IDownListened {
    void process(long current, long total);

    void success(String path, boolean isFinish);

    void error(String msg);
}
