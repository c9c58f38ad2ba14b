/*
 * A question shown during study, with title, images, id, options, answer status and analysis
 * images.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public  class StudyExamEntity extends BaseBean {
    /**
     * 题目
     */
    public String title;
    /**
     * 图片列表
     */
    public List<ExamImage> imageUrls;
    /**
     * 实体Id
     */
    public int titleId;

    /**
     * 选择试题答案
     */
    public List<Option> optionList;

    /**
     * 记录自己的答案
     * 0:没答
     * 1:答错
     * 2:答对
     */
    public int status;

    /**
     * Option is inner and non-static, so each one needs an enclosing StudyExamEntity. Its optionId
     * is an int, unlike the String optionId in the exam option classes.
     */
    public  class Option extends BaseBean {

        /**
         * 试题答案
         */
        public String optionName;
        /**
         * 试题值
         */
        public String optionValue;
        public int optionId;

        public List<ExamImage> imageUrls;
    }

    /**
     * 解析图片列表
     */
    public List<ExamImage> analysisImageUrls;
}
