/*
 * Caches, per signed-in user, a paper's questions in the SQLite table QuestionT with one row per
 * answerable question. saveQuestionList flattens the server's nested list into rows, records each
 * question's parent position and its position within the parent, then numbers the paper's rows
 * through question_index. Answers are written back with updateAnswer and read with queryQuestion
 * or queryQuestions. Every read, write and delete is limited to the current user id from AppPrefs.
 */
package com.jalsaza.universitypie.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalsaza.universitypie.model.interfaceModel.ForecastQuestionInfoModelNet;
import com.jalsaza.universitypie.model.usuallyModel.Question5Bean;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.EventLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A single lazily created instance reuses AppDatabaseHelper's shared instance for all table
 * access.
 */
public class QuestionDao {
    public static final String TABLE_NAME = "QuestionT";

    private AppDatabaseHelper dbHelper;

    private static QuestionDao instance;

    private QuestionDao() {
        if (null == dbHelper) {
            this.dbHelper = AppDatabaseHelper.getInstance();
        }
    }

    // 懒汉式
    public static QuestionDao getInstance() {
        if (null == instance) {
            instance = new QuestionDao();
        }
        return instance;
    }

    public void createTable(SQLiteDatabase db) {
        // "if not exists" makes repeated calls harmless; the autoincrement id is never read by
        // this class.
        db.execSQL("CREATE TABLE if not exists " + "[" + TABLE_NAME + "] ( [id] integer PRIMARY KEY AUTOINCREMENT, "
                + "[user_id] " + "NTEXT" + ", " +
                "[paper_id] " + "NTEXT" + ", " +
                "[question_id] " + "NTEXT" + ", " +
                "[answer_my] " + "NTEXT" + ", " +
                "[parent_id] " + "NTEXT" + ", " +
                "[parent_index] " + "INTEGER" + ", " +
                "[child_index_in_parent] " + "INTEGER" + ", " +
                "[question_index] " + "INTEGER" + ", " +
                "[show_type] " + "NTEXT" + ", " +
                "[q_type] " + "NTEXT" + ", " +
                "[is_multi] " + "NTEXT" + ", " +
                "[answer_correct] " + "INTEGER" + ");");
    }

    /**
     * 插入数据
     *
     * @param paperId
     * @param questionId
     * @param showType
     * @param qType
     * @param is_Multi
     * @param parentId
     * @param parent_index
     * @param child_index_in_parent
     * @param answer_my
     * @param answer_correct
     */
    public void insertQuestion(String paperId, String questionId, String showType, String qType, String is_Multi, String parentId, int parent_index, int child_index_in_parent, String answer_my, String answer_correct) {
        // Each call adds a new row without checking for an existing row with the same paper and
        // question, so saving twice stores duplicates.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("question_id", questionId);
        values.put("paper_id", paperId);
        values.put("parent_id", parentId);
        values.put("parent_index", parent_index);
        values.put("child_index_in_parent", child_index_in_parent);

        //刚插入的指定为0，之后根据数据更新
        values.put("question_index", 0);

        // The user id is taken at insert time, so queries made under another user will not see
        // this row.
        values.put("user_id", AppPrefs.getUserInfo().user_id);
        values.put("answer_my", answer_my);
        values.put("show_type", showType);
        values.put("q_type", qType);
        values.put("is_multi", is_Multi);
        values.put("answer_correct", answer_correct);

        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    /**
     * 更新总的第几个小题
     *
     * @param paperId
     * @param questionId
     * @param question_index
     */
    public void updateQuestionIndex(String paperId, String questionId, int question_index) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("question_index", question_index);

        // Updates every row matching paper, question and current user, then re-reads the whole
        // paper, which logs each row.
        db.update(TABLE_NAME, values, "paper_id =? and question_id =? and user_id =? ", new String[]{paperId, questionId, AppPrefs.getUserInfo().user_id});
        queryQuestions(paperId);
    }

    /**
     * 更新自己做的答案
     * @param paperId
     * @param questionId
     * @param answerMy
     */
    public void updateAnswer(String paperId, String questionId, String answerMy) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", AppPrefs.getUserInfo().user_id);
        values.put("answer_my", answerMy);

