package net.torromex.smartclass.teacher.net.bean.iot;

import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;

/**
 * 窗信息
 *
 */
public class WindowBean extends BaseJWSBean {
    /**
     * 是否有 CL 类型窗帘
     */
    public boolean hasCL;
    /**
     * 是否有 JL 类型窗帘
     */
    public boolean hasJL;
}
