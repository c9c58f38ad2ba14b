package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

/**
 * Course outline: level1s holds the first-level entries, each with its level2s, and each of those
 * with a dataList of resources. These lists stay null until filled.
 */
public class StudyCatalogTreeEntity extends BaseBean {
    /**
     * 课程Id
     */
    public long courseId = 0;
    /**
     * 课程名称
     */
    public String courseName;
    /**
     * 1:视频学习 2: 文档学习
     */
    public int courseCategory;
    /**
     * 课程模式
     */
    public int courseMode;
    /**
     * 是否加入班级
     */
    public boolean isOrder;
    /**
     * 一级 课程目录
     */
    public List<CourseCatalogFirst> level1s;
    /**
     * 是否创建课程直播
     */
    public boolean isFast;
    /**
     * 本地播放路径
     * 视频Id号
     */
    public String videoId;
    /**
     * 视频图片
     */
    public String videoImagePath;
    /**
     * 在线播放路径
     */
    public String videoOssPath;
    /**
     * indexUrl
     */
    public String indexUrl;

    /**
     * This is a non-static inner class. array defaults to 0, which is the course-resource case.
     */
    public class CourseCatalogTwo extends BaseBean {
        public long level2Id = 0;
        /**
         * 直播下面的2级目录
         * 0:课程资源
         * 1:回放
         * 2:预览
         */
        public int array = 0;
        public String level2Name;
        public List<CourseResourceBean> dataList;
        /**
         * 标记最近学习
         */
        public boolean recently;
    }

    public class CourseCatalogFirst extends BaseBean {
        /**
         * array defaults to 0, the plain-directory case. Codes 1 to 7 mark the special sections.
         */
        public long level1Id = 0;
        /**
         * 大纲下面的一级目录
         * 0:普通目录
         * 1:自主预习  2:自动章节  3:随堂笔记  4:测验  5:考试  6:问卷调查  7:课程评价
         */
        public int array = 0;
        public String level1Name;
        public List<CourseCatalogTwo> level2s;
    }
}
