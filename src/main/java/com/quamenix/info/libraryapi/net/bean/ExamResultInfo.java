/*
 * Summarises one exam attempt with ids, totals, correct rate, times, an end flag and a snapshot
 * id. detailJson holds a breakdown of the counts by category.
 */
package com.quamenix.info.libraryapi.net.bean;

public class ExamResultInfo extends BaseBean {

    public long appId;
    public long userId;
    public long courseId;
    public long examId;
    public int total;
    public int totalCorrect;
    public int totalComplete;
    public float correctRate;
    public String beginTime;
    public String endTime;
    public boolean isEnd;
    public int userType;
    public String snapshotId;


    public ExamDetails detailJson;

    /**
     * Nine int counters, made by pairing each of the prefixes j, s and m with Right, Error and
     * NoAnswer. Any counter that is never set stays 0.
     */
    public class ExamDetails {
        /**
         * jError : 4
         * sError : 2
         * jNoAnswer : 5
         * jRight : 2
         * mNoAnswer : 2
         * mRight : 2
         * mError : 3
         * sNoAnswer : 2
         * sRight : 3
         */

        public int jError;
        public int sError;
        public int jNoAnswer;
        public int jRight;
        public int mNoAnswer;
        public int mRight;
        public int mError;
        public int sNoAnswer;
        public int sRight;

    }
}
