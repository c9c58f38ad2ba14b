package net.torromex.smartclass.teacher.net.lannet.lannetdata;

/**
 * taskStartTime is a long and taskTime the minutes as a double, e.g. 2.5; both are 0 until set.
 */
public class WareSocketInfo {
    public long taskStartTime;
    public double taskTime;
}
