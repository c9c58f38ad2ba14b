/*
 * Paged EmotionCourseBean records; total, current, size, pages and searchCount all arrive as
 * strings.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class EmotionCourseList extends BaseBean {

    public String total;
    public String current;
    public String size;
    public String pages;
    public String searchCount;
    public List<EmotionCourseBean> records;
}
