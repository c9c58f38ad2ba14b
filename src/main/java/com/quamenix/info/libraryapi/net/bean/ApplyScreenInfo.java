/*
 * Wraps a single string payload alongside BaseBean's message and success.
 */
package com.quamenix.info.libraryapi.net.bean;

public class ApplyScreenInfo extends BaseBean {

    public String data;
}
