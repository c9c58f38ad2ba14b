/*
 * Id and name of a type; the no-argument constructor leaves them at 0 and an empty string.
 */
package com.quamenix.info.libraryapi.net.bean;

public class TypeBean extends BaseBean {
    public long typeId = 0L;
    public String typeName = "";

    public TypeBean() {

    }

    public TypeBean(long id, String name) {
        this.typeId = id;
        this.typeName = name;
    }
}
