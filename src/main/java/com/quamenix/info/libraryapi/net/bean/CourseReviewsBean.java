package com.quamenix.info.libraryapi.net.bean;

/**
 * status and fileType are separate codes: status decides whether the resource can be studied, and
 * fileType says what kind it is.
 */
public class CourseReviewsBean extends BaseBean {

    //文件大小
    public long fileSize;
    //视频大小
    public long fileLength;
    //视频文件链接
    public String fileUrl;

    public long array;

    public long snapshotId;
    public String studyBeginTime;

    /**
     * isLock starts false, and level2Id, sourceId, studyTime and fileType start at 0.
     */
    public boolean isLock = false;
    public long level2Id = 0;

    //该资源学习时长  秒
    public long studyTime = 0;
    public long videoId;
    public String videoName;
    //查询的课程资源
    public String fileName;
    public String ossPath;
    public String sourceTitle;
    public String videoImagePath;
    public boolean recently;
    public long sourceId = 0;
    public String fileLengthFormat;
    public int studyStatus;

    //      视频对应该资源的状态
//      0-web端已发布（未转码）
//      1-安卓端已发布（已转码）
//      2-测验或作业
//      如果为1资源则可学习
    public int status;

    /**
     * 资源类型
     * 1-视频
     * 2-音频
     * 3-文档
     * 4-PPT
     * 5-测验
     * 6-问卷
     * 7-作业
     */
    public int fileType = 0;
    //文件格式后缀
    public String fileFormat;
}
