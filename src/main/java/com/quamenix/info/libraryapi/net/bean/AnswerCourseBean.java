/*
 * Course id and name pair, both kept as strings.
 */
package com.quamenix.info.libraryapi.net.bean;

public class AnswerCourseBean extends BaseBean {

    public String courseId;
    public String courseName;
}
