/*
 * Callbacks that report bytes written out of contentLength, then success with a path or an error
 * message.
 */
package com.quamenix.info.libraryapi.updown;

public interface ProgressRequestListener {
    void onRequestProgress(long bytesWritten, long contentLength, boolean done);

    void success(String path, boolean isFinish);

    void error(String msg);
}
