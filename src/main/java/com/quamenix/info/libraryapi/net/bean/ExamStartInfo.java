/*
 * Describes the start of an exam session: user, app, course and exam ids, a time value, course
 * name, title, user type, snapshot id and version.
 */
package com.quamenix.info.libraryapi.net.bean;

public class ExamStartInfo extends BaseBean {
    public long userId;
    public long appId;
    public long courseId;
    public long time;
    public String courseName;
    public long examId;
    public String title;
    public int userType;
    public String snapshotId;
    public String version;
}
