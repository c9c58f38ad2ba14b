/*
 * Serializable bean that carries one boolean, attendStatus, returned by a status query.
 */
package net.torromex.smartclass.teacher.net.bean;

/**
 * 查询课件状态 Bean
 */

public class AttendStatusInfo extends BaseJWSBean {
    public boolean attendStatus;
}
