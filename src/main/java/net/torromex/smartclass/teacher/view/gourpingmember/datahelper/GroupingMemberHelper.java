/*
 * Builds a fixed list of twelve sample grouping members in a set order.
 */
package net.torromex.smartclass.teacher.view.gourpingmember.datahelper;

import java.util.ArrayList;

import net.torromex.smartclass.teacher.view.gourpingmember.entity.GroupingMember;

public class GroupingMemberHelper {
    /**
     * Returns a new list on each call, so callers may change it. Only the first member is marked
     * as leader; the rest keep GroupingMember's default flag. Names share one text, with a suffix
     * from 1 to 11 after the first, which has none.
     */
    public static ArrayList<GroupingMember> getGroupingMembers() {
        ArrayList<GroupingMember> list = new ArrayList<>();
        GroupingMember member = new GroupingMember();
        member.setLeader(true);
        member.setName("测试学生");
        list.add(member);
        // The variable gets a fresh object before each add, so every list entry is a distinct
        // member.
        member = new GroupingMember();
        member.setName("测试学生1");
        list.add(member);
        member = new GroupingMember();
        member.setName("测试学生2");
        list.add(member);
        member = new GroupingMember();
        member.setName("测试学生3");
        list.add(member);
        member = new GroupingMember();
        member.setName("测试学生4");
        list.add(member);
        member = new GroupingMember();
        member.setName("测试学生5");
        list.add(member);
        member = new GroupingMember();
        member.setName("测试学生6");
        list.add(member);
        member = new GroupingMember();
        member.setName("测试学生7");
        list.add(member);
        member = new GroupingMember();
        member.setName("测试学生8");
        list.add(member);
        member = new GroupingMember();
        member.setName("测试学生9");
        list.add(member);
        member = new GroupingMember();
        member.setName("测试学生10");
        list.add(member);
        member = new GroupingMember();
        member.setName("测试学生11");
        list.add(member);
        return list;
    }
}
