/*
 * Pairs a long snapshot id with an upload URL string.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlSnapshotInfo {
    public long snapshotId;
    public String uploadUrl;
}
