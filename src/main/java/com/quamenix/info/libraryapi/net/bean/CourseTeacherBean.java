/*
 * One course teacher with avatar, post code, department, introduction and an isMain flag.
 */
package com.quamenix.info.libraryapi.net.bean;

public class CourseTeacherBean extends BaseBean {


    public String headImageUrl;
    public int post;
    public String teacherName;
    public String departmentName;
    public String teacherIntroduce;
    public long teacherId;
    public boolean isMain;
}
