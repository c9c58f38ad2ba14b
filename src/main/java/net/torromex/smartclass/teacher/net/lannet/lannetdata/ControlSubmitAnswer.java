/*
 * Answer record; option ids, content and head image url default to empty strings, name to null.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlSubmitAnswer {
    public long snapshotContentId;
    public String optionIds = "";
    public String content = "";
    public String name;
    public long userId;
    public String headImageUrl = "";
}
