/*
 * Stores, for each signed-in user and paper, an answering-progress record in the SQLite table
 * QuestionTU: the time spent and the last finished question as an overall index plus parent and
 * child positions. insertProgress creates the record with all finished indexes at -1. The update
 * methods change it in place, and queryProgress reads it back. Every call is limited to the
 * current user id from AppPrefs.
 */
package com.jalsaza.universitypie.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalsaza.universitypie.model.usuallyModel.QuestionTUBean;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.EventLogger;

/**
 * A single lazily created instance reuses AppDatabaseHelper's shared instance for all table
 * access.
 */
public class QuestionProgressDao {

    public static final String TABLE_NAME = "QuestionTU";

    private AppDatabaseHelper dbHelper;

    private static QuestionProgressDao instance;

    private QuestionProgressDao() {
        if (null == dbHelper) {
            this.dbHelper = AppDatabaseHelper.getInstance();
        }
    }

    // 懒汉式
    public static QuestionProgressDao getInstance() {
        if (null == instance) {
            instance = new QuestionProgressDao();
        }
        return instance;
    }

    public void createTable(SQLiteDatabase db) {
        // "if not exists" makes repeated calls harmless; the autoincrement id is never read here.
        db.execSQL("CREATE TABLE if not exists " + "["
                + TABLE_NAME
                + "] ( [id] integer PRIMARY KEY AUTOINCREMENT, "
                + "[user_id] " + "NTEXT" + ", "
                + "[paper_id] " + "NTEXT" + ", "
                + "[finished_question_index] " + "INTEGER" + ", "
                + "[finished_parent_index] " + "INTEGER" + ", "
                + "[finished_child_index] " + "INTEGER" + ", "
                + "[cost_time] " + "LONG" + ");");
    }

    /**
     * 插入数据
     *
     * @param paperId
     */
    public void insertProgress(String paperId, long cost_time) {
        // Adds a row without checking for one already present; the updates change every matching
        // row, and queryProgress returns only the first.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("paper_id", paperId);
        values.put("user_id", AppPrefs.getUserInfo().user_id);
        values.put("cost_time", cost_time);

        //刚插入时指定为-1
        values.put("finished_question_index", -1);
        // -1 in all three indexes marks a paper on which no question has been finished yet.
        values.put("finished_parent_index", -1);
        values.put("finished_child_index", -1);

        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    public void updateCostTime(String paperId, long cost_time) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", AppPrefs.getUserInfo().user_id);
        values.put("cost_time", cost_time);

        // Changes every row matching paper and current user; if none exists nothing is written, so
        // insertProgress must run first.
        db.update(TABLE_NAME, values, "paper_id =? and user_id =? ", new String[]{paperId, AppPrefs.getUserInfo().user_id});
    }

    /**
     * 更新所做完的小题，以及大中小
     *
     * @param paperId
     * @param finishIndex
     * @param finish_parent_index
     * @param finish_child_index
     */
    public void updateFinishedIndex(String paperId, int finishIndex, int finish_parent_index, int finish_child_index) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("finished_question_index", finishIndex);
        values.put("finished_parent_index", finish_parent_index);
        values.put("finished_child_index", finish_child_index);
        // The three values replace the stored ones as given, with no check that progress moves
        // forward.
        db.update(TABLE_NAME, values, "paper_id =? and user_id =? ", new String[]{paperId, AppPrefs.getUserInfo().user_id});
    }


    /**
     * Returns null for a null or empty paperId or when no record exists.
     */
    public QuestionTUBean queryProgress(String paperId) {
        QuestionTUBean progressBean = null;
        if (!TextUtils.isEmpty(paperId)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_NAME, null, "user_id = ?  and paper_id  =? ", new String[]{AppPrefs.getUserInfo().user_id, paperId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                progressBean = new QuestionTUBean();
                progressBean.paper_id = cursor.getString(cursor.getColumnIndex("paper_id"));
                progressBean.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                progressBean.cost_time = cursor.getLong(cursor.getColumnIndex("cost_time"));
                progressBean.finished_question_index = cursor.getInt(cursor.getColumnIndex("finished_question_index"));
                progressBean.finished_parent_index = cursor.getInt(cursor.getColumnIndex("finished_parent_index"));
                progressBean.finished_child_index = cursor.getInt(cursor.getColumnIndex("finished_child_index"));

                EventLogger.logError("test", progressBean.toString());
            }
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return progressBean;
    }

    public void deleteByPaperId(String paperId) {
        if (!TextUtils.isEmpty(paperId)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Only the current user's record for this paper is removed.
            db.delete(TABLE_NAME, "paper_id = ? and user_id  =? ", new String[]{paperId, AppPrefs.getUserInfo().user_id});
            EventLogger.logError("test", "QuestionTUDao 的 " + paperId + " 被清空了");
        }
    }
}
