/*
 * Carries a timePoint with a level3Id and an encodeId, all as ints.
 */
package com.quamenix.info.libraryapi.net.bean;

public class StudyTimePointEntity extends BaseBean {

    public int level3Id;
    public int timePoint;
    public int encodeId;

}
