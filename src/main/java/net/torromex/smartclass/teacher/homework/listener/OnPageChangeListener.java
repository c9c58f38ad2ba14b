package net.torromex.smartclass.teacher.homework.listener;

/**
 * OnPageChangeListener
 */

public interface OnPageChangeListener {

    /**
     * Called when the page being displayed changed.
     * @param page Page being displayed
     * @param pageCount Total pages in the document
     */
    void onPageChanged(int page, int pageCount);
}
