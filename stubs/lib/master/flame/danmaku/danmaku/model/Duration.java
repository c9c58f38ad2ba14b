// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model.Duration), written from this
// app's calls: how long a comment stays on screen, in ms.
package master.flame.danmaku.danmaku.model;

public class Duration {
    public final long value;

    public Duration(long value) {
        this.value = value;
    }
}
