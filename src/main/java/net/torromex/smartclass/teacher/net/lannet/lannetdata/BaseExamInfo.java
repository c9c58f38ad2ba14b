/*
 * Serializable base holding a question id and source type, inherited by ExamSubmitAnswer,
 * PushExamInfo and RandomExamInfo.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

import java.io.Serializable;

public class BaseExamInfo implements Serializable {
    public long questionId;
    public int sourceType;

}
