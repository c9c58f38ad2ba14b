/*
 * One page of CourseBean entries; the page counters are strings rather than ints.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class CourseList extends BaseBean {

    public String pageNumber;
    public String pageSize;
    public String pageCount;
    public String totalCount;

    public List<CourseBean> list;
}
