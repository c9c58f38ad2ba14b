/*
 * List of CourseReviewBean entries, with no paging fields.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class CourseNotBeginListBean extends BaseBean{


    public List<CourseReviewBean> list;
}
