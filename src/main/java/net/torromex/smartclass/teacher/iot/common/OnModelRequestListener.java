/*
 * Callback that a model uses to report whether an asynchronous request succeeded or failed.
 */
package net.torromex.smartclass.teacher.iot.common;

/**
 * Model 层请求监听
 */
public interface OnModelRequestListener {
    void onSuccess();

    void onError(Throwable e);
}
