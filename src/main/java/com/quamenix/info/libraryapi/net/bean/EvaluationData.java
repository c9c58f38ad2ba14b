/*
 * Course evaluation summary: score range, teacher count, average, a score and advice, the
 * evaluation id, and per-item details.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class EvaluationData extends BaseBean {


    public int maxScore;
    public int minScore;
    public int teacherNumber;
    public float avgScore;
    public boolean isEvaluate;
    public int score;
    public String advice;
    public long evaluationId;

    public List<EvaluationItem> itemList;

}
