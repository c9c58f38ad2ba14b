/*
 * One course question with its author, source resource, view and answer counts, and top flag.
 * newestAnswer holds the latest reply as an AnswerBean, with lastAnswerTime and answerCount
 * describing the replies.
 */
package com.quamenix.info.libraryapi.net.bean;

public class QuestionBean extends BaseBean {
    public long questionId;//问题ID
    public long learnId;//学习资源ID
    public String content;//问题内容
    public String createName;//提问人姓名
    public long viewCount;
    public long resourceId;//学习资源类型
    public String sourceTitle;//学习资源标题
    public long userId;
    public long userType;
    public String headImageUrl;
    public String createTime;

    public long courseId;

    public long appId;
    public long classId;
    public String title;
    public boolean isTop;
    public long questionTime;

    public String lastAnswerTime;//最新回答时间
    public long answerCount;//回答数
    public AnswerBean newestAnswer;//最新回答
    public int teacherNoRead;//1有教师没回答

}
