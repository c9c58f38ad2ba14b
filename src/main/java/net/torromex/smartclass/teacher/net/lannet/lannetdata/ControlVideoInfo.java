/*
 * Holds a snapshot content id, an int play state and a float second value.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlVideoInfo {
    public long snapshotContentId;
    public int playstate;
    public float second;

}
