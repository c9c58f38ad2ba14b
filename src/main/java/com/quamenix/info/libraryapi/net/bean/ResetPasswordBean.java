/*
 * Wraps one string result in the data field.
 */
package com.quamenix.info.libraryapi.net.bean;

public class ResetPasswordBean extends BaseBean {
    public String data;
}
