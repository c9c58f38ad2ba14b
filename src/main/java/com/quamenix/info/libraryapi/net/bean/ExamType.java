/*
 * Pairs a type name with an int value, and unlike most beans here does not extend BaseBean.
 */
package com.quamenix.info.libraryapi.net.bean;

public class ExamType {
    public String typeName;
    public int value;
}
