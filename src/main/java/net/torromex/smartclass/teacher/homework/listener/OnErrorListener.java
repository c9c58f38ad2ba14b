package net.torromex.smartclass.teacher.homework.listener;

/**
 * OnErrorListener
 */

public interface OnErrorListener {

    /**
     * Called if error occurred while opening PDF
     * @param t Throwable with error
     */
    void onError(Throwable t);
}
