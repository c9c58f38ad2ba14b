/*
 * Carries a single file name beside BaseBean's message and success.
 */
package com.quamenix.info.libraryapi.net.bean;

public class CommonFileInfo extends BaseBean{

    public String fileName;
}
