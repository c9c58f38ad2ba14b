/*
 * Serializable record of one screen's id, name, state, type, ratio and busy and forbidden flags,
 * all public fields.
 */
package net.torromex.smartclass.teacher.net.lannet;

import com.welsania.libraryutils.pingyin.Wordmatching;

import java.io.Serializable;

public class ScreenInfo extends Wordmatching implements Serializable {
    public String screenId;
    public int state;
    public float screenRatio;
    public int type;
    public String screenName;
    //是否在推屏
    public int pixmapBusy;
    //是否在镜屏
    public int mirrorBusy;
    //禁止镜像
    public int forbidden;
}
