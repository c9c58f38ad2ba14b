/*
 * Wraps a list of TermBean entries in a single termList field.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class TermList extends BaseBean {
    public List<TermBean> termList;
}
