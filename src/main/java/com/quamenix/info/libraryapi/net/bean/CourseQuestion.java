/*
 * A question asked under a course, with view and answer counts kept as strings, the asker's id,
 * type and avatar, and the linked learn and resource ids.
 */
package com.quamenix.info.libraryapi.net.bean;

public class CourseQuestion extends BaseBean {

    public String questionId;
    public String title;
    public String content;
    public String viewCount;
    public String answerCount;
    public long userId;
    public long learnId;
    public long resourceId;
    public long courseId;
    public String createTime;
    public String createName;
    public int userType;
    public String headImageUrl;
    public String sourceTitle;

}
