/*
 * One course entry with id, code, name, time span, term, labels and type; it is the element type
 * of CourseList.
 */
package com.quamenix.info.libraryapi.net.bean;

public class CourseBean extends BaseBean {

    public long courseId;
    public String courseCode;
    public String courseName;
    public String beginTime;
    public String endTime;
    public String term;
    public String indexUrl;
    public String courseLabel;
    public String courseTypeName;
    public int courseTypeId;
    public int teacherNoRead;
    public boolean isRelease;
}
