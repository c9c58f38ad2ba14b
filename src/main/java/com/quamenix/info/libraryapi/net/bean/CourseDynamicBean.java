/*
 * One course activity item combining time span, titles, status, type, per-option results, scoring
 * totals and image content.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class CourseDynamicBean extends BaseBean {


    //终止时间（单位：毫秒）
    public Long end;
    public String endTime;

    public String title;
    public String subTitle;

    public int status;
    //开始时间（单位：毫秒）
    public Long begin;
    public String beginTime;

    public int type;


    public String time;
    public List<option> optionList;

    //权重
    public float percent;
    //选项总个数
    public int totalCount;
    //正确选项个数
    public int correctCount;

    public String imgUrl;
    public String content;

    public List<String> imageList;

    /**
     * An inner, not static, class, so creating one needs an enclosing CourseDynamicBean instance.
     */
    public class option implements java.io.Serializable {
        public String optionName;
        public String optionValue;
        public int count;
        public float percent;
        //选项编号
        public int optionId;
    }

}
