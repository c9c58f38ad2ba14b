/*
 * Recent activity item mixing an image list, a video path with its ratio level, and an option name
 * and value.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class DynamicRecentlyBean extends BaseBean {

    public String path;
    public List<ExamOrVoteImageBean> imageUrls;

    public String videoPath;
    public int ratioLevel;

    public String optionName;
    public String optionValue;


}
