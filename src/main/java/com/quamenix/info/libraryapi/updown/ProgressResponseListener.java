/*
 * A single callback that reports bytes read out of contentLength and whether reading is done.
 */
package com.quamenix.info.libraryapi.updown;

public interface ProgressResponseListener {
    void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
