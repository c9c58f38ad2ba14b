// Stand-in for com.lzy.okserver.task.XExecutor of OkServer 2.x (not served by any registry).
package com.lzy.okserver.task;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pool of the upload tasks; the core pool size is how many run at once. When the last
 * task given to it ends, its listeners are told on the main thread.
 */
public class XExecutor extends ThreadPoolExecutor {
    private final List<OnAllTaskEndListener> allTaskEndListeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger unfinished = new AtomicInteger();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public XExecutor() {
        super(3, 3, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    @Override
    public void execute(Runnable command) {
        unfinished.incrementAndGet();
        super.execute(command);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        if (unfinished.decrementAndGet() == 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnAllTaskEndListener listener : allTaskEndListeners) {
                        listener.onAllTaskEnd();
                    }
                }
            });
        }
    }

    public void addOnAllTaskEndListener(OnAllTaskEndListener listener) {
        allTaskEndListeners.add(listener);
    }

    public void removeOnAllTaskEndListener(OnAllTaskEndListener listener) {
        allTaskEndListeners.remove(listener);
    }

    public interface OnAllTaskEndListener {
        void onAllTaskEnd();
    }
}
