package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

/**
 * One class for every sourceType; fields that belong to other types stay at their defaults, such
 * as null or 0.
 */
public class CourseResourceContentBean extends BaseBean {

    //资源Id
    public long sourceId;
    /**
     * 1-课程
     * 2-任务目录
     * 3-嵌入资源（含视频）
     * 4-嵌入练习题
     * 5-测验
     * 6-问卷
     * 7-课堂任务
     */
    public int sourceType;

    /**
     * 学习状态
     * 0,未开始学习
     * 1,学习中
     * 2,已完成学习
     */
    public int studyStatus;
    //当studyStatus==1 该字段有值
    public String studyBeginTime;
    //当studyStatus==2 该字段有值
    public long studyTime = 0;

    public String createrName;
    public String createTime;
    public int status;
    public int publishStatus;
    public String sourceTitle;
    public String fileName;
    public int parentId;
    public String imagePath;

    /**
     * This is the sourceType == 2`s
     */
    public List<String> imageList;

    /**
     * This is the sourceType ==3`s
     */
    public String fileFormat;

    public long fileLength;
    public String fileLengthFormat;
    /**
     * snapshotId is a String here but a long in most other beans.
     */
    public String snapshotId;
    public long learnId;
    public String endTime;
    public long wordId;

    /**
     * This is the sourceType ==4`s
     */
    public String title;
    public String content;

    /**
     * taskId is a long here but an int in CourseCatalogTask.
     */
    public long taskId;
    public String taskTitle;
    public String taskContent;
    public String taskText;
    public boolean recently;
    public List<ExamInfo.ExamRecord> examHistory;

    public int taskType;
    public int fileType;
}
