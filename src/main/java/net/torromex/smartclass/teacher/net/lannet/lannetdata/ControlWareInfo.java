/*
 * Pairs a snapshot content id with the animationStauts string, the same two fields as
 * PptAnimationInfo.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlWareInfo {
    public long snapshotContentId;
    public String animationStauts;
}
