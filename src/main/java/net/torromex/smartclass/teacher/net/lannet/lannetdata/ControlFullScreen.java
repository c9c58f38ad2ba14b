/*
 * Single boolean full-screen status, false until assigned.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlFullScreen {
    public boolean fullStatus;
}
