/*
 * Carries two separate TermBean lists, list and termList.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class CourseTermList extends BaseBean {


    public List<TermBean> list;
    public List<TermBean> termList;
}
