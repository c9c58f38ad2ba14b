/*
 * Serializable course-teaching record: course, snapshot, level-two entry, start time and index
 * URL.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.io.Serializable;

public class CourseTeachingBean implements Serializable {


    /**
     * The int argument widens to the long field; all other fields keep their defaults.
     */
    public CourseTeachingBean(int courseId) {
        this.courseId = courseId;
    }

    public CourseTeachingBean() {
    }

    public long courseId;
    public String courseName;
    public long snapshotId;
    public long level2Id;
    public String level2Name;
    public String beginTime;
    public String indexUrl;
}
