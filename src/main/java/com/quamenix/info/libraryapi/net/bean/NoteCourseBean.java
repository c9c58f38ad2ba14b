/*
 * A course name and id pair, where the id is a String rather than a long.
 */
package com.quamenix.info.libraryapi.net.bean;

public class NoteCourseBean extends BaseBean {
    /**
     * 课程名称
     */
    public String courseName;
    /**
     * 课程Id
     */
    public String courseId;
}
