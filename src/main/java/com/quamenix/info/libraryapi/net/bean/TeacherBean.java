/*
 * Pairs a teacher's numeric id with the teacher's name.
 */
package com.quamenix.info.libraryapi.net.bean;

/**
 * @描述 获取老师
 */
public class TeacherBean extends BaseBean {

    public long teacherId;
    public String teacherName;

}
