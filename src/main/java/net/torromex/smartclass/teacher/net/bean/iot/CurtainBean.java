/*
 * Curtain state: type is TYPE_CURTAIN_CL or TYPE_CURTAIN_JL, and status is one of the constants
 * -1, 0 or 1.
 */
package net.torromex.smartclass.teacher.net.bean.iot;

import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;

/**
 * 窗帘信息
 *
 */
public class CurtainBean extends BaseJWSBean {
    /**
     * 电窗
     */
    public final static int TYPE_CURTAIN_CL = 1;
    /**
     * 机窗
     */
    public final static int TYPE_CURTAIN_JL = 2;
    /**
     * 无界面
     */
    public final static int STATUS_CURTAIN_NONE = -1;
    /**
     * 关闭
     */
    public final static int STATUS_CURTAIN_CLOSE = 0;
    /**
     * 打开
     */
    public final static int STATUS_CURTAIN_OPEN = 1;

    public int type;
    /**
     * Defaults to 0, which reads as STATUS_CURTAIN_CLOSE, not STATUS_CURTAIN_NONE.
     */
    public int status;
}
