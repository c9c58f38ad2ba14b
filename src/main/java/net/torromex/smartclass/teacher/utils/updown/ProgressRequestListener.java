/*
 * Callback that reports upload progress as bytes written against the total length.
 */
package net.torromex.smartclass.teacher.utils.updown;

/**
 * Description: 上传文件进度监听
 */
public interface ProgressRequestListener {
  void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
