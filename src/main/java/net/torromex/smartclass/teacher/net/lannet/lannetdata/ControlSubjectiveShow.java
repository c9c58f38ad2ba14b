/*
 * Holds an open flag, a long snapshot content id and an int index.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlSubjectiveShow {
    public boolean open;
    public long snapshotContentId;
    public int index;

}
