/*
 * Despite the plural name, one instance holds a single student's id, student number and name.
 */
package com.quamenix.info.libraryapi.net.bean;

public class IncomprehensionStudentList extends BaseBean {
    /**
     * 学生ID
     */
    public long studentId;
    /**
     * 学号
     */
    public String studentNumber;
    /**
     * 姓名
     */
    public String studentName;
}
