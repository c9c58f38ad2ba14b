/*
 * Single boolean show flag, false until set.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlShootScreenInfo {
    public boolean show;
}
