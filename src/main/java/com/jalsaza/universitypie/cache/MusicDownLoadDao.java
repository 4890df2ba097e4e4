/*
 * Stores one download record per track in the SQLite table Table_MusicDownLoad, matched on the
 * fm_id column, which holds the bean's id. A single lazily created instance reuses the helper from
 * AppDatabaseHelper.getInstance(), and each method opens the writable database from it. insert
 * adds a row only when find returns nothing for that id. The update methods then rewrite download
 * state, progress and the finished flag on matching rows, and the find, findAll and getCachePath
 * methods read rows back as MusicDownBean objects or as a path string. cachePath is passed through
 * AppUtils.base64Encode on every write and AppUtils.base64Decode on every read, so callers only
 * ever handle the unencoded value.
 */
package com.jalsaza.universitypie.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;
import com.jalsaza.universitypie.model.usuallyModel.MusicDownBean;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.EventLogger;

import java.util.ArrayList;
import java.util.List;

public class MusicDownLoadDao {
    /**
     * Taken from AppDatabaseHelper when the instance is built; every method opens its database
     * through it.
     */
    private AppDatabaseHelper dbHelper;
    private static MusicDownLoadDao instance;

    private MusicDownLoadDao() {
        if (dbHelper == null) {
            dbHelper = AppDatabaseHelper.getInstance();
        }
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static MusicDownLoadDao getInstance() {
        if (instance == null) {
            instance = new MusicDownLoadDao();
        }
        return instance;
    }

    /**
     * Works on the database passed in rather than on dbHelper. Because of "if not exists",
     * repeated calls leave an existing table and its rows untouched. The id column is an
     * autoincrement row key separate from fm_id, and fm_id is the column every other method
     * matches on.
     */
    public void createTable(SQLiteDatabase db) {
        String tableSql = "CREATE TABLE if not exists [Table_MusicDownLoad] ( [id] integer PRIMARY KEY AUTOINCREMENT, " +
                "[fm_id] NTEXT, [title] NTEXT, [pic] NTEXT, " +
                "[music] NTEXT,[duration] NTEXT,[cachePath] NTEXT," +
                "[datCachePath] NTEXT,[datCacheProgress] integer,[datCacheHasWrittend] NTEXT," +
                "[isDownFinished] integer,[downState] integer,[downOrder] number,[size] NTEXT);";
        db.execSQL(tableSql);
        // Logs under the "test1" tag each time the statement runs, whether or not the table
        // already existed.
        EventLogger.logError("test1", "创建了表==》MusicDownLoadDao");
    }

    /**
     * Writes the bean's current encoded cachePath and the finished flag (true becomes 1, false
     * becomes 0) to every row whose fm_id equals the bean's id. downState and datCacheProgress
     * stay as they were.
     */
    public void updateDownFinished(MusicDownBean mMusicDownBean, boolean isFinished) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cachePath", AppUtils.base64Encode(mMusicDownBean.cachePath));
        int finished = isFinished ? 1 : 0;
        values.put("isDownFinished", finished);
        db.update("Table_MusicDownLoad", values, "fm_id = ? ", new String[]{mMusicDownBean.id});
    }

