/*
 * One reply to a question, keyed by answerId and linked to its question, course and author, and
 * inheriting the message and success fields from BaseBean.
 */
package com.quamenix.info.libraryapi.net.bean;

public class AnswerBean extends BaseBean {

    public long answerId;
    //回答人姓名
    public String answerName;
    //回复时间
    public String answerTime;
    public String content;
    public long courseId;
    public long userId;
    //身份 类型  1老师  2学生  3其他
    public long userType;
    public long questionId;
    public int appId;
    //是否为自己回复的
    public boolean isSelf;
    public String headImageUrl;

}