        // Only rows of the current user change; a question with no stored row is left as it is and
        // nothing is inserted.
        db.update(TABLE_NAME, values, "paper_id =? and question_id =? and user_id =? ", new String[]{paperId, questionId, AppPrefs.getUserInfo().user_id});
        queryQuestions(paperId);
    }


    /**
     * 保存question list
     *
     * @param questionList
     */
    public void saveQuestionList(String paperId, List<ForecastQuestionInfoModelNet> questionList) {
        // show_type must be non-null. For show_type 2 or 3 the parent gets no row and each child
        // gets one, with parent_index i and child_index_in_parent j; any other type stores the
        // parent as one row with child index 0 and q_type -1. For example parents [A (type 2,
        // children c0, c1), B (type 1)] give c0 (0,0), c1 (0,1), B (1,0).
        for (int i = 0; i < questionList.size(); i++) {
            ForecastQuestionInfoModelNet parentQuestion = questionList.get(i);

            String parent_id = parentQuestion.id;
            if (parentQuestion.show_type.equals("2") || parentQuestion.show_type.equals("3")) {
                if (!AppUtils.isEmpty(parentQuestion.child)) {
                    for (int j = 0; j < parentQuestion.child.size(); j++) {
                        ForecastQuestionInfoModelNet childQuestion = parentQuestion.child.get(j);

                        // answer_correct holds AppUtils.md5 of the answer rather than the answer
                        // itself; answer_my starts empty.
                        insertQuestion(paperId, childQuestion.id, childQuestion.show_type, childQuestion.q_type, childQuestion.is_multi, parent_id, i, j, "", AppUtils.md5(childQuestion.answer));
                    }
                }
            } else {
                insertQuestion(paperId, parentQuestion.id, parentQuestion.show_type, "-1", parentQuestion.is_multi, parent_id, i, 0, "", AppUtils.md5(parentQuestion.answer));
            }
        }
        //根据question条目，修改index
        List<Question5Bean> questionBeanList = queryQuestions(paperId);
        if (questionBeanList != null) {
            for (int i = 0; i < questionBeanList.size(); i++) {
                Question5Bean questionBean = questionBeanList.get(i);
                // Each update re-queries the whole paper, so numbering n rows costs n extra full
                // reads.
                updateQuestionIndex(questionBean.paper_id, questionBean.question_id, i);
            }
        }
        EventLogger.logError("test", "------------------------------------------ 修改question index 开始---------------------------------------------------------");
        queryQuestions(paperId);
        EventLogger.logError("test", "------------------------------------------ 修改question index 结束---------------------------------------------------------");
    }

    /**
     * 根据question id和paper id 查询question
     *
     * @param questionId
     * @return
     */
    public Question5Bean queryQuestion(String paperId, String questionId) {
        // Returns null when paperId is null or no row matches; if several rows match, only the
        // first is read.
        Question5Bean questionBean = null;
        if (null != paperId) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_NAME, null, "user_id = ?  and question_id  =?  and paper_id =? ", new String[]{AppPrefs.getUserInfo().user_id, questionId, paperId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                questionBean = new Question5Bean();
                questionBean.paper_id = cursor.getString(cursor.getColumnIndex("paper_id"));
                questionBean.question_id = cursor.getString(cursor.getColumnIndex("question_id"));
                questionBean.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                questionBean.answer_my = cursor.getString(cursor.getColumnIndex("answer_my"));
                questionBean.answer_correct = cursor.getString(cursor.getColumnIndex("answer_correct"));
                questionBean.parent_id = cursor.getString(cursor.getColumnIndex("parent_id"));
                questionBean.parent_index = cursor.getInt(cursor.getColumnIndex("parent_index"));
                questionBean.child_index_in_parent = cursor.getInt(cursor.getColumnIndex("child_index_in_parent"));
                questionBean.question_index = cursor.getInt(cursor.getColumnIndex("question_index"));
                questionBean.showType = cursor.getString(cursor.getColumnIndex("show_type"));
                questionBean.qType = cursor.getString(cursor.getColumnIndex("q_type"));
                questionBean.is_multi = cursor.getString(cursor.getColumnIndex("is_multi"));
                EventLogger.logError("test", questionBean.toString());
            }
            if (null != db) {
                db.close();
            }
        }
        return questionBean;
    }

    /**
     * 查询question list
     *
     * @param paperId
     * @return
     */
    public List<Question5Bean> queryQuestions(String paperId) {
        List<Question5Bean> list = null;
        if (!TextUtils.isEmpty(paperId)) {
            // Returns null for a null or empty paperId and an empty list when nothing matches; the
            // query has no ORDER BY, so rows come in SQLite's order.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_NAME, null, "paper_id =? and user_id = ? ", new String[]{paperId, AppPrefs.getUserInfo().user_id}, null, null, null);
            list = new ArrayList<Question5Bean>();
            while (cursor != null && cursor.moveToNext()) {
                Question5Bean questionBean = new Question5Bean();
                questionBean.paper_id = cursor.getString(cursor.getColumnIndex("paper_id"));
                questionBean.question_id = cursor.getString(cursor.getColumnIndex("question_id"));
                questionBean.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                questionBean.answer_my = cursor.getString(cursor.getColumnIndex("answer_my"));
                questionBean.answer_correct = cursor.getString(cursor.getColumnIndex("answer_correct"));
                questionBean.parent_id = cursor.getString(cursor.getColumnIndex("parent_id"));
                questionBean.parent_index = cursor.getInt(cursor.getColumnIndex("parent_index"));
                questionBean.child_index_in_parent = cursor.getInt(cursor.getColumnIndex("child_index_in_parent"));
                questionBean.question_index = cursor.getInt(cursor.getColumnIndex("question_index"));
                questionBean.showType = cursor.getString(cursor.getColumnIndex("show_type"));
                questionBean.qType = cursor.getString(cursor.getColumnIndex("q_type"));
                questionBean.is_multi = cursor.getString(cursor.getColumnIndex("is_multi"));
                list.add(questionBean);
                EventLogger.logError("test", questionBean.toString());
            }
            cursor.close();
            if (null != db) {
                db.close();
            }
        }
        return list;
    }

    public void deleteByPaperId(String paperId) {
        if (!TextUtils.isEmpty(paperId)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Removes only the current user's rows for this paper; other users' rows for it stay.
            db.delete(TABLE_NAME, "paper_id = ? and user_id  =? ", new String[]{paperId, AppPrefs.getUserInfo().user_id});
            EventLogger.logError("test", "QuestionTDao 的 " + paperId + " 被清空了");
        }
    }
}
