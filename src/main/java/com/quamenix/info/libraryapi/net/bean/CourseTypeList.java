/*
 * Wraps a list of CourseTypeBean entries.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class CourseTypeList extends BaseBean {


    public List<CourseTypeBean> courseTypeList;
}
