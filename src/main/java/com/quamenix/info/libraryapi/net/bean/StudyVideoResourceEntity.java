/*
 * Public-field record for one video resource: ids, name, length and size, storage and image paths,
 * status with a failReason, creator and app ids, creation time as text, and a nested list of
 * CourseVideoResourceEntity items.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class StudyVideoResourceEntity extends BaseBean {

    public long videoId;
    public String videoName;
    public long fileLength;
    public String ossPath;
    public long videoSize;
    public int status;
    public String failReason;
    public long sourceId;
    public String sourceTitle;
    public String videoImagePath;
    public String videoLocalImagePath;
    public long createrId;
    public long appId;
    public String createTime;
    public List<CourseVideoResourceEntity> list;

}
