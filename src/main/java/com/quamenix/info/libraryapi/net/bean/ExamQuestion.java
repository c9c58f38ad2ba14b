/*
 * Describes one exam question as it is answered: ids, type code, title, answer, images, choice
 * options and the status of the user's answer. Options use the static nested ExamOptions class,
 * and each option has its own image list. userSelectOptions starts as an empty ArrayList, so
 * selections can be added at once unless the field is later set to null.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.ArrayList;
import java.util.List;

public class ExamQuestion extends BaseBean {
    /**
     * 考试实体ID
     */
    public long examId;
    public long courseId;
    public long appId;
    /**
     * 题型
     */
    public int array;
    /**
     * 标题
     */
    public String title;
    /**
     * 标题ID
     */
    public String titleId;
    /**
     * 答案
     */
    public String answer;
    /**
     * 图片列表
     */
    public List<ExamImage> imageUrls;
    /**
     * 选择题选项
     */
    public List<ExamOptions> options;
    public String snapshotId;
    /**
     * 0或null:没作答
     * 1:做错了
     * 2:做对了
     */
    public int status;
    /**
     * 做题的时候，用户选择的选项列表
     */
    public List<UserSelectOptions> userSelectOptions = new ArrayList<>();

    /**
     * Static, so options can be created without an enclosing ExamQuestion.
     */
    public static class ExamOptions extends BaseBean {

        /**
         * optionId : A
         * examId : 0
         * courseId : 0
         * optionName : dafafdas
         * imageUrl : /Public/Upload/QUAMENIX/Temp/Question/question_3551375.png
         */

        public String optionId;
        public int examId;
        public long courseId;
        public String optionName;
        public String optionValue;
        public boolean isAnswer;
        public List<ExamImage> imageUrls;

    }
}
