/*
 * Full view of one student's homework submission. It covers the student's identity and class,
 * submission time and overdue flag, teacher comment, score and grade, and the homework's title,
 * times, content and answer. It also has course and department details, plus separate attachment
 * lists from the teacher and the student.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

/**
 * Ids and score are Strings here, while HomeworkStatusBean keeps homeworkId and score as ints, so
 * values passed between the two need conversion.
 */
public class HomeworkDetailBean extends BaseBean {
    /**
     * 用户ID
     */
    public String userId;
    /**
     * 作业ID
     */
    public String homeworkId;
    /**
     * 姓名
     */
    public String name;
    /**
     * 是否超期
     */
    public boolean isOverTime;
    /**
     * 教师评论
     */
    public String comment;
    /**
     * 提交时间
     */
    public String submitTime;
    /**
     * 班级
     */
    public String className;
    /**
     * 学号
     */
    public String studentNumber;
    /**
     * 得分
     */
    public String score;
    /**
     * 作业标题
     */
    public String title;
    /**
     * 创建时间
     */
    public String createTime;
    /**
     * 截止时间
     */
    public String endTime;
    /**
     * 作业内容
     */
    public String content;
    /**
     * 是否已评阅
     */
    public boolean commentStatus;
    /**
     * 所属课程id
     */
    public int courseId;
    /**
     * 所属课程
     */
    public String courseName;
    /**
     * 答案
     */
    public String answer;
    /**
     * 院系
     */
    public String departmentName;
    /**
     * 教师发布的附件
     */
    public List<AttachmentInfo> teacherAttachment;
    /**
     * 学生提交的附件
     */
    public List<AttachmentInfo> studentAttachment;
    /**
     * 得分等级
     */
    public String grade;

    /**
     * 专业名称
     */
    public String specialtyName;

    public int userType;
}
