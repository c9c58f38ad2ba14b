/*
 * A score setting with range, step and value. It defaults to 0 to 10 in steps of 1, starting at
 * 10.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.io.Serializable;

public class ScoreBean implements Serializable {
    public int max = 10;
    public int min = 0;
    public int step = 1;
    public int value = 10;
    public String content;
}
