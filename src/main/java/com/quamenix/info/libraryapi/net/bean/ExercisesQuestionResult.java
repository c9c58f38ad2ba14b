/*
 * Holds a practice question's answer, analysis text, analysis images and correctness flag.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class ExercisesQuestionResult extends BaseBean {

    public String answer;
    public String analysis;
    public List<ExamImage> analysisImageUrls;


    public boolean isCorrect;

}
