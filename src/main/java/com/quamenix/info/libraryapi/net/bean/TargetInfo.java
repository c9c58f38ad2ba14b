package com.quamenix.info.libraryapi.net.bean;

/**
 * @描述: 教学目标信息.
 */
public class TargetInfo extends BaseBean {

    /**
     * 教学目标id
     */
    public int id;
    /**
     * 教学目标名称
     */
    public String name;
}
