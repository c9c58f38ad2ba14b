/*
 * Empties the disk caches of Fresco's image pipeline.
 */
package net.torromex.smartclass.teacher.utils;

import com.facebook.drawee.backends.pipeline.Fresco;

public class FrescoHelper {

    public static void clearDiskCache() {
        Fresco.getImagePipeline().clearDiskCaches();
    }
}
