package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

/**
 * One flat class carries the fields of a courseware link and of fill-in, choice and submit items,
 * grouped below by their sample comments.
 */
public class TeacherCoursewareInfo extends BaseBean {
    /**
     * linkId : 65204736
     * sourceId : 57948745729
     * sourceType : 1
     * isPublish : true
     */

    public long linkId;
    public long sourceId;
    public int sourceType;
    public String linkUrl;
    public boolean isPublish;
    public int status;
    public boolean isPush;

    /**
     * topicId : 0
     * title : 填空题
     * content : 未此返回填空题内容
     * imagePath :
     * isTrue : true
     * answer : 12344444444
     * analysis : 这里返回填空结果解析
     * subjectiveId : 29378823
     * studentAnswer : 学生的填空答案
     */

    public long topicId;
    public String title;
    public String content;
    public String imagePath;
    public boolean isTrue;
    public String answer;
    public String analysis;
    public long subjectiveId;
    public String studentAnswer;


    /**
     * topicId : 0
     * title : 选择题
     * content :
     * isTrue : true
     * answer : B
     * examId : 29878388
     * analysis : 选择题解析完成
     * list : [{"id":1,"optionName":"A","optionValue":"<p>51e</p>","path":null},{"id":2,"optionName":"B","optionValue":"<p>2</p>","path":null},{"optionId":3,"optionName":"C","ratioLevel":"2","optionValue":"<p>7</p>","path":null},{"optionId":4,"optionName":"D","ratioLevel":"3","optionValue":"<p>15</p>","path":null}]
     */

    public long examId;
    /**
     * Choice options. The sample mixes id and optionId keys, so SourceInfo carries both.
     */
    public List<SourceInfo> list;
    public List<ExamOrVoteImageBean> analysisImageUrlList;

    /**
     * topicId : 0
     * title : 提交题
     * content :
     * isTrue : true
     * voteId : 29878454
     * analysis : 这里返回提交题解析
     */

    public long voteId;
    /**
     * Uses the same image bean type as analysisImageUrlList.
     */
    public List<ExamOrVoteImageBean> answerList;

    public int optionCount;

    /**
     * Inner, non-static class, so an instance needs an enclosing TeacherCoursewareInfo.
     */
    public class SourceInfo {

        /**
         * id : 1
         * optionName : A
         * optionValue : <p>51e</p>
         * path : null
         * optionId : 3
         * ratioLevel : 2
         */

        public long id;
        public String optionName;
        public String optionValue;
        public String path;
        public long optionId;
        /**
         * ratioLevel is an int here, while the sample sends it as quoted text.
         */
        public int ratioLevel;
        public List<ExamOrVoteImageBean> imageUrlList;
        public int status;
    }
}
