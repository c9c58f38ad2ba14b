/*
 * One page of notes, with the paging numbers as strings. Each NoteEntity holds the author,
 * visibility, source and content.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

// 根据和服务器交互的json,封装的javaBean
public class StudyNotesEntity extends BaseBean {

    public String pageNumber;// 0,
    public String pageSize;// 10,
    public String pageCount;// 0,
    public String totalCount;// 44,
    public List<NoteEntity> list;// [...]

    /**
     * Inner and non-static, so it needs an enclosing StudyNotesEntity. questionTime is a String
     * here, while NotesBean.Note keeps it as a long.
     */
    public class NoteEntity extends BaseBean {

        public  String name;
        public  String createTime;
        public  long userId;
        public  int userType;
        public  long learnId;
        public  boolean isPublic;
        public  long appId;
        public  long classId;
        public long resourceId;
        public  long noteId;
        public  String sourceTitle;
        public  String questionTime;
        public  long courseId;
        public  String headImageUrl;
        public  boolean isSelf;

        public  String content;
    }
}
