/*
 * Callback through which a model request reports either its result object or the error it failed
 * with.
 */
package net.torromex.smartclass.teacher.classcontrol.main.common;

/**
 * Description: 接口，统一请求回调
 */

public interface OnModelRequestListener {
    void onSuccess(Object s);
    void onError(Throwable e);
}
