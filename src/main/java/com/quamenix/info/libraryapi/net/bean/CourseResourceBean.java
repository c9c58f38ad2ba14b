package com.quamenix.info.libraryapi.net.bean;

public class CourseResourceBean extends BaseBean {

    public int appId;
    public int array;
    public String createTime;
    //0-既可以在课程目录中展示因可以在课程菜单中展示 orderType
    public int orderId = 0;
    /**
     * 默认等于0 则在课程目录界面显示
     * orderType 资源类型  6 -习题（问卷）  7-教学资源
     */
    public int orderType;

    public long level2Id = 0;
    //指代 xxxId 如fileId，sourceId
    public long courseId = 0;

    public boolean isLock = false;

    /**
     * content stays null until assigned, and its sourceType says which of its fields apply.
     */
    public CourseResourceContentBean content;

}
