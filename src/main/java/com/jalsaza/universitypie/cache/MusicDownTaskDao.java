/*
 * Keeps a download queue in the SQLite table TABLE_MUSICDOWNTASK, whose columns match the
 * download-record table and whose rows are matched on fm_id. A lazily created single instance
 * reuses AppDatabaseHelper's helper for every query. insert stamps each new row with the current
 * time in downOrder, findFirstInQueue returns the row with the smallest downOrder, and
 * updateDownState, updateProgress and delete change or remove rows for a given id. cachePath goes
 * through AppUtils.base64Encode whenever it is written and through base64Decode whenever it is
 * read.
 */
package com.jalsaza.universitypie.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;
import com.jalsaza.universitypie.model.usuallyModel.MusicDownBean;
import com.jalsaza.universitypie.utils.AppUtils;

public class MusicDownTaskDao {
    private AppDatabaseHelper dbHelper;
    /**
     * Created on the first getInstance call and shared by all callers after that.
     */
    private static MusicDownTaskDao instance;

    private MusicDownTaskDao() {
        if (dbHelper == null) {
            dbHelper = AppDatabaseHelper.getInstance();
        }
    }

    public static MusicDownTaskDao getInstance() {
        if (instance == null) {
            instance = new MusicDownTaskDao();
        }
        return instance;
    }

    /**
     * Same column layout as Table_MusicDownLoad, so a queued item and its download record carry
     * the same fields. "if not exists" makes repeated calls leave existing rows in place.
     */
    public void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE if not exists [TABLE_MUSICDOWNTASK] ( [id] integer PRIMARY KEY AUTOINCREMENT, " +
                "[fm_id] NTEXT, [title] NTEXT, [pic] NTEXT, " +
                "[music] NTEXT,[duration] NTEXT,[cachePath] NTEXT," +
                "[datCachePath] NTEXT,[datCacheProgress] integer,[datCacheHasWrittend] NTEXT," +
                "[isDownFinished] integer,[downState] integer,[downOrder] number,[size] NTEXT);";
        db.execSQL(sql);
    }

    //更新进度
    public void updateProgress(MusicDownBean mMusicDownBean, int progress) {
        // Besides progress, this rewrites music (stored as "" when null or empty) and the encoded
        // cachePath. isDownFinished becomes 1 only when progress is exactly 100; for example, 99
        // stores 0.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        String music = TextUtils.isEmpty(mMusicDownBean.music) ? "" : mMusicDownBean.music;
        values.put("music", music);
        values.put("cachePath", AppUtils.base64Encode(mMusicDownBean.cachePath));
        int finished = progress == 100 ? 1 : 0;
        values.put("isDownFinished", finished);
        values.put("datCacheProgress", progress);
        db.update("TABLE_MUSICDOWNTASK", values, "fm_id = ? ", new String[]{mMusicDownBean.id});
    }

    /**
     * Unlike the download-record table, this does not check for an existing row, so inserting the
     * same id twice leaves two rows. find and findPending then return whichever of them the query
     * yields first.
     */
    public void insert(MusicDownBean musicDownBean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (musicDownBean != null) {
            values.put("fm_id", musicDownBean.id);
            values.put("title", musicDownBean.title);
            String pic = TextUtils.isEmpty(musicDownBean.pic) ? "" : musicDownBean.pic;
            values.put("pic", pic);
            String music = TextUtils.isEmpty(musicDownBean.music) ? "" : musicDownBean.music;
            values.put("music", music);
            String duration = TextUtils.isEmpty(musicDownBean.duration) ? "" : musicDownBean.duration;
            values.put("duration", duration);
            String size = TextUtils.isEmpty(musicDownBean.size) ? "" : musicDownBean.size;
            values.put("size", size);
            values.put("cachePath", AppUtils.base64Encode(musicDownBean.cachePath));
            values.put("isDownFinished", 0);
            values.put("downState", 0);
            // Millisecond timestamps make downOrder grow with insertion time, and findFirstInQueue
            // sorts on it ascending. Two inserts within the same millisecond tie, and their
            // relative order is then unspecified.
            long currentTime = System.currentTimeMillis();
            values.put("downOrder", currentTime);
            db.insert("TABLE_MUSICDOWNTASK", null, values);
        }
    }

