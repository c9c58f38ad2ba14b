package net.torromex.smartclass.teacher.common.bean;

import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;

/**
 * 上课 扫码连接谷歌浏览器的基本信息
 */
public class ClassingInfo extends BaseJWSBean {
    /**
     * When these fields are not set, the primitive fields read as 0 or false and the String fields
     * stay null.
     */
    public long snapshotId;//网络同步课件的 快照id
    public boolean hasCourse;//是否有选择 课程  false 即没有
    public String emotionSceneUrl;     //情感分析地址
    public String screenId;    // 主屏Id
    public String viceScreenGroupId;
    public String courseName;   //课程名称
    public String viceName;     //老师名称
}
