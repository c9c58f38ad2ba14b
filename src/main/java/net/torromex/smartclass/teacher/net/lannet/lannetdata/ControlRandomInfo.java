/*
 * Pairs a long snapshot content id with an int random value, both 0 by default.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlRandomInfo {
    public long snapshotContentId;
    public int random;
}
