/*
 * One video entry with a ratio level, ids, status, a music id and several path fields;
 * StudyResourceEntity keeps these in its list.
 */
package com.quamenix.info.libraryapi.net.bean;

public class VideoResourceEntity extends BaseBean {

    public int ratioLevel;
    public int id;
    public int status;
    public String path;
    public int sourceId;
    public int musicId;
    public String videoPath;
    public String encodePath;

    @Override
    public String toString() {
        // Prints only id, ratioLevel, path and status, under the label ResourceEntity.
        return "ResourceEntity{" +
                "id='" + id + '\'' +
                ", ratioLevel='" + ratioLevel + '\'' +
                ", path='" + path + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
