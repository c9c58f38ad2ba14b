/*
 * Holds a snapshot content id, a long user id and a name.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlUnderstandInfo {
    public long snapshotContentId;
    public long userId;
    public String name;
}
