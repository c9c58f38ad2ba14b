/*
 * Adds a status, user id and name, title and background URL to CourseBean.
 */
package com.quamenix.info.libraryapi.net.bean;

/**
 * @描述 巡堂老师看板bean
 */
public class SupervisionBean extends CourseBean {

    public int status;
    public int userId;
    public String userName;
    public String title;
    public String backgroundUrl;
}
