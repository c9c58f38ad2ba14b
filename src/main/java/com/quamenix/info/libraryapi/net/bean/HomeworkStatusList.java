/*
 * One page of HomeworkStatusBean entries, with the paging numbers kept as strings.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class HomeworkStatusList extends BaseBean {
   public String pageNumber;
   public String pageSize;
   public String pageCount;
   public String totalCount;
   public List<HomeworkStatusBean> list;

}
