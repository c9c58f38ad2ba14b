/*
 * A hasCourse flag plus the course's snapshot id, names, screen ids and emotion scene URL.
 */
package com.quamenix.info.libraryapi.net.bean;

public class ClassingInfo extends BaseBean {

    public boolean hasCourse;
    public long snapshotId;
    public String courseName;
    public String viceName;
    public String screenId;
    public String viceScreenGroupId;
    public String emotionSceneUrl;
}
