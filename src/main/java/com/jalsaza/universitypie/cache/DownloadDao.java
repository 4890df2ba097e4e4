/*
 * Persists resumable download progress in Table_FileDownLog as one row per download path and block
 * id, holding the bytes already fetched. The methods fit one sequence per path: getData to see
 * whether progress exists, save once to create the rows, update as each block advances, and delete
 * at the end. update only changes existing rows, so it writes nothing until save has run. The
 * singleton reuses the shared AppDatabaseHelper.
 */
package com.jalsaza.universitypie.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * 断点续传记录（Table_FileDownLog）：每个下载地址下每个分块已下载的字节数。
 */
public class DownloadDao {
    private AppDatabaseHelper dbHelper;
    private static DownloadDao instance;

    private DownloadDao() {
        if (dbHelper == null) {
            dbHelper = AppDatabaseHelper.getInstance();
        }
    }

    public static DownloadDao getInstance() {
        if (instance == null) {
            instance = new DownloadDao();
        }
        return instance;
    }

    public void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE if not exists [Table_FileDownLog] ( [id] integer PRIMARY KEY AUTOINCREMENT, " +
                "[downpath] NTEXT, [threadid] integer, [downlength] integer);";
        db.execSQL(sql);
    }

    /**
     * 分块ID -> 已下载长度；没有记录时为空 Map
     */
    public Map<Integer, Integer> getData(String path) {
        // A fresh map is built on every call; a path with no rows gives an empty map, not null.
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("Table_FileDownLog", new String[]{"threadid", "downlength"}, "downpath = ? ", new String[]{path}, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            // If the same threadid appears twice for one path, the row read last wins.
            data.put(cursor.getInt(0), cursor.getInt(1));
        }
        if (cursor != null) {
            cursor.close();
        }
        return data;
    }

    public void save(String path, Map<Integer, Integer> map) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All block rows go in one transaction; if the loop throws, endTransaction runs without
        // setTransactionSuccessful and every row inserted so far is rolled back.
        db.beginTransaction();
        try {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("downpath", path);
                values.put("threadid", entry.getKey());
                values.put("downlength", entry.getValue());
                // save always inserts, so calling it twice for one path adds a second set of rows
                // rather than replacing the first.
                db.insert("Table_FileDownLog", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void update(String path, int threadId, int pos) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("downlength", pos);
        // pos becomes the new downloaded length of that block; if no row matches, nothing is
        // written.
        db.update("Table_FileDownLog", values, "downpath = ? and threadid = ? ", new String[]{path, String.valueOf(threadId)});
    }

    public void delete(String path) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every block row for the path in a single statement.
        db.delete("Table_FileDownLog", "downpath = ? ", new String[]{path});
    }
}
