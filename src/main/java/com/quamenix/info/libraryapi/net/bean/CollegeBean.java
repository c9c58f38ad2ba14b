/*
 * Serializable college id and name, plus an isCurrent flag.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.io.Serializable;

public class CollegeBean implements Serializable {

    public int collegeId;
    public String collegeName;
    public boolean isCurrent;
}
