package net.torromex.smartclass.teacher.photopicker.entity;

/**
 * One image of the media store.
 */
public class Photo {

    private String path;

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
