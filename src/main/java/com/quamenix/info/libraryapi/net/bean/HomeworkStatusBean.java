/*
 * One student's status for a homework: ids, name, overdue flag, comment, submission time, publish
 * and review status codes, score and end time.
 */
package com.quamenix.info.libraryapi.net.bean;

public class HomeworkStatusBean extends BaseBean {
    /**
     * 用户ID
     */
    public String userId;
    /**
     * 传输给后台的ID
     */
    public int homeworkId;
    /**
     * 姓名
     */
    public String name;
    /**
     * 是否超期
     */
    public boolean isOverTime;
    /**
     * 评论
     */
    public String comment;
    /**
     * 提交时间
     */
    public String submitTime;
    /**
     * 发布状态,1:已完成,2:进行中,3:未开始,4:超期
     */
    public int publishStatus;
    /**
     * 评阅状态
     */
    public int commentStatus;
    /**
     * 分数
     */
    public int score;
    /**
     * 结束时间
     */
    public String endTime;
}
