// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model.IDanmakus), written from this
// app's calls: a set of comments.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus extends Iterable<BaseDanmaku> {
    void addItem(BaseDanmaku item);
}
