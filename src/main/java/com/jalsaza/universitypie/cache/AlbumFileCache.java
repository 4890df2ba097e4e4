/*
 * Keeps a SQLite index from an album entry's id, stored in fm_id, to the local file written while
 * it streamed, along with the entry's display fields. The private constructor takes the shared
 * AppDatabaseHelper. createTable must have run on that database before findByAlbum or
 * saveMusicCache touch the table. A lookup starts from the AlbumBean, so the returned bean carries
 * the album's current metadata and only cachePath comes from the table. saveMusicCache upserts by
 * fm_id, so repeated saves for one album rewrite its row instead of adding more.
 */
package com.jalsaza.universitypie.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;
import com.jalsaza.universitypie.model.usuallyModel.MusicCacheBean;

/**
 * 在线播放时缓存下来的音频文件索引（Table_AlbumFileCache），按 fm_id 对应专辑。
 */
public class AlbumFileCache {
    private AppDatabaseHelper dbHelper;
    private static AlbumFileCache instance;

    private AlbumFileCache() {
        if (dbHelper == null) {
            dbHelper = AppDatabaseHelper.getInstance();
        }
    }

    /**
     * Creates the single instance on the first call; later calls return the same object.
     */
    public static AlbumFileCache getInstance() {
        if (instance == null) {
            instance = new AlbumFileCache();
        }
        return instance;
    }

    public void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE if not exists [Table_AlbumFileCache] ( [id] integer PRIMARY KEY AUTOINCREMENT, " +
                "[fm_id] NTEXT, [title] NTEXT, [pic] NTEXT, " +
                "[music] NTEXT,[duration] NTEXT,[size] NTEXT,[cachePath] NTEXT);";
        db.execSQL(sql);
    }

    /**
     * 返回该专辑的缓存记录；没有记录时返回一条带专辑信息、cachePath 为空的新记录。
     * 专辑为空或没有 id 时返回 null。
     */
    public MusicCacheBean findByAlbum(AlbumBean album) {
        // A null album or an empty id gives null, unlike the no-row case, which still returns a
        // filled bean.
        if (album == null || TextUtils.isEmpty(album.id)) {
            return null;
        }
        MusicCacheBean bean = new MusicCacheBean();
        bean.id = album.id;
        bean.title = album.title;
        bean.pic = album.pic;
        bean.music = album.music;
        bean.duration = album.duration;
        bean.size = album.size;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only the first matching row is read; saves through saveMusicCache keep one row per
        // fm_id.
        Cursor cursor = db.query("Table_AlbumFileCache", null, "fm_id = ? ", new String[]{album.id}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // cachePath stays null when no row exists, and getAlbumLocalPath treats that as
            // nothing cached.
            bean.cachePath = cursor.getString(cursor.getColumnIndex("cachePath"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return bean;
    }

    /**
     * 有记录则更新，没有则插入。
     */
    public void saveMusicCache(MusicCacheBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.id)) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fm_id", bean.id);
        values.put("title", bean.title);
        values.put("pic", bean.pic);
        values.put("music", bean.music);
        values.put("duration", bean.duration);
        values.put("size", bean.size);
        values.put("cachePath", bean.cachePath);
        // update returns how many rows changed, and 0 means no row exists for this fm_id yet, so
        // the same values are inserted. Example: the first save of id "7" updates 0 rows and
        // inserts, and a second save updates 1 row and skips the insert.
        if (db.update("Table_AlbumFileCache", values, "fm_id = ? ", new String[]{bean.id}) <= 0) {
            db.insert("Table_AlbumFileCache", null, values);
        }
    }

    /**
     * 清空缓存索引（文件由调用方删除）
     */
    public void clear() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where-clause deletes every row, while the cached files on disk are left in place.
        db.delete("Table_AlbumFileCache", null, null);
    }
}
