/*
 * Single boolean open flag, false until set.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlSwitchInfo {

    public boolean open;
}
