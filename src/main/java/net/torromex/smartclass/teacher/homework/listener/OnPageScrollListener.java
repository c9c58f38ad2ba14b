package net.torromex.smartclass.teacher.homework.listener;

/**
 * positionOffsetPixels carries the same offset as positionOffset, but in pixels rather than as a
 * fraction.
 */
public interface OnPageScrollListener {

    /**
     * Called when a pdf is swiped
     *
     * @param page the new "center" page, the page that when scrolling stops will be the visible page,
     *             when scrolling is in progress it's the page that occupies the most space in view
     * @param positionOffset : represents the the percent the current page is offset to the left.
     */
    void onPageScrolled(int page, float positionOffset, float positionOffsetPixels);
}
