/*
 * Serializable academy id and name, plus an isCurrent flag.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.io.Serializable;

public class AcdemyBean implements Serializable{

    public int acdemyId;
    public String acdemyName;
    public boolean isCurrent;
}
