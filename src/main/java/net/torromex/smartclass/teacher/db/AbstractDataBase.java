package net.torromex.smartclass.teacher.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite database opened by name and version. Subclasses create and migrate their tables in the
 * three hooks; callers run SQL through query and execSQL and close it when done.
 */
public abstract class AbstractDataBase extends SQLiteOpenHelper {

    public AbstractDataBase(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        onDataBaseCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onDataBaseUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onDataBaseDowngrade(db, oldVersion, newVersion);
    }

    public abstract void onDataBaseCreate(SQLiteDatabase db);

    public abstract void onDataBaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract void onDataBaseDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * The cursor stays valid until close() of this database.
     */
    public Cursor query(String sql) {
        return getReadableDatabase().rawQuery(sql, null);
    }

    public void execSQL(String sql) {
        getWritableDatabase().execSQL(sql);
    }
}
