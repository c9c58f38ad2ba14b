/*
 * A vice flag plus a list of groups, each with an index, viceId, viceName and its StudentInfo
 * members.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

import java.util.List;

import net.torromex.smartclass.teacher.net.bean.StudentInfo;

public class GroupListInfo {

    public boolean vice;
    public List<GroupInfo> group;

    /**
     * Static nested, so a GroupInfo can be created without a GroupListInfo instance, unlike
     * ScreenInfo.
     */
    public static class GroupInfo {
        public int index;
        public String viceId;
        public String viceName;
        public List<StudentInfo> list;
    }
}
