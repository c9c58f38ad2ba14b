package net.torromex.smartclass.teacher.net.lannet.lannetdata;

/**
 * taskStartTime is a long and taskTime an int; both are 0 until set.
 */
public class WareSocketInfo {
    public long taskStartTime;
    public int taskTime;
}
