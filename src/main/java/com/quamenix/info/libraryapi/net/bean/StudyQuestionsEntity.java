/*
 * One page of questions with string paging numbers. Each QuestionEntity holds ids, content,
 * counts, author, source resource and flags, and the trailing comments show sample values.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class StudyQuestionsEntity extends BaseBean {

    public String pageNumber;// 0,
    public String pageSize;// 10,
    public String pageCount;// 0,
    public String totalCount;// 44,
    public List<QuestionEntity> list;// [...]

    /**
     * Inner and non-static, so it needs an enclosing StudyQuestionsEntity. questionId is an int
     * here, a String in QuestionsBean.Question and a long in QuestionBean, so ids need conversion
     * when passed between them.
     */
    public  class QuestionEntity extends BaseBean {

        public int questionId;// 1,
        public long learnId;// 6,
        public String content;// "问题内容1",
        public String answerCount;// "5",
        public String createTime;
        public int userType;// 2,
        public boolean isTop;// false,
        public String title;// "问题标题1",
        public String classId;// "0",
        public long userId;
        public String createName;
        public long resourceId;// 1,
        public String sourceTitle;// "PPT1",
        public long questionTime;// 21,
        public String headImageUrl;// "",
        public String viewCount;// "6",

        public boolean isSelf;// true,
        public long appId;// 5,
        public long courseId;// 428

    }

}
