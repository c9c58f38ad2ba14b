/*
 * A specialty's id, name and grade. By default these are 0 and empty strings, not null.
 */
package com.quamenix.info.libraryapi.net.bean;

public class SpecialtyBean extends BaseBean {
    public long specialtyId = 0;
    public String specialtyName = "";
    public String grade = "";
}
