// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model.DanmakuTimer), written from
// this app's calls: the play clock of a DanmakuView, in ms; it stands still while paused.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;

    public void update(long curr) {
        currMillisecond = curr;
    }
}
