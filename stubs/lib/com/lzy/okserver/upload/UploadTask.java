// Stand-in for com.lzy.okserver.upload.UploadTask of OkServer 2.x (not served by any registry).
package com.lzy.okserver.upload;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.UploadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okserver.OkUpload;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One upload: sends its request on OkUpload's thread pool with OkGo's client, counts the bytes
 * written, hands the response to the request's converter and reports each change to its
 * listeners on the main thread. A network failure is retried OkGo's retry count times.
 */
public class UploadTask<T> implements Runnable {
    public final Progress progress = new Progress();
    private final PostRequest<T> request;
    private final List<UploadListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Call call;
    private volatile boolean removed;
    private long lastReport;

    public UploadTask(String tag, PostRequest<T> request) {
        this.request = request;
        progress.tag = tag;
        progress.url = request.getUrl();
        for (File file : request.getParams().fileParamsMap.values()) {
            progress.fileName = file.getName();
            progress.filePath = file.getPath();
        }
    }

    public Progress getProgress() {
        return progress;
    }

    public UploadTask<T> save() {
        UploadManager.getInstance().replace(progress);
        return this;
    }

    public UploadTask<T> register(UploadListener listener) {
        listeners.add(listener);
        return this;
    }

    public void unRegister(UploadListener listener) {
        listeners.remove(listener);
    }

    /** Queues the upload unless it is already waiting, running or done. */
    public void start() {
        int status = progress.status;
        if (status == Progress.NONE || status == Progress.PAUSE || status == Progress.ERROR) {
            progress.status = Progress.WAITING;
            report(true);
            OkUpload.getInstance().getThreadPool().execute(this);
        }
    }

    /** Cancels the upload and drops the task and its record. */
    public void remove() {
        removed = true;
        Call running = call;
        if (running != null) {
            running.cancel();
        }
        OkUpload.getInstance().removeTask(progress.tag);
        UploadManager.getInstance().delete(progress.tag);
    }

    @Override
    public void run() {
        if (removed) {
            return;
        }
        progress.status = Progress.LOADING;
        progress.exception = null;
        report(true);
        for (int attempt = 0; ; attempt++) {
            progress.currentSize = 0;
            progress.fraction = 0;
            call = OkGo.getInstance().getOkHttpClient().newCall(
                    request.generateRequest(new CountingBody(request.generateRequestBody())));
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IllegalStateException("upload failed: HTTP " + response.code());
                }
                if (request.getConverter() != null) {
                    request.getConverter().convertResponse(response);
                }
                progress.fraction = 1;
                progress.status = Progress.FINISH;
                break;
            } catch (Throwable e) {
                if (removed) {
                    return;
                }
                if (e instanceof IOException && !call.isCanceled() && attempt < OkGo.getInstance().getRetryCount()) {
                    continue;
                }
                progress.exception = e;
                progress.status = call.isCanceled() ? Progress.PAUSE : Progress.ERROR;
                break;
            }
        }
        report(true);
    }

    /** Posts the change to the listeners; byte counts at most every 100 ms. */
    private void report(boolean force) {
        long now = System.currentTimeMillis();
        // Byte-count reports are throttled to one per 100 ms here, while OkGo refreshes its
        // progress at most every 300 ms. Status changes pass force and are never dropped.
        if (!force && now - lastReport < 100) {
            return;
        }
        lastReport = now;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (UploadListener listener : new ArrayList<>(listeners)) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    private class CountingBody extends RequestBody {
        private final RequestBody body;

        CountingBody(RequestBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    progress.currentSize += byteCount;
                    progress.totalSize = total;
                    progress.fraction = total > 0 ? (float) progress.currentSize / total : 0;
                    report(false);
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
