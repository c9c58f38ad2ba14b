/*
 * Four vice settings, three booleans and an int mode, which are false and 0 until set.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ViceInfo {

    public boolean vice_main_screen;
    public int vice_screen_mode;
    public boolean vice_main_broadcast;
    public boolean vice_screens;
}
