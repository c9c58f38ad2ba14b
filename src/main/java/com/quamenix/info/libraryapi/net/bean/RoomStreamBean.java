/*
 * One room video stream with an id, play URL and label. roomId is a String here.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.io.Serializable;

public class RoomStreamBean implements Serializable {
    public int streamId;
    public String playUrl;
    public String labelName;
    public String roomId;
}
