package net.torromex.smartclass.teacher.net.bean;

/**
 * 下课同步交流
 * 用于课程开始时获取全屏互动地址
 */

public class ApplyScreenInfo extends BaseJWSBean {
    /**
     * 全屏互动地址
     */
    public String data;
}
