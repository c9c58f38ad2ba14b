package com.welsania.libraryui.filter.interfaces;

/**
 * A choice was made in the drop-down of tab position: its text and the value it stands for.
 */
public interface OnFilterDoneListener {

    void onFilterDone(int position, String positionTitle, String urlValue);
}
