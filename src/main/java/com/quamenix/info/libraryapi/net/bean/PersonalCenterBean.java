/*
 * Personal-centre totals, all kept as strings, with a toString that prints every field.
 */
package com.quamenix.info.libraryapi.net.bean;

public class PersonalCenterBean extends BaseBean {
    public String courseCount;
    public String noteCount;
    public String questionCount;
    public String answerCount;
    public String totalStudyTime;
    public String studyTime;

    /**
     * Wraps each field in single quotes. A null field prints as 'null', because string
     * concatenation turns null into that word.
     */
    @Override
    public String toString() {
        return "PersonalCenterBean{" +
                "courseCount='" + courseCount + '\'' +
                ", noteCount='" + noteCount + '\'' +
                ", questionCount='" + questionCount + '\'' +
                ", answerCount='" + answerCount + '\'' +
                ", totalStudyTime='" + totalStudyTime + '\'' +
                ", studyTime='" + studyTime + '\'' +
                '}';
    }
}
