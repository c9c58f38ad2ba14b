/*
 * One screen entry: url, screen id, group index as a string, name, user id and a teacher flag.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlApplicationScreen {
    public String url;
    public String screenId;
    public String groupIndex;
    public String name;
    public boolean isTeacher;
    public String userId;
}
