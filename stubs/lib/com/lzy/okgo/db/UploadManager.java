// Stand-in for com.lzy.okgo.db.UploadManager of OkGo 3.x (not served by any registry). The records live in memory.
package com.lzy.okgo.db;

import com.lzy.okgo.model.Progress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The upload records, by tag, in the order they were saved.
 */
public class UploadManager {
    private static UploadManager uploadManager;
    private final LinkedHashMap<String, Progress> records = new LinkedHashMap<>();

    public static synchronized UploadManager getInstance() {
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }
        return uploadManager;
    }

    public synchronized void replace(Progress progress) {
        records.put(progress.tag, progress);
    }

    public synchronized void delete(String tag) {
        records.remove(tag);
    }

    public synchronized List<Progress> getAll() {
        return new ArrayList<>(records.values());
    }

    public synchronized void clear() {
        records.clear();
    }
}
