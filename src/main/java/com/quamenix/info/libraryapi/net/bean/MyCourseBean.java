/*
 * A course summary for the current user: names, study time and progress, credit, status and
 * release flags, dates, and required and elective course counts.
 */
package com.quamenix.info.libraryapi.net.bean;

public class MyCourseBean extends BaseBean {
    /**
     * Builds a bean that carries only a course id. All other fields keep their defaults: null, 0
     * or false.
     */
    public MyCourseBean(long id) {
        this.courseId = id;
    }

    /**
     * Declared alongside the id constructor because declaring any constructor removes Java's
     * implicit no-arg one.
     */
    public MyCourseBean() {
    }

    public String indexUrl;
    public String courseName;
    public int studyLength;
    public double percent;
    public long courseId;
    public String sourceTitle;
    public int credit;
    public int courseCount;
    public String teacherName;
    public int courseCategory;
    public int status;//状态：0未开始，1进行中，2已结束
    public String specialtyName;
    public long level2Id;
    public String level2Name;
    public int courseMode;
    public boolean isJoin;//课程学生班级是否注册
    public String beginTime;//课程开始时间
    public String endTime;//课程结束时间
    public boolean isRelease;//课程是否发布：false未发布，true已发布
    public int startStatus;//课程 开课状态：0未开课，1进行中，2已结课
    public int requiredCount;//必修课程门数
    public int electiveCount;//选修课程门数



}
