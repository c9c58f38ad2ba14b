package net.torromex.smartclass.teacher.net.bean;

import com.quamenix.info.libraryapi.net.bean.ExamImage;

import java.util.List;

import net.torromex.smartclass.teacher.common.bean.UserViewInfo;

/**
 * 下课同步交流
 * 三分钟授课
 * 拍摄板书   condition   休息中
 * 推送图片地址实体Bean
 */

public class JWTeacherCoursewareInfo extends BaseJWSBean {
    /**
     * 1/2/3/4/5(知识点/摄像头/微知识点/下课/拍摄板书) 5/摄像头     8微课 9/试卷模式    10/绘制画板  11/打开网页zzwb  12/选择题  13/选择题答案   14/主观题   15/主观题答案
     */
    public int sourceType;
    /**
     * 1/摄像头/下课    2/微知识点/微课    3/拍摄板书    4/知识点名称     6/卷面状态 小题中的整体状态
     */
    public String title;
    /**
     * A single path kept apart from imageUrlList. Nothing here keeps the two in step, so a reader
     * must know which one a given sourceType fills.
     */
    public String imagePath;
    /**
     * 试卷模式和图片用在 拍摄板书的路径
     */
    public List<ImageInfo> imageUrlList;
    /**
     * 是否是PPT和拍摄板书  发布状态
     */
    public boolean isPublish;
    /**
     * 图片推送到pad端了
     */
    public boolean isPush;
    /**
     * snapshotContentId
     */
    public long sourceId;
    /**
     * 选择题列表  sourceType: 12       x/x
     */
    public List<SourceInfo> list;
    /**
     * 选择题答案     sourceType: 13
     */
    public String content;
    /**
     * t['answer']  主观题答案  sourceType: 15
     */
    public String answer;
    /**
     * 主观题id  sourceType: 14 基本换做13  15使用
     */
    public long subjectiveId;
    /**
     * 选择题解析    sourceType: 13
     */
    public String analysis;
    /**
     * 题目的解析图片  sourceType: 13
     */
    public List<ExamImage> analysisImageUrlList;
    /**
     * 选择题id    sourceType: 13
     */
    public long questionId;
    /**
     * 重新出题使用，重新作答使用           选择题答案使用，用于查看统计     sourceType: 12  13
     */
    public long examId;
    /**
     * 判断题
     * 1已打钩，2已打叉
     * 233线上ex_vote_subject 表 的  status字段
     */
    public int status;
    /**
     * 交互使用
     */
    public long voteId;
    /**
     * 主观题头像
     */
    public List<UserViewInfo> userImgUrls;
    /**
     * topic_id   sourceType: 10     关联拍摄版书
     */
    public long topicId;
    /**
     * 当前知识点ID  sourceType: 4
     */
    public int linkId;
    /**
     * 当前知识点URL sourceType: 4
     */
    public String linkUrl;
    /**
     * 卷面文件长度  sourceType: 6    获取页面所有子项的整体状态
     */
    public int fileLength;

    /**
     * 试卷讲解图片地址
     */
    public static class ImageInfo extends BaseJWSBean {
        /**
         * 试卷讲解图片地址
         */
        public String imageUrl;
    }

    /**
     * 选项信息(选择题)  sourceType: 12
     */
    public static class SourceInfo extends BaseJWSBean {
        /**
         * Null until assigned. It is not tied to imageUrlList, which holds this option's images
         * separately.
         */
        public String path;
        /**
         * 项目-状态
         */
        public int status;
        /**
         * 难易程度
         */
        public int ratioLevel;
        /**
         * 选项ID
         */
        public long id;
        /**
         * Held apart from id, which is also documented as the option ID. Nothing here keeps the
         * two equal, and both read 0 until assigned.
         */
        public long optionId;
        /**
         * 选项图片(老数据 设计有问题return 返回的是图片地址 )    sourceType: 12
         */
        public List<ImageInfo> imageUrlList;
        /**
         * 选项值   sourceType: 12
         */
        public String optionValue;

        /**
         * 用户头像信息    sourceType: 12
         */
        public List<UserViewInfo> userImgUrls;

        /**
         * 选项名称(老数据 设计有问题return 返回的是 选项值)    sourceType: 12
         */
        public String optionName;
    }
}
