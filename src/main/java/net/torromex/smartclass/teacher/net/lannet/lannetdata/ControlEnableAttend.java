/*
 * Single boolean flag, false until set.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlEnableAttend {
    public boolean enableAttend;
}
