/*
 * Holds a time that starts at -1 rather than 0, alongside a long snapshot content id.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlTaskInfo {
    public float time = -1;
    public long snapshotContentId;
}
