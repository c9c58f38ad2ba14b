/*
 * Wraps a single message count value.
 */
package com.quamenix.info.libraryapi.net.bean;

public class MessageCountBean extends BaseBean {
    public int count;
}
