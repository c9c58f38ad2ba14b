/*
 * Common course question: id, title, content and an int named array.
 */
package com.quamenix.info.libraryapi.net.bean;

public class CourseCommonQuestion extends BaseBean {

    public int questionId;
    public String title;
    public String content;
    public int array;
}
