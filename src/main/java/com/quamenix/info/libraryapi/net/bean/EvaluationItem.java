/*
 * One named evaluation item for a snapshot, holding a list of EvaluationBean details.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.io.Serializable;
import java.util.List;

public class EvaluationItem implements Serializable{

    public int itemId;
    public String itemName;
    public int snapshotId;
    public int appId;
    public int array;
    public String createTime;
    public List<EvaluationBean> detailList;
}
