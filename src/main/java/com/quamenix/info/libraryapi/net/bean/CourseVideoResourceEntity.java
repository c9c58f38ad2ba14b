/*
 * One encoded video rendition: video and encode ids, ratio level, local path, video path and
 * completion time.
 */
package com.quamenix.info.libraryapi.net.bean;

public class CourseVideoResourceEntity extends BaseBean {

    public long appId;
    public long videoId;
    public int encodeId;
    public int ratioLevel;
    public String localPath;
    public String completeTime;
    public String videoPath;

}
