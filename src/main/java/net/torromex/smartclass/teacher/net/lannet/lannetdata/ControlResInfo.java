/*
 * Single string id, null until set.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlResInfo {
    public String id;
}
