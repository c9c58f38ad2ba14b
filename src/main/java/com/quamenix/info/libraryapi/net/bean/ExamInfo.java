/*
 * Summarises a user's exam attempts as one overall correct rate plus a history list of ExamRecord
 * entries. Each entry holds that attempt's ids, times, counts and rate.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class ExamInfo extends BaseBean {
    public float sumCorrectRate;
    public List<ExamRecord> history;

    /**
     * An inner, non-static class, so each ExamRecord needs an enclosing ExamInfo instance when
     * built by hand.
     */
    public class ExamRecord extends BaseBean {
        public long appId;
        public long userId;
        public long courseId;
        public long examId;
        //考试开始时间
        public String beginTime;
        //考试结束时间
        public String endTime;
        //是否结束
        public boolean isEnd;
        //题目总数
        public int total;
        //答对数
        public int totalCorrect;
        //已完成数（包括作答和未作答）
        public long totalComplete;
        //正确率
        public float correctRate;
        public int userType;
        public String snapshotId;
        public String version;

    }
}
