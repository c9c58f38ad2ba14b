/*
 * Course type id and name; the defaults are 0 and an empty string, so the no-arg constructor
 * yields those rather than null.
 */
package com.quamenix.info.libraryapi.net.bean;

public class CourseTypeBean extends BaseBean {

    public long courseTypeId = 0;
    public String courseTypeName = "";

    public CourseTypeBean() {
    }

    public CourseTypeBean(long courseTypeId, String courseTypeName) {
        this.courseTypeId = courseTypeId;
        this.courseTypeName = courseTypeName;
    }
}
