/*
 * Serializable wrapper around a list of ExamSubmitAnswer entries, so the list can travel as one
 * value.
 */
package net.torromex.smartclass.teacher.classcontrol.adapter;

import java.io.Serializable;
import java.util.List;

import net.torromex.smartclass.teacher.net.lannet.lannetdata.ExamSubmitAnswer;

public class AnswerList implements Serializable {
    public List<ExamSubmitAnswer> answerList;
}
