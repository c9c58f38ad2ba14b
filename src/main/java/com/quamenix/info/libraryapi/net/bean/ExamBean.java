/*
 * Holds one question-bank entry: ids, share and operate permission flags, creator, title, type,
 * knowledge points, linked course, difficulty and creation time. Its images are a list of the
 * nested ImageInfo holder.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class ExamBean extends BaseBean {
    /**
     * 题目id
     */
    public long questionId;
    /**
     * 是否有分享权限
     */
    public boolean share;
    /**
     * 是否有操作权限
     */
    public boolean operateAuthority;
    /**
     * 创建者id
     */
    public int createrId;
    /**
     * 创建者
     */
    public String createrName;
    /**
     * 标题
     */
    public String title;
    /**
     * 图片url
     */
    public List<ImageInfo> imageUrls;
    /**
     * 题型
     */
    public int type;
    /**
     * 知识点
     */
    public String knowledgePoints;
    /**
     * 关联课程id
     */
    public int relatedCourseId;
    /**
     * 关联课程
     */
    public String relatedCourseName;
    /**
     * 难度系数
     */
    public int facilityValue;
    /**
     * 创建时间
     */
    public String createTime;

    /**
     * A non-static inner class, so building an ImageInfo by hand needs an enclosing ExamBean
     * instance, as in bean.new ImageInfo().
     */
    public class ImageInfo {
        public String imageUrl;
    }
}
