/*
 * Links the question titleId to a timePoint inside the item level3Id.
 */
package com.quamenix.info.libraryapi.net.bean;

public class StudyExamTimePointEntity extends BaseBean {
    /**
     * titleId
     */
    public int titleId;
    /**
     * level3Id
     */
    public int level3Id;
    /**
     * 时间点
     */
    public int timePoint;
}
