/*
 * Pairs event data as stored by the server with the timestamp at which the event was produced.
 */
package net.torromex.smartclass.teacher.entity;

public class EventInfo {
    public String eventData;//服务端保存的event数据
    public long time;//产生事件的时间戳
}
