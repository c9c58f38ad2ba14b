/*
 * A student's score and advice for a course snapshot, plus a hidden flag.
 */
package com.quamenix.info.libraryapi.net.bean;

public class CourseFeedbackBean {

    public long snapshotId;
    public long courseId;
    public long studentId;
    public int score;
    public String advice;
    public String evaluationTime;
    public boolean hidden;
}