    /**
     * Stores the given integer directly, with no mapping. findPending only matches rows whose
     * downState is 0, so any other value takes a row out of its results. A null bean does nothing.
     */
    public void updateDownState(AlbumBean mAlbumBean, int state) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (mAlbumBean != null) {
            values.put("downState", state);
            db.update("TABLE_MUSICDOWNTASK", values, "fm_id = ? ", new String[]{mAlbumBean.id});
        }
    }

    /**
     * Copies the six descriptive fields only; queue state, order and cachePath are dropped. Null
     * input gives null.
     */
    public AlbumBean convertToAlbum(MusicDownBean musicDownBean) {
        AlbumBean albumBean = null;
        if (musicDownBean == null) {
            albumBean = null;
        } else {
            albumBean = new AlbumBean();
            albumBean.id = musicDownBean.id;
            albumBean.title = musicDownBean.title;
            albumBean.pic = musicDownBean.pic;
            albumBean.music = musicDownBean.music;
            albumBean.duration = musicDownBean.duration;
            albumBean.size = musicDownBean.size;
        }
        return albumBean;
    }

    /**
     * The reverse copy. The resulting bean has no cachePath and keeps default state and order
     * values.
     */
    public MusicDownBean convertToMusicDownBean(AlbumBean mAlbumBean) {
        MusicDownBean albumBean;
        if (mAlbumBean == null) {
            albumBean = null;
        } else {
            albumBean = new MusicDownBean();
            albumBean.id = mAlbumBean.id;
            albumBean.title = mAlbumBean.title;
            albumBean.pic = mAlbumBean.pic;
            albumBean.music = mAlbumBean.music;
            albumBean.duration = mAlbumBean.duration;
            albumBean.size = mAlbumBean.size;
        }
        return albumBean;
    }

    /**
     * Matches only rows that are still in state 0, the value insert writes. It reads the
     * descriptive fields, the decoded cachePath and the finished flag, but not downState,
     * downOrder or datCacheProgress. Returns null when nothing matches.
     */
    public MusicDownBean findPending(AlbumBean albumBean) {
        MusicDownBean mMusicDownBean = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("TABLE_MUSICDOWNTASK", null, "fm_id = ? and downState = ?", new String[]{albumBean.id, String.valueOf(0)}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            mMusicDownBean = new MusicDownBean();
            mMusicDownBean.id = cursor.getString(cursor.getColumnIndex("fm_id"));
            mMusicDownBean.title = cursor.getString(cursor.getColumnIndex("title"));
            mMusicDownBean.pic = cursor.getString(cursor.getColumnIndex("pic"));
            mMusicDownBean.music = cursor.getString(cursor.getColumnIndex("music"));
            mMusicDownBean.duration = cursor.getString(cursor.getColumnIndex("duration"));
            mMusicDownBean.size = cursor.getString(cursor.getColumnIndex("size"));
            mMusicDownBean.cachePath = AppUtils.base64Decode(cursor.getString(cursor.getColumnIndex("cachePath")));
            if (cursor.getInt(cursor.getColumnIndex("isDownFinished")) == 1) {
                mMusicDownBean.isDownFinished = true;
            } else {
                mMusicDownBean.isDownFinished = false;
            }
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mMusicDownBean;
    }


    /**
     * Same mapping as findPending but without the state filter, so a row in any downState is
     * returned. Only the first matching row is read.
     */
    public MusicDownBean find(AlbumBean albumBean) {
        MusicDownBean mMusicDownBean = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("TABLE_MUSICDOWNTASK", null, "fm_id = ? ", new String[]{albumBean.id}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            mMusicDownBean = new MusicDownBean();
            mMusicDownBean.id = cursor.getString(cursor.getColumnIndex("fm_id"));
            mMusicDownBean.title = cursor.getString(cursor.getColumnIndex("title"));
            mMusicDownBean.pic = cursor.getString(cursor.getColumnIndex("pic"));
            mMusicDownBean.music = cursor.getString(cursor.getColumnIndex("music"));
            mMusicDownBean.duration = cursor.getString(cursor.getColumnIndex("duration"));
            mMusicDownBean.size = cursor.getString(cursor.getColumnIndex("size"));
            mMusicDownBean.cachePath = AppUtils.base64Decode(cursor.getString(cursor.getColumnIndex("cachePath")));
            if (cursor.getInt(cursor.getColumnIndex("isDownFinished")) == 1) {
                mMusicDownBean.isDownFinished = true;
            } else {
                mMusicDownBean.isDownFinished = false;
            }
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mMusicDownBean;
    }

    /**
     * Returns the oldest queued row by downOrder, whatever its state. An empty table still yields
     * a new bean whose fields are left at their defaults rather than null, so callers have to
     * inspect the fields to tell that the queue was empty.
     */
    public MusicDownBean findFirstInQueue() {
        MusicDownBean mMusicDownBean = new MusicDownBean();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("TABLE_MUSICDOWNTASK", null, null, null, null, null, "downOrder asc");
        if (cursor != null && cursor.moveToFirst()) {
            mMusicDownBean.id = cursor.getString(cursor.getColumnIndex("fm_id"));
            mMusicDownBean.title = cursor.getString(cursor.getColumnIndex("title"));
            mMusicDownBean.pic = cursor.getString(cursor.getColumnIndex("pic"));
            mMusicDownBean.music = cursor.getString(cursor.getColumnIndex("music"));
            mMusicDownBean.duration = cursor.getString(cursor.getColumnIndex("duration"));
            mMusicDownBean.size = cursor.getString(cursor.getColumnIndex("size"));
            mMusicDownBean.isDownFinished = (cursor.getInt(cursor.getColumnIndex("isDownFinished")) == 1);
            mMusicDownBean.datCacheProgress = cursor.getInt(cursor.getColumnIndex("datCacheProgress"));
            mMusicDownBean.cachePath = AppUtils.base64Decode(cursor.getString(cursor.getColumnIndex("cachePath")));
            mMusicDownBean.downState = cursor.getInt(cursor.getColumnIndex("downState"));
            mMusicDownBean.downOrder = cursor.getLong(cursor.getColumnIndex("downOrder"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return mMusicDownBean;
    }

    /**
     * Empties the whole queue; the table stays in place.
     */
    public void deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("TABLE_MUSICDOWNTASK", null, null);
    }

    /**
     * Removes every queued row with this fm_id, including any duplicates that insert added. A null
     * bean does nothing.
     */
    public void delete(AlbumBean albumBean) {
        if (albumBean != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("TABLE_MUSICDOWNTASK", "fm_id = ? ", new String[]{albumBean.id});
        }
    }
}
