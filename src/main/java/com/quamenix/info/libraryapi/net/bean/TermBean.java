/*
 * A term name plus a flag for the current term; it implements Serializable directly.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.io.Serializable;

/**
 * @描述 学期Bean
 */
public class TermBean implements Serializable {
    public String term;
    public boolean isCurrent;
}
