// Stand-in for DanmakuFlameMaster (master.flame.danmaku.controller.DrawHandler), written from this
// app's calls: runs the play clock of a view on the main thread, one frame every 16 ms, redrawing
// the view while it has something to draw (not willNotDraw) and telling the callback each tick.
package master.flame.danmaku.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler extends Handler {

    private static final int MSG_FRAME = 1;
    private static final long FRAME_MS = 16;

    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }

    private final View view;
    private final DanmakuTimer timer = new DanmakuTimer();
    private Callback callback;
    private boolean running;
    private long lastTick;

    public DrawHandler(View view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    public DanmakuTimer getTimer() {
        return timer;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if (!running) {
            running = true;
            lastTick = SystemClock.uptimeMillis();
            sendEmptyMessage(MSG_FRAME);
        }
    }

    public void stop() {
        running = false;
        removeMessages(MSG_FRAME);
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        timer.update(timer.currMillisecond + now - lastTick);
        lastTick = now;
        if (callback != null) {
            callback.updateTimer(timer);
        }
        if (!view.willNotDraw()) {
            view.invalidate();
        }
        sendEmptyMessageDelayed(MSG_FRAME, FRAME_MS);
    }
}
