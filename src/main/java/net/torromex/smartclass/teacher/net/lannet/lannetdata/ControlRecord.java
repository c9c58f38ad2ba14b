/*
 * Three strings for start, end and duration text, all null until set.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlRecord {
    public String startTime;
    public String endTime;
    public String durationText;
}
