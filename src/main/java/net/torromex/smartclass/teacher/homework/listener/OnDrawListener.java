package net.torromex.smartclass.teacher.homework.listener;

import android.graphics.Canvas;

/**
 * OnDrawListener
 */

public interface OnDrawListener {

    /**
     * Invoked when the PDF is being drawn.
     * @param canvas Canvas object the PDF is being drawn on
     * @param pageWidth Width of the current page in the PDF, already scaled
     * @param pageHeight Height of the current page in the PDF, already scaled
     * @param displayedPage Current page displayed
     */
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
