/*
 * Flat course introduction with course, video, schedule and join details, plus specialty and
 * teacher lists. Unlike CourseIntroduceBean, it uses numeric ids and reuses SpecialtyBean and
 * CourseTeacherBean instead of nested types.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class CourseIntroduceEntity extends BaseBean {

    public long courseId;
    public String courseName;
    public String description;
    public String headImageUrl;
    public long videoId;
    public String beginTime;
    public String endTime;
    public String credit;
    public String courseTypeName;
    public int studentCount;
    public int post;
    public String indexUrl;
    public String studyLength;
    public int joinStatus;
    public int courseCategory;
    public int startStatus;
    public int courseMode;
    public String term;
    public String teacherName;
    public String studyTime;
    public String status;
    public String teacherIntroduce;
    /**
     * isJoin and joinStatus are independent fields; neither is derived from the other.
     */
    public boolean isJoin;

    public List<SpecialtyBean> specialtyList;
    public List<CourseTeacherBean> teacherList;
}