    /**
     * Stores downState as 1 or 0 on the rows matching id. An id with no row updates nothing and
     * raises no error.
     */
    public void updateDownState(String id, boolean down) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (down) {
            values.put("downState", 1);
        } else {
            values.put("downState", 0);
        }
        db.update("Table_MusicDownLoad", values, "fm_id = ? ", new String[]{id});
    }

    //更新进度
    public void updateProgress(MusicDownBean mMusicDownBean, int progress) {
        // Stores progress as given and derives completion from it: 100 sets isDownFinished to 1,
        // while any other value, such as 99 or 101, sets it to 0. A later call with a lower value
        // therefore marks a finished row unfinished again. The encoded cachePath is rewritten on
        // the same call.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cachePath", AppUtils.base64Encode(mMusicDownBean.cachePath));
        int finished = progress == 100 ? 1 : 0;
        values.put("isDownFinished", finished);
        values.put("datCacheProgress", progress);
        db.update("Table_MusicDownLoad", values, "fm_id = ? ", new String[]{mMusicDownBean.id});
    }

    public void insert(MusicDownBean musicDownBean) {
        // Looks up the id first, so calling insert twice for the same id leaves a single row. find
        // returns null for a null bean or an empty id, so in those cases this path is entered; a
        // null bean is then skipped by the check below.
        MusicDownBean existing = find(musicDownBean);
        if (existing == null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (musicDownBean != null) {
                values.put("fm_id", musicDownBean.id);
                values.put("title", musicDownBean.title);
                // A null or empty pic, music, duration or size is stored as an empty string, while
                // title is stored exactly as given.
                String pic = TextUtils.isEmpty(musicDownBean.pic) ? "" : musicDownBean.pic;
                values.put("pic", pic);
                String music = TextUtils.isEmpty(musicDownBean.music) ? "" : musicDownBean.music;
                values.put("music", music);
                String duration = TextUtils.isEmpty(musicDownBean.duration) ? "" : musicDownBean.duration;
                values.put("duration", duration);
                String size = TextUtils.isEmpty(musicDownBean.size) ? "" : musicDownBean.size;
                values.put("size", size);
                values.put("cachePath", AppUtils.base64Encode(musicDownBean.cachePath));
                // Every new row starts unfinished and with downState 0. downOrder and
                // datCacheProgress are not set here.
                values.put("isDownFinished", 0);
                values.put("downState", 0);
                db.insert("Table_MusicDownLoad", null, values);
            }
        }
    }

    /**
     * Copies only the six descriptive fields. cachePath, the finished flag, downState and progress
     * are not carried over, and null input gives null.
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
     * The reverse mapping of convertToAlbum. The returned bean keeps default values for cachePath
     * and every state and progress field.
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
     * Reads only the first row that matches the id. datCacheProgress is not read here, unlike in
     * findAll, so the returned bean keeps its default progress. Returns null for a null bean, an
     * empty id or no matching row.
     */
    public MusicDownBean find(AlbumBean albumBean) {
        MusicDownBean mMusicDownBean = null;
        if (albumBean != null && !TextUtils.isEmpty(albumBean.id)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.query("Table_MusicDownLoad", null, "fm_id = ? ", new String[]{albumBean.id}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                mMusicDownBean = new MusicDownBean();
                mMusicDownBean.id = cursor.getString(cursor.getColumnIndex("fm_id"));
                mMusicDownBean.title = cursor.getString(cursor.getColumnIndex("title"));
                mMusicDownBean.pic = cursor.getString(cursor.getColumnIndex("pic"));
                mMusicDownBean.music = cursor.getString(cursor.getColumnIndex("music"));
                mMusicDownBean.duration = cursor.getString(cursor.getColumnIndex("duration"));
                mMusicDownBean.size = cursor.getString(cursor.getColumnIndex("size"));
                mMusicDownBean.cachePath = AppUtils.base64Decode(cursor.getString(cursor.getColumnIndex("cachePath")));
                mMusicDownBean.downState = cursor.getInt(cursor.getColumnIndex("downState"));
                mMusicDownBean.downOrder = cursor.getLong(cursor.getColumnIndex("downOrder"));
                // The stored integer is 1 only when it was written as finished; any other value,
                // including 0, reads as false.
                if (cursor.getInt(cursor.getColumnIndex("isDownFinished")) == 1) {
                    mMusicDownBean.isDownFinished = true;
                } else {
                    mMusicDownBean.isDownFinished = false;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return mMusicDownBean;
    }

    /**
     * Returns "" when the bean is null, no row matches, or the stored path is empty. Otherwise it
     * returns the decoded path and closes the cursor before that early return.
     */
    public String getCachePath(AlbumBean albumBean) {
        if (albumBean == null) {
            return "";
        } else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.query("Table_MusicDownLoad", null, "fm_id = ?", new String[]{albumBean.id}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String cachePath = cursor.getString(cursor.getColumnIndex("cachePath"));
                if (!TextUtils.isEmpty(cachePath)) {
                    cursor.close();
                    return AppUtils.base64Decode(cachePath);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Unlike getCachePath, this passes the stored value to base64Decode even when no row matched,
     * in which case it decodes the initial empty string.
     */
    public String getCachePathById(String id) {
        if (TextUtils.isEmpty(id)) {
            return "";
        } else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.query("Table_MusicDownLoad", null, "fm_id = ?", new String[]{id}, null, null, null);
            String cachePath = "";
            if (cursor != null && cursor.moveToFirst()) {
                cachePath = cursor.getString(cursor.getColumnIndex("cachePath"));
            }
            if (cursor != null) {
                cursor.close();
            }
            return AppUtils.base64Decode(cachePath);
        }
    }

    /**
     * The query has no ordering clause, so the rows come back in whatever order SQLite returns
     * them. An empty table yields an empty list, not null.
     */
    public List<MusicDownBean> findAll() {
        List<MusicDownBean> list = new ArrayList<MusicDownBean>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("Table_MusicDownLoad", null, null, null, null, null, null);
        MusicDownBean mMusicDownBean;
        while (cursor != null && cursor.moveToNext()) {
            mMusicDownBean = new MusicDownBean();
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
            list.add(mMusicDownBean);
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Removes every download record; the table itself remains.
     */
    public void deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("Table_MusicDownLoad", null, null);
    }

    /**
     * Removes every row with this fm_id. A null bean does nothing.
     */
    public void delete(AlbumBean albumBean) {
        if (albumBean != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("Table_MusicDownLoad", "fm_id = ? ", new String[]{albumBean.id});
        }
    }
}
