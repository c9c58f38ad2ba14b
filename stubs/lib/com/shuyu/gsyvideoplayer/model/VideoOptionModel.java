// Stand-in for com.shuyu.gsyvideoplayer.model.VideoOptionModel of the GSYVideoPlayer fork (not served by any registry).
package com.shuyu.gsyvideoplayer.model;

/**
 * One option for the player core: a category, a name and a text or number value.
 */
public class VideoOptionModel {
    private final int category;
    private final String name;
    private final Object value;

    public VideoOptionModel(int category, String name, String value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }

    public VideoOptionModel(int category, String name, int value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return category + ":" + name + "=" + value;
    }
}
