package net.torromex.smartclass.teacher.photopicker.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of images, newest first; its cover is the newest image.
 */
public class PhotoDirectory {

    private List<Photo> photos = new ArrayList<>();

    public List<Photo> getPhotos() {
        return photos;
    }

    public String getCoverPath() {
        return photos.isEmpty() ? null : photos.get(0).getPath();
    }
}
