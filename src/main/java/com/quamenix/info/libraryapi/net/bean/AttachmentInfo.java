/*
 * Metadata for one file: location, name, size, format, owner and linked homework id.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class AttachmentInfo extends BaseBean {

    public int appId;
    public int attachmentId;
    public int array;
    public int status;
    public String url;
    public int size;
    public String name;

    public int type;
    public String createTime;
    public int homeworkId;
    public String path;
    public String fileFormat;
    public int userId;
    public int length;

    /**
     * A list of further path strings, separate from the single path and url fields.
     */
    public List<String> encodePathList;

}
