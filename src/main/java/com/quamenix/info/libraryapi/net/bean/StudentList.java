/*
 * Despite the plural name, one instance holds a single student's id, name and sign-in status.
 */
package com.quamenix.info.libraryapi.net.bean;

public class StudentList extends BaseBean {
    /**
     * 学生ID
     */
    public long studentId;
    /**
     * 姓名
     */
    public String studentName;
    /**
     * 是否签到
     */
    public boolean signStatus;
}
