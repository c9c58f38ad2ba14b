/*
 * Holds a content string and an int colour type, which starts at 0.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class BarrageMessageInfo {
    public String content;
    public int colorType;
}
