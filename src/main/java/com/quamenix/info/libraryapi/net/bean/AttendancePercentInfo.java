/*
 * Single float attendance percentage; unlike most beans here, it does not extend BaseBean.
 */
package com.quamenix.info.libraryapi.net.bean;

public class AttendancePercentInfo {

    public float attendancePercent;
}
