// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model.android.Danmakus), written from
// this app's calls: comments in the order they were added.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {

    private final List<BaseDanmaku> items = new ArrayList<>();

    @Override
    public void addItem(BaseDanmaku item) {
        items.add(item);
    }

    @Override
    public Iterator<BaseDanmaku> iterator() {
        return items.iterator();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }
}
