/*
 * Single int change value, 0 until assigned.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlScreenPermissionInfo {
    public int change;
}
