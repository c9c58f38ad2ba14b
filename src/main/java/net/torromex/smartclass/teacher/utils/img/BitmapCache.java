package net.torromex.smartclass.teacher.utils.img;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Decoded images in memory, by key, up to an eighth of the heap; the least recently used go first.
 */
public class BitmapCache {
    private static BitmapCache instance;
    private final LruCache<String, Bitmap> mCache;

    private BitmapCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public Bitmap getBitmap(String key) {
        return mCache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        mCache.put(key, bitmap);
    }
}
