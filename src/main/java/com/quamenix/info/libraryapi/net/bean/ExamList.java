/*
 * One page of ExamBean entries, with the paging numbers kept as strings rather than integers.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class ExamList extends BaseBean {
    public String pageNumber;
    public String pageSize;
    public String pageCount;
    public String totalCount;
    public List<ExamBean> list;
}
