/*
 * A serializable holder for the sync on/off command, carried as an int.
 */
package net.torromex.smartclass.teacher.classcontrol.main;

import java.io.Serializable;

/**
 * desc: 同步开关指令
 */

public class SwitchSynchInfo implements Serializable {
    public int open;
}
