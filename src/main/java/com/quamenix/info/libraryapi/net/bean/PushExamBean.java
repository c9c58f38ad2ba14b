/*
 * A pushed item reference made of an id and a type code.
 */
package com.quamenix.info.libraryapi.net.bean;

public class PushExamBean extends BaseBean {
    public int id;
    public int type;//1:测验 2:考试
}
