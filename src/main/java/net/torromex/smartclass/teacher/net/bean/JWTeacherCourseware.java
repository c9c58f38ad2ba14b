/*
 * Holds a teaching design and its courseware pages: the outer bean carries names, addresses and a
 * hasCourseWare flag, and list holds one Coursewares entry per page. Coursewares is a static
 * nested class, so a page can be built on its own without an outer instance. A page starts with
 * animationStatus "0/1", isInit false and isPptMode true.
 */
package net.torromex.smartclass.teacher.net.bean;

import java.util.List;

/**
 * 教学设计数据实体
 */

public class JWTeacherCourseware extends BaseJWSBean {
    /**
     * 课件PPT类型
     */
    public static String PPT_MODE = "ppt";
    /**
     * 课件图片类型
     */
    public static String IMAGE_MODE = "image";

    /**
     * 授课id
     */
    public String teachingTarget;
    /**
     * 微课/知识点名称
     */
    public String fCode;
    /**
     * 微课回看地址
     */
    public String furl;
    /**
     * ppt地址
     */
    public String pptAddress;
    /**
     * 是否有课件
     */
    public boolean hasCourseWare;
    /**
     * 课件信息列表
     */
    public List<Coursewares> list;
    /**
     * 一级名称
     */
    public String level1Name;
    /**
     * 二级名称
     */
    public String level2Name;


    /**
     * 课中 课件每一页的数据实体
     */
    public static class Coursewares extends BaseJWSBean {
        /**
         * 源ID
         */
        public long sourceId;
        /**
         * 课件PPT类型
         */
        public String fileFormat;
        /**
         * PPT 地址
         */
        public String ossPath;
        /**
         * 课件页码
         */
        public int pageIndex;
        /**
         * 正常状态一直为：0/1
         */
        public String animationStatus = "0/1";
        /**
         * 源类型
         */
        public int sourceType;
        /**
         * 源id snapshotId
         */
        public long snapshotContentId;
        /**
         * 标题
         */
        public SubjectJson subjectJson;

        /**
         * 当前ppt是否在加载
         */
        public boolean isInit = false;

        /**
         * (摄像头是图片模式，默认值) 是否是课件交换后ppt模式 摄像头的图片和课件PPT交换模式
         */
        public boolean isPptMode = true;

    }

    /**
     * Declared without static, so creating one needs an existing JWTeacherCourseware instance, and
     * serializing it also writes that enclosing instance through its implicit outer reference.
     */
    public class SubjectJson extends BaseJWSBean {
        /**
         * 插入文件名称
         */
        public String title;
        /**
         * 资源名称
         */
        public String content;
    }

}
