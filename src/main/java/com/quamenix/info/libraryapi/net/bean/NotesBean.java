/*
 * Pages of notes grouped by course: list holds Notes groups, each with course status fields and a
 * noteList of Note entries. Both nested classes are static, so they can be created without an
 * enclosing NotesBean. The paging numbers are strings.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class NotesBean extends BaseBean {
    public String pageNumber;
    public String pageSize;
    public String pageCount;
    public String totalCount;
    public List<Notes> list;

    public static class Notes extends BaseBean {
        public long courseId;
        public String courseName;
        public int startStatus;//开课状态：0 未开始，1 进行中，2已结束
        public boolean isRelease;//课程是否发布 false:未发布，true:已发布
        public boolean hasLock;
        public String beginTime;//课程开始时间
        public String endTime;//课程结束时间
        public List<Note> noteList;
    }

    /**
     * Holds the note text plus its course, author and source resource. noteId and sourceId carry
     * the same note-id comment, but noteId is a long while sourceId is an int.
     */
    public static class Note extends BaseBean {
        public boolean hasLock;
        public String content;
        public String createTime;
        public int userType;
        public boolean isPublic;
        public int wordId;
        public long userId;
        public long classId;
        public long courseId;
        public String courseName;
        public String name;
        public int level2Id;
        public String level2Name;
        public long noteId;//笔记id
        public long appId;
        public boolean isSelf;
        public long resourceId;

        public int sourceId;//笔记ID
        public int sourceType;//笔记类型
        public long questionTime;//笔记时长
        public String sourceTitle;//笔记内容
        public String wordContent;
        public long learnId;
        public String headImageUrl;
    }

}
