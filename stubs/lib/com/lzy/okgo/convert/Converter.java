// Stand-in for com.lzy.okgo.convert.Converter of OkGo 3.x (not served by any registry).
package com.lzy.okgo.convert;

import okhttp3.Response;

/**
 * Turns the response of a request into its result. Runs on the worker thread of the request.
 */
public interface Converter<T> {
    T convertResponse(Response response) throws Throwable;
}
