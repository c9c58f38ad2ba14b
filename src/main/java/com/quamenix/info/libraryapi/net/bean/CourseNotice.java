/*
 * Course notices: a hasNewer flag for the whole list, plus each notice's own isNewer flag.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class CourseNotice extends BaseBean {

    /**
     * Inner, not static: constructing one in code needs an enclosing CourseNotice.
     */
    public class CourseNoticeInfo {

        public String createTime;
        public String teacherName;
        public String noticeTitle;
        public long appId;
        public long noticeId;
        public String createTimeFormat;
        public long createrId;
        public long courseId;
        public String noticeContent;
        //是否是新消息
        public boolean isNewer;
    }

    public boolean hasNewer;
    public List<CourseNoticeInfo> list;
}
