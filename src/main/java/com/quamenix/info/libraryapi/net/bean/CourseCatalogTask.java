/*
 * One task in a course catalog, with title, type, content and status, plus an exam history made of
 * ExamInfo's nested ExamRecord entries.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class CourseCatalogTask extends BaseBean {

    public int taskId;
    public long courseId;
    public String taskTitle;
    public int taskType;
    public String taskContent;
    public String taskText;
    public boolean recently;
    public long array;
    public int status;
    public String createTime;
    public String teacherName;
    public List<ExamInfo.ExamRecord> examHistory;

    public int parentId;
}
