/*
 * Configuration record for one box: its ids, server and socket addresses, module IPs, room and
 * feature flags.
 */
package com.quamenix.info.libraryapi.net.bean;

public class BoxInfoBean extends BaseBean {

    public String boxId;
    public String sn;
    public String serverAddress;
    public String socketIOAddress;
    public String broadcastModelIP;
    public String controlModelIP;
    public String cacheModelIP;
    /**
     * Unset boolean fields keep Java's default of false.
     */
    public boolean free;
    public String room;
    public boolean broadcast;
    public boolean local;
    public String broadcastFactory;
    public boolean smartiot;
    public boolean appAssistant;
    public boolean broadcastOnUpload;
}
