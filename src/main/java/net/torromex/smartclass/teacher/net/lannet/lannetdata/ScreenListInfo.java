/*
 * Wraps a list of ScreenInfo entries, each with int type and state, two string ids and a float
 * screen ratio.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

import java.util.List;

public class ScreenListInfo {
    public List<ScreenInfo> list;

    /**
     * Inner, non-static class, so building a ScreenInfo needs an enclosing ScreenListInfo
     * instance.
     */
    public class ScreenInfo {
        public int type;
        public String id;
        public String screenId;
        public int state;
        public float screenRatio;
    }
}
