/*
 * A building's list of rooms plus building and school ids, serializable with its RoomBean entries.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.io.Serializable;
import java.util.List;

public class RoomsBean implements Serializable {
    public List<RoomBean> rooms;
    public int buildingId;
    public String buildingName;
    public int schoolId;
}
