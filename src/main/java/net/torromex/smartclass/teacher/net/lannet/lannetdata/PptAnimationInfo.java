/*
 * Pairs a snapshot content id with the animationStauts string, matching ControlWareInfo field for
 * field.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class PptAnimationInfo {
    public long snapshotContentId;
    public String animationStauts;
}
