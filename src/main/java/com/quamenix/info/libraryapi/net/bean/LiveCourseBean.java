/*
 * A live classroom snapshot: building and room, box id, live address and picture, attendance and
 * interaction figures, and the room's video streams. It implements Serializable directly, so every
 * type held in its fields, such as RoomStreamBean, must stay serializable too.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.io.Serializable;
import java.util.List;

public class LiveCourseBean implements Serializable {
    public int buildingId;
    public String boxId;
    public int roomId;
    public String liveAddr;
    public String picture;
    public int screenCount;
    public int totalStudentCount;
    public int attendanceStudentCount;
    public int interactionPercent;
    public int attendancePercent;
    public int answerPercent;
    public int barrageCount;
    public String roomName;
    public int snapshotId;
    public int absentStudentCount;
    public String buildingName;
    public List<RoomStreamBean> roomStreams;
}
