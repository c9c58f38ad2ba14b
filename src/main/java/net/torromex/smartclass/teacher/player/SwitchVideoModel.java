package net.torromex.smartclass.teacher.player;

/**
 * One quality of a video: its name and its address.
 */
public class SwitchVideoModel {
    public String name;
    public String url;
}
