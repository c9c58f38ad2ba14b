/*
 * Answer statistics: a total, a correct count and a count for each option id and name. Its nested
 * ExamInfo is unrelated to the top-level ExamInfo class.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class ExamResult extends BaseBean {
    public int total;
    public int correctCount;
    public List<ExamInfo> statisticsList;

    public class ExamInfo {
        public String optionId;
        public int count;
        public String optionName;
    }
}
