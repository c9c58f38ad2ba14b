/*
 * Pairs a detail id with a score; for example, 3 and 5 print as EvaluationInfo{detailId=3,
 * score=5}.
 */
package com.quamenix.info.libraryapi.net.bean;

public class EvaluationInfo {

    public int detailId;
    public int score;

    @Override
    public String toString() {
        return "EvaluationInfo{" +
                "detailId=" + detailId +
                ", score=" + score +
                '}';
    }
}
