// Stand-in for com.lzy.okserver.upload.UploadListener of OkServer 2.x (not served by any registry).
package com.lzy.okserver.upload;

import com.lzy.okgo.model.Progress;

/**
 * Told on the main thread whenever the status or the sent part of an upload changes.
 */
public interface UploadListener {
    void onProgress(Progress progress);
}
