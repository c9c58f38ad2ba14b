// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model.BaseDanmaku), written from this
// app's calls: one comment, shown from its time for its duration.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    /** Scrolls from the right edge to the left. */
    public static final int TYPE_SCROLL_RL = 1;

    public String text;
    public int padding;
    public float textSize;
    public int textColor;
    private Duration duration;
    private long time;

    public BaseDanmaku(Duration duration) {
        this.duration = duration;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration.value;
    }

    /** Play-clock time at which the comment enters. */
    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
