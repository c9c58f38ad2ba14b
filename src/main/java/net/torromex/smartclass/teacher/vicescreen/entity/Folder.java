package net.torromex.smartclass.teacher.vicescreen.entity;

import java.util.ArrayList;

/**
 * A folder of media, newest first.
 */
public class Folder {

    public String name;
    private final ArrayList<Media> medias = new ArrayList<>();

    public Folder(String name) {
        this.name = name;
    }

    public void addMedia(Media media) {
        medias.add(media);
    }

    /**
     * A copy: the picker screen puts its camera tile at the head of the list it shows, which must
     * not pile up in the folder each time the folder is chosen.
     */
    public ArrayList<Media> getMedias() {
        return new ArrayList<>(medias);
    }
}
