/*
 * Carries one room name on top of BaseBean's status fields.
 */
package com.quamenix.info.libraryapi.net.bean;

public class ClassRoomBean extends BaseBean {

    public String roomName;
}
