package net.torromex.smartclass.teacher.net.bean;

/**
 * 三分钟授课
 * 魔法课堂
 * PPT地址实体Bean
 */

public class PptInfo extends BaseJWSBean {
    /**
     * PPT系统地址
     */
    public String pptAddr;
    /**
     * ppt的zip文件
     */
    public String furl;
}
