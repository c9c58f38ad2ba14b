package net.torromex.smartclass.teacher.net.bean;

/**
 * 下课同步交流
 * 投屏设备listBean
 */

public class ExamStudentBean extends BaseJWSBean {
    /**
     * 用户STUDENTID
     */
    public int studentId;
    /**
     * 用户名称
     */
    public String studentName;
    /**
     * 学号
     */
    public String studentNumber;
    /**
     * 当前用户的投屏状态1 申请投屏  双击投屏   已投屏非当前用户PPT
     * 2 即将投屏(回答了试题)
     * 3 正在投屏  临时固定    展示当前投屏者图像
     * 4 申请互动不再提示
     * 5 被拒绝不再提示(还可以申请，再次申请)
     */
    public int status;
}
