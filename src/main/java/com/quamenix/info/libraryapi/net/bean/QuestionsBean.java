/*
 * Pages of questions grouped by course: list holds Questions groups, each with course status
 * fields and a questionList of Question entries. Both nested classes are static. The paging
 * numbers are strings. In Question, questionId, answerCount, userType, classId and viewCount are
 * strings as well, so they must be parsed before numeric comparison.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class QuestionsBean extends BaseBean {
    public String pageNumber;
    public String pageSize;
    public String pageCount;
    public String totalCount;
    public List<Questions> list;

    public static class Questions extends BaseBean {
        public long courseId;
        public String courseName;
        public int startStatus;//开课状态：0 未开始，1 进行中，2已结束
        public boolean isRelease;//课程是否发布 false:未发布，true:已发布
        public boolean hasLock;
        public String beginTime;//课程开始时间
        public String endTime;//课程结束时间
        public List<Question> questionList;
    }

    /**
     * Each Question repeats its group's course id, start status, release flag and dates. For
     * example, a question with courseId 0 should be neither shown nor filtered by its startStatus
     * or dates.
     */
    public static class Question extends BaseBean {
        public boolean hasLock;
        public String questionId;//问题ID
        public long learnId;//学习资源ID
        public String content;//问题内容
        public String answerCount;// 回答数
        public String createTime;//创建时间
        /**
         * A String code here, compared as text such as "2". QuestionBean keeps userType as a long,
         * so moving values between them needs parsing.
         */
        public String userType;//用户类型：1 学生，2 教师 ,3 超级管理员
        public boolean isTop;//是否置顶
        public String title;//标题
        public String classId;//班级ID
        public long userId;//用户ID
        public String createName;
        public long resourceId;//学习资源ID
        public String sourceTitle;//学习资源标题
        public long questionTime;//问题时间
        public String headImageUrl;//头像
        public String viewCount;//查看数
        public long appId;
        public boolean isSelf;

        /**
         * 课程Id：0的时候，这个变量没有用处
         */
        public long courseId;//课程ID
        /**
         * 课程的开课状态：当上面属性courseId的值为0时，这个变量没有用处
         */
        public int startStatus;
        /**
         * 课程的是否发布：当上面属性courseId的值为0时，这个变量没有用处
         */
        public boolean isRelease;
        /**
         * 课程的开始时间：当上面属性courseId的值为0时，这个变量没有用处
         */
        public String beginTime;
        /**
         * 课程的结束时间：当上面属性courseId的值为0时，这个变量没有用处
         */
        public String endTime;
    }
}
