/*
 * Serializable holder of a screen mode number and three boolean flags.
 */
package net.torromex.smartclass.teacher.net.lannet;

import java.io.Serializable;

public class ViceInfo implements Serializable {
    public int vice_screen_mode;
    public boolean vice_screens;
    public boolean vice_main_screen;
    public boolean vice_main_broadcast;
}
