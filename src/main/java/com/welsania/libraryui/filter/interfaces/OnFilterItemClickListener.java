/*
 * Receives the item of a clicked filter row from SingleListView.
 */
package com.welsania.libraryui.filter.interfaces;

public interface OnFilterItemClickListener<T> {

    void onItemClick(T item);
}
