/*
 * One page of MessageBean entries. Unlike the other list beans here, its paging fields are ints.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class MessageQueryBean extends BaseBean {
    public int pageNumber;
    public int pageSize;
    public int pageCount;
    public int totalCount;
    public List<MessageBean> list;

}
