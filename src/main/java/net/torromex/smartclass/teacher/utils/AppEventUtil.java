/*
 * Shared string constants for app event reporting: an application id plus an event key and a
 * display description for each of the heartbeat, open and crash events.
 */
package net.torromex.smartclass.teacher.utils;

public class AppEventUtil {
    public static final String APP_ID = "1003";//应用id
    public static final String APP_EVENT_HEARTBEAT = "app_event_heartbeat";//app心跳
    public static final String APP_EVENT_HEARTBEAT_DESC = "应用心跳";
    public static final String APP_EVENT_OPEN = "app_event_open";
    public static final String APP_EVENT_OPEN_DESC = "学生端开启";
    public static final String APP_EVENT_CRASH = "app_event_crash";
    public static final String APP_EVENT_CRASH_DESC = "应用崩溃";
}
