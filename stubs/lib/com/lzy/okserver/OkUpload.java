// Stand-in for com.lzy.okserver.OkUpload of OkServer 2.x (not served by any registry).
package com.lzy.okserver;

import com.lzy.okgo.request.PostRequest;
import com.lzy.okserver.task.XExecutor;
import com.lzy.okserver.upload.UploadTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The upload tasks by tag and the thread pool they run on.
 */
public class OkUpload {
    private static OkUpload okUpload;
    private final XExecutor threadPool = new XExecutor();
    private final Map<String, UploadTask<?>> taskMap = new LinkedHashMap<>();

    public static synchronized OkUpload getInstance() {
        if (okUpload == null) {
            okUpload = new OkUpload();
        }
        return okUpload;
    }

    /** A new task for the request under tag; it starts with start(). */
    public static <T> UploadTask<T> request(String tag, PostRequest<T> request) {
        UploadTask<T> task = new UploadTask<>(tag, request);
        synchronized (getInstance().taskMap) {
            getInstance().taskMap.put(tag, task);
        }
        return task;
    }

    public UploadTask<?> getTask(String tag) {
        synchronized (taskMap) {
            return taskMap.get(tag);
        }
    }

    public void removeTask(String tag) {
        synchronized (taskMap) {
            taskMap.remove(tag);
        }
    }

    /** Cancels and drops every task. */
    public void removeAll() {
        ArrayList<UploadTask<?>> tasks;
        synchronized (taskMap) {
            tasks = new ArrayList<>(taskMap.values());
        }
        for (UploadTask<?> task : tasks) {
            task.remove();
        }
    }

    public XExecutor getThreadPool() {
        return threadPool;
    }

    public void addOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        threadPool.addOnAllTaskEndListener(listener);
    }

    public void removeOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        threadPool.removeOnAllTaskEndListener(listener);
    }
}
