// Stand-in for com.lzy.okgo.interceptor.HttpLoggingInterceptor of OkGo 3.x (not served by any registry).
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request and response through java.util.logging under the given tag: the lines only
 * (BASIC), with headers (HEADERS), and with text bodies (BODY). File and other binary bodies are
 * never read.
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private final Logger logger;
    private volatile Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Level level = printLevel;
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean headers = level == Level.HEADERS || level == Level.BODY;
        boolean body = level == Level.BODY;
        log("--> " + request.method() + ' ' + request.url());
        if (headers) log(request.headers().toString());
        if (body && request.body() != null && isText(request.body().contentType())) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            log(buffer.readUtf8());
        }
        long start = System.nanoTime();
        // If the call throws, the exception passes through here with no log line; the OkGo
        // interceptor logs the HTTP failure before rethrowing it.
        Response response = chain.proceed(request);
        log("<-- " + response.code() + ' ' + response.message() + ' ' + response.request().url()
                + " (" + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + "ms)");
        if (headers) log(response.headers().toString());
        if (body && response.body() != null && isText(response.body().contentType())) {
            log(response.peekBody(1024 * 1024).string());
        }
        return response;
    }

    private static boolean isText(MediaType type) {
        return type != null && ("text".equals(type.type()) || type.subtype().contains("json")
                || type.subtype().contains("xml") || type.subtype().contains("x-www-form-urlencoded"));
    }

    private void log(String message) {
        logger.log(colorLevel, message);
    }
}
