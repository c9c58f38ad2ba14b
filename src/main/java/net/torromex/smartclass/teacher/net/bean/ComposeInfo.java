package net.torromex.smartclass.teacher.net.bean;

/**
 * 三分钟授课
 * 魔法课堂
 * 组装课件返回实体
 */

public class ComposeInfo extends BaseJWSBean {
    /**
     * 资源名称
     */
    public String fileName;
}
