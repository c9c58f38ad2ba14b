package net.torromex.smartclass.teacher.vicescreen.entity;

/**
 * A picture or video of the media store, to upload to the sub-screen. mediaType is the store's
 * media type (1 picture, 3 video), duration the video length as "mm:ss", size in bytes and id
 * the store's row id (-1 for a photo not in the store yet).
 */
public class Media {

    public String path;
    public String name;
    public long time;
    public int mediaType;
    public long size;
    public String duration;
    public int id;
    public String parentDir;

    public Media(String path, String name, long time, int mediaType, long size, String duration, int id, String parentDir) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.mediaType = mediaType;
        this.size = size;
        this.duration = duration;
        this.id = id;
        this.parentDir = parentDir;
    }
}
