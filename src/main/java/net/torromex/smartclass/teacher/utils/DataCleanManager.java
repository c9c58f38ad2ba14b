/*
 * Adds up and deletes the files under the app's folders. getTotalCacheSize and clearAllCache cover
 * the internal cache folder and, only while external storage is mounted, the external one; each
 * other clean method empties a single folder. Every walk recurses through listFiles, and a path
 * that cannot be listed counts as a plain file or is skipped.
 */
package net.torromex.smartclass.teacher.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Measures and clears what the app keeps on the device.
 */
public class DataCleanManager {

    /**
     * The internal and external cache folders' size as text, e.g. "0K", "512.00KB", "3.25MB".
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // Without mounted storage the external folder is left out and the total is the internal
        // folder alone.
        if (isExternalMounted()) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    /**
     * Empties the internal and external cache folders.
     */
    public static void clearAllCache(Context context) {
        cleanInternalCache(context);
        cleanExternalCache(context);
    }

    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    public static void cleanExternalCache(Context context) {
        if (isExternalMounted()) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    public static void cleanSharedPreference(Context context) {
        // shared_prefs sits beside the files folder in the app's data folder, so it is found
        // through the files folder's parent.
        deleteContents(new File(context.getFilesDir().getParentFile(), "shared_prefs"));
    }

    public static void cleanFiles(Context context) {
        deleteContents(context.getFilesDir());
    }

    private static boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Children are emptied before they are deleted, as File.delete does not remove a folder that
     * still holds files; dir itself is kept, and a null or unlistable dir does nothing.
     */
    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] files = file.listFiles();
        // listFiles gives null for a plain file, whose own length is then its size.
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += getFolderSize(child);
        }
        return size;
    }

    private static String formatSize(long size) {
        // Example: 3,407,872 bytes is 3328 KB, then 3.25 MB, shown as "3.25MB"; anything under
        // 1024 bytes shows "0K". Locale.US keeps the dot as the decimal mark.
        double kb = size / 1024.0;
        if (kb < 1) {
            return "0K";
        }
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", mb / 1024);
    }
}
