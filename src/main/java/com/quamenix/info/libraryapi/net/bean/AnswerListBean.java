/*
 * Page of answers like AnswerList, but with its own nested Answer type, whose answerId and
 * userType are strings rather than numbers.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class AnswerListBean extends BaseBean{

    public String totalCount;
    public String pageSize;
    public String pageCount;
    public String pageNumber;
    public List<Answer> list;

    /**
     * Static nested, so it can be created without an enclosing AnswerListBean.
     */
    public static class Answer extends BaseBean{

        public String answerId;
        public long questionId;
        public String answerName;
        public boolean isSelf;
        public String content;
        public String answerTime;
        public long courseId;
        public String headImageUrl;
        //身份 类型  1老师  2学生  3其他
        public String userType;
    }
}
