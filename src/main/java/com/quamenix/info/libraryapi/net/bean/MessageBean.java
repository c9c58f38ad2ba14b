/*
 * One notification for a user, with read status, type, source id, and course and teacher details.
 */
package com.quamenix.info.libraryapi.net.bean;

public class MessageBean extends BaseBean {
    public long messageId;
    public long appId;
    public String title;
    public String content;
    public long userId;
    public int status;//0未读  1已读
    public int type;
    public long courseId;
    public long sourceId;//类型为课程公告、课程作业时，填写作业id,考试时填写考试id
    public long teacherId;
    public String courseName;
    public String teacherName;
    public String createTime;

}
