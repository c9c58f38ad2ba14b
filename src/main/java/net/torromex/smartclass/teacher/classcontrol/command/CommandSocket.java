/*
 * Holds the socket event name sent to start a class.
 */
package net.torromex.smartclass.teacher.classcontrol.command;

public class CommandSocket {

    public static String CLASSROOM_EVENT_START_CLASS = "start_class";//开始课程
}
