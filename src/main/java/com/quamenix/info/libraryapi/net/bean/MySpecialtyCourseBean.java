/*
 * Groups one term's courses under the term's name and order number.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class MySpecialtyCourseBean extends BaseBean {
    /***
     * 学期名称
     */
    public String term;
    /**
     * 学期顺序
     */
    public int childId;

    public List<MyCourseBean> courseList;

}
