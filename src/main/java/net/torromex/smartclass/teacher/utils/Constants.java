/*
 * Tuning values for thumbnails, tiling, zoom limits and caches, grouped in nested interfaces.
 */
package net.torromex.smartclass.teacher.utils;

public interface Constants {
    boolean DEBUG_MODE = false;

    float THUMBNAIL_RATIO = 0.5f;
    float PART_SIZE = 256f;
    int GRID_SIZE = 10;
    int PRELOAD_COUNT = 4;

    /**
     * Zoom 设置
     */
    interface Pinch {
        float MAXIMUM_ZOOM = 10.0f;
        float MINIMUM_ZOOM = 1.0f;
    }

    /**
     * 缓存设置
     */
    interface Cache {
        /**
         * Math.pow(10, 2) gives 100.0, which is cast to the int 100.
         */
        int CACHE_SIZE = (int) Math.pow(10, 2);
        int THUMBNAILS_CACHE_SIZE = 6;
    }
}
