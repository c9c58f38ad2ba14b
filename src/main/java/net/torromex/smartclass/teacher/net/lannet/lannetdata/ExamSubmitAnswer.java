/*
 * Extends BaseExamInfo with an open flag, name, user id, and content and head image url defaulting
 * to empty strings.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ExamSubmitAnswer extends BaseExamInfo{
    public boolean open;
    public String content="";
    public String name;
    public long userId;
    public String headImageUrl ="";
}
