/*
 * A name and type pair that can be built only through its constructor, which takes the type before
 * the name.
 */
package com.quamenix.info.libraryapi.net.bean;

public class HomeworkSourceBean {
    public HomeworkSourceBean(int type, String name) {
        this.name = name;
        this.type = type;
    }

    public String name;
    public int type;//学习资源类型，1:文档，2:视频，3:直播
}
