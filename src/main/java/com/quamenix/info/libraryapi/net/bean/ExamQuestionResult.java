/*
 * Carries one user's graded exam: ids, begin and end times, user type and the list of graded
 * questions. Each ExamTitles entry adds the correct answer, an analysis, analysis images, the
 * user's answer and a correctness flag to the question data. Options use this file's own
 * ExamOptions, which is a different class from ExamQuestion.ExamOptions despite the shared simple
 * name.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class ExamQuestionResult extends BaseBean {
    public long appId;
    public long userId;
    public long courseId;
    public long examId;
    //考试开始时间
    public String beginTime;
    //考试结束时间
    public String endTime;
    public int userType;

    public List<ExamTitles> examTitles;

    public class ExamTitles extends BaseBean {
        /**
         * 标题
         */
        public String title;
        /**
         * 标题ID
         */
        public String titleId;
        public long courseId;
        /**
         * 题型
         */
        public int array;
        /**
         * 答案
         */
        public String answer;
        /**
         * Typed as Object, so code that reads it must check its runtime type and cast before use.
         */
        public Object analysis;
        /**
         * 图片列表
         */
        public List<ExamImage> imageUrls;
        /**
         * 解析图片列表
         */
        public List<ExamImage> analysisImageUrls;
        /**
         * 选择题选项
         */
        public List<ExamOptions> options;
        /**
         * 0或null:没作答
         * 1:错
         * 2:对
         */
        public int status;
        public String userAnswer;//用户的答案
        public String knowledgePoints;
        public boolean isCorrect;
    }

    public class ExamOptions extends BaseBean {

        /**
         * 选项A B C D
         */
        public String optionId;
        /**
         * 选项内容
         */
        public String optionName;
        /**
         * 选项值 A B C D
         */
        public String optionValue;
        public boolean isAnswer;//用户的答案是否是正确的
        public List<ExamImage> imageUrls;

    }
}
