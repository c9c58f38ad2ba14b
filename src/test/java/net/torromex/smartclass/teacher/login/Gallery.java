package net.torromex.smartclass.teacher.login;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;

/** The device's photo gallery (the media store), holding the photos a test put there and those the app saves. */
public class Gallery extends ContentProvider {
    public static final List<String> photos = new ArrayList<>();

    /**
     * The gallery now holds these photos (file paths). The app decodes a photo file with
     * BitmapFactory, which on the host needs java.io opened to Robolectric
     * (--add-opens java.base/java.io=ALL-UNNAMED, set in the pom).
     */
    public static void holds(String... paths) {
        photos.clear();
        photos.addAll(Arrays.asList(paths));
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (String path : photos) {
            cursor.addRow(new Object[]{path});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        photos.add(values.getAsString(MediaStore.Images.Media.DATA));
        return Uri.withAppendedPath(uri, String.valueOf(photos.size()));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
