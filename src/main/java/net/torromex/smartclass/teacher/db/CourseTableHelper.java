/*
 * Stores and reads the teacher side's classroom records in the local user database: which users
 * marked a snapshot item as not understood, their answers to in-class items, and their exercise
 * answers. Each method opens its own UserDB, runs SQL built with String.format, and closes the
 * cursor and the database in finally, so calls need no setup or order among themselves. The answer
 * methods take the group and snapshot from the static fields LanServer.mGroup and
 * LanServer.mSnapshotId, so those must hold the current session before saving or reading. Rows
 * saved under one session are not returned under another.
 */
package net.torromex.smartclass.teacher.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlSubmitAnswer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ExamSubmitAnswer;

/** 课堂表 */
public class CourseTableHelper {

	// 转义字符串中的单引号, 供拼接 SQL 使用
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a '...' SQL literal, for example
		// O'Neil becomes O''Neil. Null passes through, and String.format then writes the text
		// null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Records a not-understood mark at most once per school, snapshot, item and user. The select
	 * on those four columns runs first, and the insert happens only when it finds no row, so
	 * repeated calls leave a single row.
	 */
	public static void saveUnUnderstand(Context context, String schoolId, long snapshotId,
										long snapshotContentId, long userId, String name) {
		UserDB db = null;
		Cursor cursor = null;
		// Numeric ids are written as quoted text through %s, so snapshotId 42 becomes '42'.
		String sql = String.format("select id from course where schoolId='%s' and snapshotId='%s' and snapshotContentId='%s' and userId='%s' ",
				escapeSql(schoolId), snapshotId,snapshotContentId,userId);
		try {
			db = new UserDB(context);
			cursor = db.query(sql);
			if (cursor != null && cursor.getCount() > 0) {
				// 已有记录, 不再重复插入
			} else {
				String sqlInsert = String.format("INSERT INTO course(schoolId,snapshotId,snapshotContentId,userId,name)values('%s','%s','%s','%s','%s')",
						escapeSql(schoolId), snapshotId,snapshotContentId,userId,escapeSql(name));
				db.execSQL(sqlInsert);
			}
		} catch (Exception e) {
			// Failures are only printed, and the caller gets no signal whether the row was stored.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Returns the names in cursor order. The list is empty, never null, when no row matches or the
	 * query throws.
	 */
	public static List<String> getUnUnderstandList(Context context,long schoolId, long snapshotId, long snapshotContentId) {
		List<String> unUnderstandList = new ArrayList<>();
		UserDB db = null;
		Cursor cursor = null;
		String sql = String.format("select name from course where schoolId='%s' and snapshotId='%s' and snapshotContentId='%s' ",
				schoolId, snapshotId,snapshotContentId);
		try {
			db = new UserDB(context);
			cursor = db.query(sql);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// Index 0 is name, the only selected column.
					String name = cursor.getString(0);
					unUnderstandList.add(name);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return unUnderstandList;
	}

	//保存答案
	public static int saveAnswer(Context context,ControlSubmitAnswer controlSubmitAnswer) {
		// Result code: it stays -1 if any step throws, becomes 0 after updating an existing row,
		// and 1 after an insert.
		int flag = -1;
		UserDB db = null;
		Cursor cursor = null;
		// An answer is keyed by group, snapshot, item and user. A repeat submission overwrites
		// content, optionIds and headImageUrl instead of adding a row, while name is written only
		// on the first insert.
		String sql = String.format("select * from answer where schoolId='%s' and snapshotId='%s' and snapshotContentId='%s' and userId='%s' ",
				LanServer.mGroup,LanServer.mSnapshotId, controlSubmitAnswer.snapshotContentId, controlSubmitAnswer.userId);
		try {
			db = new UserDB(context);
			cursor = db.query(sql);
			if (cursor != null && cursor.getCount() > 0) {
				String sqlUpdate = String.format("update answer set content='%s' , optionIds='%s' , headImageUrl='%s' where schoolId='%s' and snapshotId='%s' and snapshotContentId='%s' and userId='%s' ",
						escapeSql(controlSubmitAnswer.content),escapeSql(controlSubmitAnswer.optionIds),escapeSql(controlSubmitAnswer.headImageUrl),LanServer.mGroup,LanServer.mSnapshotId, controlSubmitAnswer.snapshotContentId, controlSubmitAnswer.userId);
				db.execSQL(sqlUpdate);
				flag = 0;//更新成功
			} else {
				String sqlInsert = String.format("INSERT INTO answer(schoolId,snapshotId,name,userId,snapshotContentId,optionIds,headImageUrl,content)values('%s','%s','%s','%s','%s','%s','%s','%s')",
						LanServer.mGroup,LanServer.mSnapshotId,escapeSql(controlSubmitAnswer.name), controlSubmitAnswer.userId,controlSubmitAnswer.snapshotContentId, escapeSql(controlSubmitAnswer.optionIds),escapeSql(controlSubmitAnswer.headImageUrl),escapeSql(controlSubmitAnswer.content));
				db.execSQL(sqlInsert);
				flag = 1;//插入成功
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return flag;
	}

	/**
	 * Reads every answer to one item in the current LanServer group and snapshot. It returns an
	 * empty list when nothing matches or the query fails.
	 */
	public static List<ControlSubmitAnswer> getAnswerList(Context context,long snapshotContentId) {
		List<ControlSubmitAnswer> answerList = new ArrayList<>();
		UserDB db = null;
		Cursor cursor = null;
		String sql = String.format("select * from answer where schoolId='%s' and snapshotId='%s' and snapshotContentId='%s' ",
				LanServer.mGroup,LanServer.mSnapshotId, snapshotContentId);
		try {
			db = new UserDB(context);
			cursor = db.query(sql);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ControlSubmitAnswer controlSubmitAnswer = new ControlSubmitAnswer();
					// Select * returns the columns in table order with id at index 0. So indexes 3
					// to 8 are name, userId, snapshotContentId, optionIds, headImageUrl and
					// content. Reordering the answer table in UserDB would shift them. schoolId
					// and snapshotId are not copied onto the object.
					controlSubmitAnswer.name = cursor.getString(3);
					controlSubmitAnswer.userId = cursor.getLong(4);
					controlSubmitAnswer.snapshotContentId = cursor.getLong(5);
					controlSubmitAnswer.optionIds = cursor.getString(6);
					controlSubmitAnswer.headImageUrl = cursor.getString(7);
					controlSubmitAnswer.content = cursor.getString(8);
					answerList.add(controlSubmitAnswer);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return answerList;
	}


	/**
	 * Follows the same pattern as getAnswerList on exam_answer, filtered by questionId instead of
	 * snapshotContentId.
	 */
	public static List<ExamSubmitAnswer> getExamAnswerList(Context context,long questionId) {
		List<ExamSubmitAnswer> answerList = new ArrayList<>();
		UserDB db = null;
		Cursor cursor = null;
		String sql = String.format("select * from exam_answer where schoolId='%s' and snapshotId='%s' and questionId='%s' ",
				LanServer.mGroup,LanServer.mSnapshotId, questionId);
		try {
			db = new UserDB(context);
			cursor = db.query(sql);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ExamSubmitAnswer answer = new ExamSubmitAnswer();
					// Indexes follow exam_answer's column order: 3 name, 4 userId, 5 questionId, 6
					// sourceType, 7 headImageUrl, 8 content.
					answer.name = cursor.getString(3);
					answer.userId = cursor.getLong(4);
					answer.questionId = cursor.getLong(5);
					answer.sourceType = cursor.getInt(6);
					answer.headImageUrl = cursor.getString(7);
					answer.content = cursor.getString(8);
					answerList.add(answer);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return answerList;
	}

	//保存练习答案
	public static int saveExamAnswer(Context context,ExamSubmitAnswer answer) {
		// Uses the same -1, 0 and 1 result codes as saveAnswer.
		int flag = -1;
		UserDB db = null;
		Cursor cursor = null;
		// Keyed by group, snapshot, question and user. On a repeat submission, content, sourceType
		// and headImageUrl are overwritten and name keeps its first value.
		String sql = String.format("select * from exam_answer where schoolId='%s' and snapshotId='%s' and questionId='%s' and userId='%s' ",
				LanServer.mGroup,LanServer.mSnapshotId, answer.questionId, answer.userId);
		try {
			db = new UserDB(context);
			cursor = db.query(sql);
			if (cursor != null && cursor.getCount() > 0) {
				String sqlUpdate = String.format("update exam_answer set content='%s' , sourceType='%s' , headImageUrl='%s' where schoolId='%s' and snapshotId='%s' and questionId='%s' and userId='%s' ",
						escapeSql(answer.content),answer.sourceType,escapeSql(answer.headImageUrl),LanServer.mGroup,LanServer.mSnapshotId, answer.questionId, answer.userId);
				db.execSQL(sqlUpdate);
				flag = 0;//更新成功
			} else {
				String sqlInsert = String.format("INSERT INTO exam_answer(schoolId,snapshotId,name,userId,questionId,sourceType,headImageUrl,content)values('%s','%s','%s','%s','%s','%s','%s','%s')",
						LanServer.mGroup,LanServer.mSnapshotId,escapeSql(answer.name), answer.userId,answer.questionId, answer.sourceType,escapeSql(answer.headImageUrl),escapeSql(answer.content));
				db.execSQL(sqlInsert);
				flag = 1;//插入成功
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return flag;
	}
}
