/*
 * Carries the same summary fields as EvaluationData, minus the per-item list.
 */
package com.quamenix.info.libraryapi.net.bean;

public class EvaluationResult extends BaseBean {

    public int maxScore;
    public int minScore;
    public int teacherNumber;
    public float avgScore;
    public String advice;
    public int score;
    public boolean isEvaluate;
    public long evaluationId;

}
