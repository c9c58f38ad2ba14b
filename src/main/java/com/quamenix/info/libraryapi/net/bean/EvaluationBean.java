package com.quamenix.info.libraryapi.net.bean;

import java.io.Serializable;

public class EvaluationBean implements Serializable {

    public int appId;
    public int detailId;
    public int itemId;
    public int snapshotId;
    public String detailContent;
    public int array;
    public String createTime;

    /**
     * submitScore starts at -1, which keeps an unsubmitted item distinct from a submitted score of
     * 0.
     */
    public int score;

    //not Json Fields
    //add the submit score ,if user do the submit action
    public int submitScore = -1;
}
