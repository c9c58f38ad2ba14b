/*
 * A classroom entry with ids, name, box id and an isCurrent flag, usable as a Serializable
 * payload.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.io.Serializable;

public class RoomBean implements Serializable {
    public int roomId;
    public String roomName;
    public int buildingId;
    public int schoolId;
    public String boxId;
    public boolean isCurrent;
}
