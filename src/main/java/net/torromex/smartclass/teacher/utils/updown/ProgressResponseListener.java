/*
 * Callback that reports download progress as bytes read against the total length.
 */
package net.torromex.smartclass.teacher.utils.updown;

/**
 * Description: 下载文件进度监听
 */
public interface ProgressResponseListener {
  void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
