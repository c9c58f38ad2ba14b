/*
 * Wraps a course's specialties as a list of SpecialtyBean.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class CourseSpecialtyList extends BaseBean {

    public List<SpecialtyBean> specialtyList;
}
