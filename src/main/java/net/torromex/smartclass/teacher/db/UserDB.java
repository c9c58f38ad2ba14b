/*
 * Defines the local database file user.db at schema version 2 and its three tables: course, answer
 * and exam_answer. Creation and upgrade run the same CREATE TABLE IF NOT EXISTS statements. An
 * upgrade therefore adds any missing table but leaves existing tables and their columns unchanged.
 */
package net.torromex.smartclass.teacher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class UserDB extends AbstractDataBase {
	public final static String DB_NAME = "user.db";
	private final static int VERSION = 2;

	public final static String COURSE_TABLE_NAME = "course";
	public final static String ANSWER_TABLE_NAME = "answer";
	public final static String EXAM_ANSWER_TABLE_NAME = "exam_answer";

	public UserDB(Context context) {
		super(context, DB_NAME, VERSION);
	}

	@Override
	public void onDataBaseCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE_COURSE);
		db.execSQL(SQL_CREATE_TABLE_ANSWER);
		db.execSQL(SQL_CREATE_TABLE_EAXM_ANSWER);
	}

	@Override
	public void onDataBaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Reusing creation works only because each statement is IF NOT EXISTS. A column added to a
		// table definition here would not reach a database that already has that table.
		onDataBaseCreate(db);
	}

	/**
	 * Downgrades leave the schema untouched.
	 */
	@Override
	public void onDataBaseDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The trailing numbers are 1-based column positions. CourseTableHelper reads select * rows by
	 * 0-based index, so position n is cursor index n-1.
	 */
	private static final String SQL_CREATE_TABLE_COURSE =
			"CREATE TABLE IF NOT EXISTS "+COURSE_TABLE_NAME+"  (" +
					"      id INTEGER PRIMARY KEY AUTOINCREMENT," +// 1
					"      schoolId TEXT," +//2
					"      snapshotId INTEGER DEFAULT 0," +//3
					"      snapshotContentId INTEGER DEFAULT 0," +//4
					"      userId TEXT," +//5
					"      name TEXT"+	//6
					"  )";

	/**
	 * This column order fixes the indexes used by getAnswerList. For example, content at position
	 * 9 is read as cursor index 8.
	 */
	private static final String SQL_CREATE_TABLE_ANSWER =
			"CREATE TABLE IF NOT EXISTS "+ANSWER_TABLE_NAME+"  (" +
					"      id INTEGER PRIMARY KEY AUTOINCREMENT," +// 1
					"      schoolId TEXT," +//2
					"      snapshotId INTEGER DEFAULT 0," +//3
					"      name TEXT," +//4
					"      userId INTEGER DEFAULT 0," +//5
					"      snapshotContentId INTEGER DEFAULT 0," +//6
					"      optionIds TEXT," +//7
					"      headImageUrl TEXT," +//8
					"      content TEXT"+//9
					"  )";

	/**
	 * Has the same layout as answer, with questionId and sourceType in place of snapshotContentId
	 * and optionIds. getExamAnswerList relies on this order.
	 */
	private static final String SQL_CREATE_TABLE_EAXM_ANSWER =
			"CREATE TABLE IF NOT EXISTS "+EXAM_ANSWER_TABLE_NAME+"  (" +
					"      id INTEGER PRIMARY KEY AUTOINCREMENT," +// 1
					"      schoolId TEXT," +//2
					"      snapshotId INTEGER DEFAULT 0," +//3
					"      name TEXT," +//4
					"      userId INTEGER DEFAULT 0," +//5
					"      questionId INTEGER DEFAULT 0," +//6
					"      sourceType INTEGER DEFAULT 0," +//7
					"      headImageUrl TEXT," +//8
					"      content TEXT"+//9
					"  )";
}
