/*
 * Paged CourseReviewBean list; unlike the other list beans here, its paging counters are ints.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class CourseReviewListBean extends BaseBean {


    public int totalCount;
    public int pageSize;
    public int pageCount;
    public int pageNumber;
    public List<CourseReviewBean> list;
}
