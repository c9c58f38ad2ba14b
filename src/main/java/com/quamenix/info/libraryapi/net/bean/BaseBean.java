/*
 * Common base carrying message and success; because it is Serializable, every subclass is
 * Serializable too.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {

    public String message;
    public boolean success;


}
