/*
 * Keeps media rows in one in-memory SQLite table and answers the content resolver for the "media"
 * authority once install has registered it. A test calls install first, then add for each picture
 * or video, which writes the bytes to disk and records a row. The app's MediaStore queries then
 * read that table, with image URIs limited to rows whose media_type is 1, while delete works on
 * the whole table whatever the URI.
 */
package net.torromex.smartclass.teacher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The device's media store on the host: the pictures and videos a test puts on the device, in
 * one SQLite table that answers the app's queries of MediaStore.Files and MediaStore.Images.
 */
public final class MediaStoreStandIn extends ContentProvider {
    /**
     * create(null) opens a database held only in memory, so every store begins empty and keeps
     * nothing once the object is gone.
     */
    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    private MediaStoreStandIn() {
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, date_added INTEGER,"
                + " media_type INTEGER, mime_type TEXT, _size INTEGER, duration INTEGER)");
    }

    /** An empty media store, answering for the authority "media". */
    public static MediaStoreStandIn install() {
        MediaStoreStandIn store = new MediaStoreStandIn();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        return store;
    }

    /** Writes a file into the folder and lists it, newest last added. */
    public File add(File folder, String name, byte[] bytes, String mime) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", name);
        // Seconds now plus the rows already stored, so each add gets a larger value than the one
        // before even within one second: three adds in the same second get t, t+1 and t+2, and
        // sorting by date_added gives the order of adding.
        row.put("date_added", System.currentTimeMillis() / 1000 + db.compileStatement("SELECT count(*) FROM files").simpleQueryForLong());
        // 3 and 1 are MediaStore's video and image media types; any mime not starting with video/
        // is stored as an image.
        row.put("media_type", mime.startsWith("video/") ? 3 : 1);
        row.put("mime_type", mime);
        row.put("_size", bytes.length);
        row.put("duration", 0);
        db.insert("files", null, row);
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // The caller's selection is wrapped in parentheses so an OR inside it cannot escape the
        // image filter; URIs without /images/ see every row, videos included.
        if (uri.getPath().contains("/images/")) {
            selection = "media_type=1" + (selection == null ? "" : " AND (" + selection + ")");
        }
        return db.query("files", projection, selection, args, null, null, sort);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
