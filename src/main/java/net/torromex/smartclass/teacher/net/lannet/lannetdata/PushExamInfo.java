/*
 * Extends BaseExamInfo with an int type and a time that starts at -1, as in ControlTaskInfo.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class PushExamInfo extends BaseExamInfo {
    public int type;
    public float time = -1;
}
