/*
 * A homework definition: ids, title, publish status, times, creator and content. Attachments
 * appear both as a single string and as a list of AttachmentInfo.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class HomeworkInfoBean extends BaseBean {

    public int homeworkId;
    public String title;
    public int publishStatus;
    public int level2Id;
    public int courseId;
    public String createTime;
    public String endTime;
    public int createrId;
    public String attachment;
    public String content;
    public int appId;
    public List<AttachmentInfo> homeworkAttachmentList;

}
