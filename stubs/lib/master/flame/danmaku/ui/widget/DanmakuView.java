// Stand-in for DanmakuFlameMaster (master.flame.danmaku.ui.widget.DanmakuView), written from this
// app's calls: a view that scrolls its comments from the right edge to the left over their
// duration, each on the first line free of the previous comment, driven by a DrawHandler clock.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {

    private final DrawHandler handler = new DrawHandler(this);
    private final Danmakus danmakus = new Danmakus();
    private final Map<BaseDanmaku, Integer> lineOf = new HashMap<>();
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /** Play-clock time at which each line's last comment has fully come in from the right. */
    private long[] lineFreeAt = new long[0];
    private DanmakuContext config;
    private boolean prepared;
    private boolean visible = true;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * In DanmakuFlameMaster this only sets whether the view keeps its own cache of rendered
     * comments; here it switches the view's layer type instead.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
        setLayerType(enable ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    public void setCallback(DrawHandler.Callback callback) {
        handler.setCallback(callback);
    }

    /** Loads the parser's comments, then tells the callback prepared() from the main loop. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        // In DanmakuFlameMaster prepare hands parsing to its draw thread and returns at once; here
        // the parser's comments are read on the calling thread before prepare returns, and only
        // the prepared step is posted.
        for (BaseDanmaku danmaku : parser.getDanmakus()) {
            danmakus.addItem(danmaku);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (handler.getCallback() != null) {
                    handler.getCallback().prepared();
                }
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        handler.start();
    }

    public void pause() {
        handler.stop();
    }

    public void resume() {
        if (prepared) {
            handler.start();
        }
    }

    public boolean isPaused() {
        return !handler.isRunning();
    }

    public void show() {
        visible = true;
        invalidate();
    }

    public void hide() {
        visible = false;
        invalidate();
    }

    @Override
    public boolean isShown() {
        return visible && super.isShown();
    }

    public void release() {
        handler.stop();
        removeAllDanmakus(true);
        prepared = false;
    }

    public long getCurrentTime() {
        return handler.getTimer().currMillisecond;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        danmakus.addItem(danmaku);
        setWillNotDraw(false);
        invalidate();
    }

    /** true clears everything; false keeps the comments already on screen and drops those still to come. */
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        if (isClearDanmakusOnScreen) {
            danmakus.clear();
            lineOf.clear();
        } else {
            for (Iterator<BaseDanmaku> it = danmakus.iterator(); it.hasNext(); ) {
                if (!lineOf.containsKey(it.next())) {
                    it.remove();
                }
            }
        }
        setWillNotDraw(danmakus.isEmpty());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = getCurrentTime();
        boolean removed = false;
        for (Iterator<BaseDanmaku> it = danmakus.iterator(); it.hasNext(); ) {
            BaseDanmaku danmaku = it.next();
            long elapsed = now - danmaku.getTime();
            if (elapsed < 0) {
                continue;
            }
            if (elapsed > danmaku.getDuration()) {
                it.remove();
                lineOf.remove(danmaku);
                removed = true;
                continue;
            }
            paint.setTextSize(danmaku.textSize);
            paint.setColor(danmaku.textColor);
            float width = paint.measureText(danmaku.text) + 2 * danmaku.padding;
            float lineHeight = danmaku.textSize + 2 * danmaku.padding;
            Integer line = lineOf.get(danmaku);
            if (line == null) {
                long enterMs = (long) (danmaku.getDuration() * width / (getWidth() + width));
                line = pickLine(now, enterMs, lineHeight);
                lineOf.put(danmaku, line);
                if (handler.getCallback() != null) {
                    handler.getCallback().danmakuShown(danmaku);
                }
            }
            float x = getWidth() - (getWidth() + width) * elapsed / danmaku.getDuration();
            if (visible) {
                canvas.drawText(danmaku.text, x + danmaku.padding, line * lineHeight + danmaku.padding - paint.ascent(), paint);
            }
        }
        setWillNotDraw(danmakus.isEmpty());
        if (removed && danmakus.isEmpty() && handler.getCallback() != null) {
            handler.getCallback().drawingFinished();
        }
    }

    /** The first free line, or the one that frees soonest when all are busy. */
    private int pickLine(long now, long enterMs, float lineHeight) {
        int maxLines = config == null ? 0 : config.getMaximumLines(BaseDanmaku.TYPE_SCROLL_RL);
        int count = maxLines > 0 ? maxLines : Math.max(1, (int) (getHeight() / lineHeight));
        if (lineFreeAt.length != count) {
            lineFreeAt = Arrays.copyOf(lineFreeAt, count);
        }
        int best = 0;
        for (int i = 0; i < count; i++) {
            if (lineFreeAt[i] <= now) {
                best = i;
                break;
            }
            if (lineFreeAt[i] < lineFreeAt[best]) {
                best = i;
            }
        }
        lineFreeAt[best] = now + enterMs;
        return best;
    }
}
