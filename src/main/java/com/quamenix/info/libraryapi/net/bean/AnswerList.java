/*
 * One page of AnswerBean replies; the paging counters arrive as strings, not numbers.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class AnswerList extends BaseBean {

    public String totalCount;
    public String pageSize;
    public String pageCount;
    public String pageNumber;

    public List<AnswerBean> list;
}
