package net.torromex.smartclass.teacher.net.bean;

import com.quamenix.info.libraryapi.net.bean.ExamImage;

import java.util.List;

/**
 * 下课同步交流
 * 讨论题详情
 */

public class ExamDetailInfo extends BaseJWSBean {
    /**
     * 讨论题id
     */
    public int questionId;
    /**
     * 题目
     */
    public String title;
    /**
     * 题干
     */
    public String content;
    /**
     * 讨论题配图
     */
    public List<JWTeacherCoursewareInfo.ImageInfo> imageUrls;
    /**
     * 选项列表
     */
    public List<OptionInfo> optionList;
    /**
     * 讨论题答案
     */
    public String answer;
    /**
     * 解析
     */
    public String analysis;
    /**
     * 解析中教师上传的图片
     */
    public List<ExamImage> analysisImageUrls;
    /**
     * 知识点
     */
    public List<KnowledgeInfo> knowledgeList;
    /**
     * 用于显示的知识点（知识点会加上前缀）
     */
    public String knowledgePoints;

    /**
     * 难易程度
     */
    public int facilityValue;
    /**
     * 选项数
     */
    public int optionCount;
    /**
     * 讨论题类型，1选择，2判断，3主观
     */
    public int type;
    /**
     * 1正方，2反方
     */
    public int voteType;
    /**
     * 是否可分享，true可分享，false不可分享
     */
    public boolean share;
    /**
     * 该试题如果被用于授课的课程ID，如果没有该字段，说明没有课程使用
     */
    public int relatedCourseId;
    /**
     * 该试题被用于授课的课程名
     */
    public String relatedCourseName;
    /**
     * 解析图片地址
     */
    public List<ExamImage> analysisImageUrlList;

    /**
     * 知识点
     */
    public class KnowledgeInfo extends BaseJWSBean {
        /**
         * 知识点ID
         */
        public int pointId;
        /**
         * 知识点名称
         */
        public String pointName;
    }

    /**
     * 选择 判断 选项数据
     */
    public class OptionInfo extends BaseJWSBean {
        /**
         * 选项名称
         */
        public String optionName;
        /**
         * 选项值
         */
        public String optionValue;
        /**
         * 是否当前选项为正确答案
         */
        public boolean isAnswer;
        /**
         * 选项图片地址
         */
        public List<JWTeacherCoursewareInfo.ImageInfo> imageUrls;
    }

    /**
     * 题干图片地址
     */
    public class ImageInfo extends BaseJWSBean {
        /**
         * 图片地址
         */
        public String imageUrl;
    }
}
