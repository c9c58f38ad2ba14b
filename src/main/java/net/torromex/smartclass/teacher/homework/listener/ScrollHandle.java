/*
 * The contract for a scroll indicator bound to a PDFView: it is set up and torn down with the
 * view, fed position and page number, and shown or hidden.
 */
package net.torromex.smartclass.teacher.homework.listener;

import net.torromex.smartclass.teacher.homework.view.PDFView;

/**
 * ScrollHandle
 */

public interface ScrollHandle {

    void setupLayout(PDFView pdfView);

    void destroyLayout();

    void setScroll(float position);

    void setPageNum(int pageNum);

    boolean shown();

    void show();

    void hide();

    void hideDelayed();
}
