/*
 * Describes a teacher's courseware: whether any exists, the teaching target, two level names, and
 * a list of Coursewares entries. Each entry holds storage paths, snapshot and source ids, a source
 * type, a page index and a SubjectJson title and content pair. The comment blocks show a sample
 * payload for these fields.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class TeacherCourseware extends BaseBean {
    /**
     * hasCourseWare : true
     * teachingTarget : 1
     * level1Name : 哲学
     * level2Name : 传统手工艺
     * list : [{"aliyunPath":null,"ossPath":null,"snapshotContentId":64998400,"sourceId":29177860,"sourceType":"01002","subjectJson":"{\"title\":\"22\",\"content\":\"1\"}"}
     */

    public boolean hasCourseWare;
    public String teachingTarget;
    public String level1Name;
    public String level2Name;

    /**
     * This is a non-static inner class, so each instance is tied to an enclosing
     * TeacherCourseware; pageIndex has no entry in the sample above.
     */
    public class Coursewares extends BaseBean {
        /**
         *aliyunPath : null
         * ossPath : null
         * snapshotContentId : 64998400
         * sourceId : 29177860
         * sourceType : 01002
         * subjectJson : {"title":"22","content":"1"}
         */


        public String aliyunPath;
        public String ossPath;
        public long snapshotContentId;
        public long sourceId;
        public int sourceType;
        public SubjectJson subjectJson;
        public  int pageIndex;

    }

    /**
     * This is also a non-static inner class; it is the type of Coursewares.subjectJson.
     */
    public class SubjectJson extends BaseBean {
        /**
         * title : 22
         * content : 1
         */

        public String title;
        public String content;
    }

    /**
     * This is an ordinary field of the outer class, even though it is declared after the nested
     * types.
     */
    public List<Coursewares> list;
}
