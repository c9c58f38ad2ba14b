/*
 * One page of HomeworkBean entries, with the paging numbers kept as strings.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class HomeworkList extends BaseBean {
    public String pageNumber;
    public String pageSize;
    public String pageCount;
    public String totalCount;
    public List<HomeworkBean> list;
}
