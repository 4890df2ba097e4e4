/*
 * Stores one answer row per question for the current user, taken from AppPrefs, in the Question5
 * table of the shared app database. saveAnswers clears the whole table and writes a fresh question
 * list with empty answers and MD5-hashed correct answers. updateAnswer then records the user's
 * choice, and getAnswer and getAllAnswers read the rows back as Question5Bean objects.
 * AppDatabaseHelper calls createTable from its onCreate and onUpgrade.
 */
package com.jalsaza.universitypie.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalsaza.universitypie.model.interfaceModel.ForecastQuestionInfoModelNet;
import com.jalsaza.universitypie.model.usuallyModel.Question5Bean;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.EventLogger;

import java.util.ArrayList;
import java.util.List;

public class Question5Dao {

	// 数据库帮助类
	private AppDatabaseHelper dbHelper;

	/**
	 * Created lazily by getInstance without locking.
	 */
	private static Question5Dao instance;

	private Question5Dao() {
		if (dbHelper == null) {
			dbHelper = AppDatabaseHelper.getInstance();
		}
	}

	/**
	 * 获取实例
	 *
	 * @return
	 */
	public static Question5Dao getInstance() {
		if (instance == null) {
			instance = new Question5Dao();
		}
		return instance;
	}

	// 创建表格 APP在 onCreate和onUpgrade方法中调用
	public void createTable(SQLiteDatabase db) {
		// "if not exists" lets this run both on a new database and again on upgrade.
		String sql = "CREATE TABLE if not exists [Question5] ( " + "[id] integer PRIMARY KEY AUTOINCREMENT, " + "[user_id] NTEXT, " + "[question_id] NTEXT, " + "[answer_my] NTEXT, " + "[show_type] NTEXT, " + "[q_type] NTEXT, " + "[is_multi] NTEXT, " + "[question_index] INTEGER, " + "[answer_correct] INTEGER" + ");";
		db.execSQL(sql);
	}

	/**
	 * 插入数据
	 *
	 * @param question_id    试题ID
	 * @param question_index 试题编号
	 * @param show_type      试题显示类型
	 * @param q_type         试题类型
	 * @param is_multi       是否为多选
	 * @param answer_my      我的选项
	 * @param answer_correct 正确选项
	 */
	public void insertAnswer(String question_id, int question_index, String show_type, String q_type, String is_multi, String answer_my, String answer_correct) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("question_id", question_id);
		values.put("question_index", question_index);
		values.put("show_type", show_type);
		values.put("q_type", q_type);
		values.put("is_multi", is_multi);
		// Rows are tied to whoever is logged in now, and every read and update below filters on
		// this same user_id.
		values.put("user_id", AppPrefs.getUserInfo().user_id);
		values.put("answer_my", answer_my);
		values.put("answer_correct", answer_correct);
		db.insert("Question5", null, values);
		// Closes the shared database after each insert; the next getWritableDatabase call on the
		// helper opens it again.
		db.close();
	}

	/**
	 * @param question_id 试题ID
	 * @param answer_my
	 */
	public void updateAnswer(String question_id, String answer_my) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("user_id", AppPrefs.getUserInfo().user_id);
		values.put("answer_my", answer_my);
		// Only updates rows already written by saveAnswers; a question_id with no row changes
		// nothing.
		String whereClause = "question_id =? and user_id =? ";
		String[] whereArgs = {question_id, AppPrefs.getUserInfo().user_id};
		db.update("Question5", values, whereClause, whereArgs);
		// Reads every row back only to log it; the list it returns is dropped.
		getAllAnswers();

	}

	/**
	 * 先清空本地答案，再保存题目列表（正确答案以md5存储）
	 *
	 * @param questions
	 */
	public void saveAnswers(List<ForecastQuestionInfoModelNet> questions) {

		// Deletes the rows of every user, not just the current one, before the new list is
		// written.
		clearAnswers();

		if (!AppUtils.isEmpty(questions)) {
			for (int i = 0; i < questions.size(); i++) {
				ForecastQuestionInfoModelNet item = questions.get(i);
				// The list position becomes question_index, q_type starts as "-1", answer_my
				// starts empty, and only the MD5 of the correct answer is kept, so checking an
				// answer means hashing it and comparing.
				insertAnswer(item.id, i, item.show_type, "-1", item.is_multi, "", AppUtils.md5(item.answer));
			}
			getAllAnswers();
		}
	}

	/**
	 * @param question_id
	 */
	public Question5Bean getAnswer(String question_id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String tableName = "Question5";
		String whereClause = "user_id = ?  and question_id  =? ";
		String[] whereArgs = {AppPrefs.getUserInfo().user_id, question_id};

		// A null column list selects all columns of the row.
		Cursor c = db.query(tableName, null, whereClause, whereArgs, null, null, null);

		Question5Bean question = null;
		// Returns null when the current user has no row for this question.
		if (c != null && c.moveToFirst()) {
			question = new Question5Bean();
			question.question_id = c.getString(c.getColumnIndex("question_id"));
			question.user_id = c.getString(c.getColumnIndex("user_id"));
			question.answer_my = c.getString(c.getColumnIndex("answer_my"));
			question.answer_correct = c.getString(c.getColumnIndex("answer_correct"));
			question.showType = c.getString(c.getColumnIndex("show_type"));
			question.question_index = c.getInt(c.getColumnIndex("question_index"));
			question.qType = c.getString(c.getColumnIndex("q_type"));
			question.is_multi = c.getString(c.getColumnIndex("is_multi"));
			EventLogger.logError("test", question.toString());
		}
		if (db != null) {
			db.close();
		}
		return question;
	}


	public List<Question5Bean> getAllAnswers() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String tableName = "Question5";
		// Returns rows in table order for the current user; callers that need question order must
		// sort by question_index.
		String whereClause = "user_id = ? ";
		String[] whereArgs = {AppPrefs.getUserInfo().user_id};

		Cursor c = db.query(tableName, null, whereClause, whereArgs, null, null, null);
		List<Question5Bean> questions = new ArrayList<Question5Bean>();
		while (c != null && c.moveToNext()) {// 循环向下一行移动光标
			Question5Bean question = new Question5Bean();
			question.question_id = c.getString(c.getColumnIndex("question_id"));
			question.user_id = c.getString(c.getColumnIndex("user_id"));
			question.answer_my = c.getString(c.getColumnIndex("answer_my"));
			question.answer_correct = c.getString(c.getColumnIndex("answer_correct"));
			question.showType = c.getString(c.getColumnIndex("show_type"));
			question.question_index = c.getInt(c.getColumnIndex("question_index"));
			question.qType = c.getString(c.getColumnIndex("q_type"));
			question.is_multi = c.getString(c.getColumnIndex("is_multi"));
			questions.add(question);
			EventLogger.logError("test", question.toString());
		}
		if (db != null) {
			db.close();
		}
		return questions;
	}

	public void clearAnswers() {
		// Empties the whole table, whatever the user, and logs that it did.
		dbHelper.getWritableDatabase().delete("Question5", null, null);
		EventLogger.logError("test", "Question5Dao 表被清空了");
	}
}
