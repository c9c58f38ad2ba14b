/*
 * Holds a url and a long snapshot content id, null and 0 until assigned.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlAnnotateInfo {
    public String url;
    public long snapshotContentId;
}
