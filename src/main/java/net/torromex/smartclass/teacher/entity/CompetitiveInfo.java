/*
 * Plain data holder for one student's answer in a rush-to-answer round: who answered, when the
 * round started, when it happened locally, and the elapsed time as text.
 */
package net.torromex.smartclass.teacher.entity;

public class CompetitiveInfo {
    public String name;
    public String headImageUrl;
    public String userId;
    public String snapshotId;
    public long startTime;//开始时间
    public long localTime;//本地时间【发生事件的时间】
    public String elapsedTime;//抢答用时
    public String rush_id;
}
