/*
 * Pairs a user id string with an int result, which is 0 until assigned.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ApplyMirrorReplyInfo {
    public String userId;
    public int result;
}
