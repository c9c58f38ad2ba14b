/*
 * One recorded class with emotion data: snapshot, course, teacher, room and building, video and
 * picture paths, plus score and emotionIndex kept as strings.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.io.Serializable;

public class EmotionCourseBean implements Serializable {

    public int snapshotId;
    public String beginTime;
    public String courseName;
    public String videoPath;
    public String headImageUrl;
    public String level2Name;
    public String picture;
    public String teacherName;
    public int buildingId;
    public String roomName;
    public String buildingName;
    public String score;
    public String emotionIndex;


}
