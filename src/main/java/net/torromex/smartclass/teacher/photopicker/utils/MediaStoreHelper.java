package net.torromex.smartclass.teacher.photopicker.utils;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.photopicker.entity.Photo;
import net.torromex.smartclass.teacher.photopicker.entity.PhotoDirectory;

/**
 * Loads the device's images from the media store, newest first, as one directory holding every
 * image (none when there is no image). GIFs are left out unless the args set SHOW_GIF. The loader
 * watches the store, so the callback runs again when images are added or removed.
 */
public class MediaStoreHelper {

    public static final String EXTRA_SHOW_GIF = "SHOW_GIF";

    public interface PhotosResultCallback {
        void onResultCallback(List<PhotoDirectory> dirs);
    }

    public static void getPhotoDirs(final FragmentActivity activity, Bundle args, final PhotosResultCallback resultCallback) {
        activity.getSupportLoaderManager().initLoader(0, args, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                boolean showGif = args != null && args.getBoolean(EXTRA_SHOW_GIF, false);
                String selection = MediaStore.Images.Media.MIME_TYPE + " like ?";
                String[] selectionArgs = {"image/%"};
                if (!showGif) {
                    selection += " and " + MediaStore.Images.Media.MIME_TYPE + " != ?";
                    selectionArgs = new String[]{"image/%", "image/gif"};
                }
                return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA},
                        selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                resultCallback.onResultCallback(toDirectories(data));
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                // the loader owns and closes the cursor
            }
        });
    }

    static List<PhotoDirectory> toDirectories(Cursor cursor) {
        List<PhotoDirectory> dirs = new ArrayList<>();
        if (cursor == null || !cursor.moveToFirst()) {
            return dirs;
        }
        PhotoDirectory all = new PhotoDirectory();
        do {
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            if (path != null) {
                all.getPhotos().add(new Photo(path));
            }
        } while (cursor.moveToNext());
        if (!all.getPhotos().isEmpty()) {
            dirs.add(all);
        }
        return dirs;
    }
}
