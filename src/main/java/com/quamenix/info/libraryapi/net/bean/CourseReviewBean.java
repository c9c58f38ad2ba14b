/*
 * One class session record: snapshot, start time, course and catalog level names, status, and two
 * media paths.
 */
package com.quamenix.info.libraryapi.net.bean;

public class CourseReviewBean extends BaseBean{

    public long snapshotId;
    public String beginTime;
    public String courseName;
    public String indexUrl;
    public String level1Name;
    public String level2Name;
    //默认为0-为上课，1-上课中
    public int status;
    public String aliyunPath;
    public String emotionSceneUrl;
}
