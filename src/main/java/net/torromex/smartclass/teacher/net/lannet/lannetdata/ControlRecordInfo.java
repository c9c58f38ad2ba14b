/*
 * Single int state, 0 until assigned.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlRecordInfo {
    public int state;
}
