package net.torromex.smartclass.teacher.homework.listener;

/**
 * OnLoadCompleteListener
 */

public interface OnLoadCompleteListener {

    /**
     * Called when document is loaded
     * @param nbPages Number of pages in the document
     */
    void loadComplete(int nbPages);
}
