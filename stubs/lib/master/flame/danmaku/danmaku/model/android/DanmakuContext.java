// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model.android.DanmakuContext),
// written from this app's calls: display settings of a DanmakuView and the factory of its comments.
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class DanmakuContext {

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory(this);
    private Map<Integer, Integer> maximumLines;
    private float scrollSpeedFactor = 1f;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /** Comment type to the most lines comments of that type may use. */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLinesPair) {
        this.maximumLines = maxLinesPair;
        return this;
    }

    /** Above 1 scrolls slower: a new comment's duration is the default times this factor. */
    public DanmakuContext setScrollSpeedFactor(float p) {
        this.scrollSpeedFactor = p;
        return this;
    }

    public float getScrollSpeedFactor() {
        return scrollSpeedFactor;
    }

    /** 0 when the type has no limit. */
    public int getMaximumLines(int type) {
        Integer lines = maximumLines == null ? null : maximumLines.get(type);
        return lines == null ? 0 : lines;
    }
}
