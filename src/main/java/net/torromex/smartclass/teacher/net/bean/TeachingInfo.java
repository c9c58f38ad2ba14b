package net.torromex.smartclass.teacher.net.bean;

/**
 * 教学设计数据实体(上课/下课中的授课信息)
 */

public class TeachingInfo extends BaseJWSBean {
    /**
     * 二级ID
     */
    public String level2Id;
    /**
     * 一级名称
     */
    public String level1Name;
    /**
     * 授课id
     */
    public String teachingTarget;
    /**
     * 课件ID
     */
    public String snapshotId;
    /**
     * 课件名称
     */
    public String courseName;
    /**
     * 二级名称
     */
    public String level2Name;
    /**
     * 是否有课件
     */
    public boolean hasCourseWare;
    /**
     * 是否有微课/知识点
     */
    public boolean hasSource;
    /**
     * 图片地址
     */
    public String imagePath;
    /**
     * 课
     */
    public String teachingId;
    /**
     * 6//为11 页面被拍摄板书使用  0:无课件     1:课件在转换中   2:课件转换失败   3:可继续上课     4:已经授课 查看即可
     */
    public int documentStatus;

}
