/*
 * These loader callbacks query the external files table for images and videos, sorted by
 * DATE_ADDED descending. onLoadFinished turns the cursor into folders via toFolders and passes
 * them on. toFolders walks the rows once, putting each Media into the all folder and into the
 * folder for its parent directory. A directory's folder is created the first time one of its files
 * is seen. The LinkedHashMap keeps the folders in order of their first, and so newest, media.
 */
package net.torromex.smartclass.teacher.vicescreen.datahelper;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.torromex.smartclass.teacher.vicescreen.entity.Folder;
import net.torromex.smartclass.teacher.vicescreen.entity.Media;

/**
 * Loads the pictures and videos of the media store, newest first, and hands them to the
 * DataCallback as folders: first one with everything, then one per directory.
 */
public class MediaLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * toFolders reads these columns by index, 0 to 6, so reordering them here changes which field
     * each value lands in.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Files.FileColumns._ID};

    private final Context mContext;
    private final DataCallback mLoader;

    public MediaLoader(Context context, DataCallback loader) {
        mContext = context;
        mLoader = loader;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The two ? are filled with the image and video type codes, which leaves every other file
        // type of the store out.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String[] selectionArgs = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        return new CursorLoader(mContext, MediaStore.Files.getContentUri("external"), PROJECTION, selection, selectionArgs,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // CursorLoader delivers a new cursor when the store changes, so the callback can receive a
        // fresh folder list more than once.
        mLoader.onData(toFolders(data));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // the loader owns and closes the cursor
    }

    static ArrayList<Folder> toFolders(Cursor cursor) {
        Folder all = new Folder("全部");
        Map<String, Folder> folders = new LinkedHashMap<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(0);
                // Rows without a path are skipped; in a do-while, continue still goes through
                // moveToNext.
                if (path == null) {
                    continue;
                }
                String parentDir = new File(path).getParent();
                Media media = new Media(path, cursor.getString(1), cursor.getLong(2), cursor.getInt(3),
                        cursor.getLong(4), formatDuration(cursor.getLong(5)), cursor.getInt(6), parentDir);
                all.addMedia(media);
                Folder folder = folders.get(parentDir);
                if (folder == null) {
                    // The folder is named by the directory's last part, e.g. /storage/DCIM/Camera
                    // gives "Camera". Two directories with the same last part stay separate
                    // because the map is keyed by the full path.
                    folder = new Folder(new File(parentDir).getName());
                    folders.put(parentDir, folder);
                }
                folder.addMedia(media);
            } while (cursor.moveToNext());
        }
        ArrayList<Folder> result = new ArrayList<>();
        // The all folder is always index 0, and an empty or null cursor yields just that one
        // folder with no media.
        result.add(all);
        result.addAll(folders.values());
        return result;
    }

    /** 83000 ms gives "01:23". */
    static String formatDuration(long ms) {
        // Leftover milliseconds are dropped, so 83999 also gives "01:23". Minutes are not capped:
        // 3725000 gives "62:05".
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
