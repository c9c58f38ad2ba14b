/*
 * One learnable course resource: ids, file and video details, study progress and a lock flag.
 */
package com.quamenix.info.libraryapi.net.bean;

public class CourseLearnSourceEntity extends BaseBean {

    /**
     * The explicit zero and false initializers match Java's defaults, so a fresh instance reads 0
     * for these ids, fileType and studyTime, and false for isLock.
     */
    public long level2Id = 0;
    public long sourceId = 0;
    public long videoId;
    public String sourceTitle;
    public int fileType = 0;
    public long fileSize;
    public long fileLength;
    public String fileUrl;
    public long snapshotId;
    public String studyBeginTime;
    public long array;
    public int status;
    public boolean recently;
    public long learnId;
    public long studyTime = 0;
    public int studyStatus;

    public String videoName;
    public String ossPath;
    public String videoImagePath;

    public boolean isLock = false;

    public String fileName;
    public String fileFormat;
    public String fileLengthFormat;
}
