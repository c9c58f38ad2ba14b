package net.torromex.smartclass.teacher.view.gourpingmember.entity;

/**
 * A member of a group: the student's name and whether the student leads the group.
 */
public class GroupingMember {
    private String name;
    private boolean leader;

    public void setName(String name) {
        this.name = name;
    }

    public void setLeader(boolean leader) {
        this.leader = leader;
    }
}
