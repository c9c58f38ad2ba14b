package net.torromex.smartclass.teacher.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Logs each API request with its status, time and the start of the response body.
 */
public class MyLogInterceptor implements Interceptor {

    private static final String TAG = "HttpLog";

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        okhttp3.Response response = chain.proceed(request);
        long ms = (System.nanoTime() - start) / 1000000;
        Log.d(TAG, request.method() + " " + request.url() + " -> " + response.code() + " (" + ms + " ms) "
                + response.peekBody(4096).string());
        return response;
    }
}
