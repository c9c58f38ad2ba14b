/*
 * Two server base URLs: a general one and a class PC one.
 */
package com.quamenix.info.libraryapi.net.bean;

public class CommonApiUrlBean extends BaseBean {

    public String serverUrl;
    public String classPcServerUrl;
}
