/*
 * Checks UserDB against user.db, created as a raw SQLite file in the test application's database
 * folder. The first test inserts a row by column names and reads it back by index, fixing the
 * column order of the answer table. The second test writes a version-1 file holding only a course
 * table and opens it through UserDB. It then sets the file's version to 5 and opens it again. The
 * course row must survive both opens.
 */
package net.torromex.smartclass.teacher.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The answer store of a class (user.db): created on first use, kept across version changes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserDBTest {

    /**
     * Config names the plain Application class, so this context does not start the app's own
     * application class.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Closes the cursor itself, so callers get only the row count.
     */
    private static int count(UserDB db, String sql) {
        Cursor cursor = db.query(sql);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void firstOpenCreatesTablesInTheColumnOrderReadByIndex() {
        UserDB db = new UserDB(context);
        db.execSQL("INSERT INTO answer(schoolId,snapshotId,name,userId,snapshotContentId,optionIds,headImageUrl,content)"
                + "values('1','2','Li','7','9','A','h','c')");
        Cursor cursor = db.query("select * from answer where snapshotContentId='9'");
        cursor.moveToNext();
        // Indices 3, 4 and 8 must hold name, userId and content. userId was inserted as the text
        // '7' and reads back as the number 7 through getLong.
        assertEquals("Li", cursor.getString(3));
        assertEquals(7, cursor.getLong(4));
        assertEquals("c", cursor.getString(8));
        cursor.close();
        // Zero rows still proves the table exists, since querying a missing table would throw.
        assertEquals(0, count(db, "select * from course"));
        assertEquals(0, count(db, "select * from exam_answer"));
        db.close();
    }

    @Test
    public void upgradeAddsMissingTablesAndDowngradeKeepsData() {
        // The file is built by hand before any UserDB opens it, so UserDB meets an existing
        // database at version 1 instead of creating one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(UserDB.DB_NAME), null);
        old.execSQL("CREATE TABLE course (id INTEGER PRIMARY KEY AUTOINCREMENT, schoolId TEXT, snapshotId INTEGER DEFAULT 0,"
                + " snapshotContentId INTEGER DEFAULT 0, userId TEXT, name TEXT)");
        old.execSQL("INSERT INTO course(schoolId,name) values('1','Wang')");
        old.setVersion(1);
        old.close();

        UserDB db = new UserDB(context);
        assertEquals(1, count(db, "select * from course where name='Wang'"));
        assertEquals(0, count(db, "select * from exam_answer"));
        db.close();

        old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(UserDB.DB_NAME), null);
        // The version is set straight on the file, so the next UserDB open meets a version it did
        // not write; the Wang row must still be there.
        old.setVersion(5);
        old.close();
        db = new UserDB(context);
        assertEquals(1, count(db, "select * from course where name='Wang'"));
        db.close();
    }
}
