/*
 * A survey answer with its comment, attachment, user id, and submit and comment times, all as
 * strings.
 */
package com.quamenix.info.libraryapi.net.bean;

/**
 * 调研问卷的作答信息
 */
public class OpinionInfoBean extends BaseBean {
    public String comment;
    public String answer;
    public String commentTime;
    public String attachment;
    public String userId;
    public String submitTime;
}
