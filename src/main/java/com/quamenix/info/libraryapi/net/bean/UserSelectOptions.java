/*
 * Holds a titleId and an optionName, both as strings.
 */
package com.quamenix.info.libraryapi.net.bean;

public class UserSelectOptions extends BaseBean {

    public String titleId;
    public String optionName;
}
