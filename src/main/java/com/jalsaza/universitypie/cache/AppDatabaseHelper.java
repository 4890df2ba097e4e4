/*
 * Keeps the app's local SQLite store behind one shared helper: it creates the tables, caches JSON
 * keyed by URL, imports and searches a school list, keeps recent school searches, and stores
 * per-user system messages and per-type notification state. Every method opens the database
 * through this one instance, so all callers share one connection. Other DAOs get their tables
 * created from here and reach the database through getInstance(). The school search and name
 * lookup need importSchoolInfo() to have filled SchoolInfo first, which isSchoolInfoLoaded()
 * checks. The notification methods all find a row by the key userId + notifyType.
 */
package com.jalsaza.universitypie.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.model.interfaceModel.UserSystemMessageModel;
import com.jalsaza.universitypie.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitypie.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

public class AppDatabaseHelper extends SQLiteOpenHelper {
	private static AppDatabaseHelper instance;
	/**
	 * File name of the database; changing it starts a new, empty database.
	 */
	private static String databaseName = "gaokaoInfo.db";
	/**
	 * Passed to SQLiteOpenHelper; raising it makes an existing database run onUpgrade once on its
	 * next open.
	 */
	public static int version = 9;
	/**
	 * The UNIQUE uniqueValue column holds userId + mid, so inserting the same message twice for a
	 * user is rejected instead of duplicated.
	 */
	private String userMessageTableSql = "CREATE TABLE if not exists [UserMessage] ( [id] " + "integer PRIMARY KEY AUTOINCREMENT, " + "[mid] INTEGER, " + "[hasDelete] INTEGER, " + "[userId] " + "varchar(30)," + "[type] varchar(30),[redirect_type] varchar(30),[title] varchar(30),[create_time] varchar(30),[redirectContent] "
			+ "varchar(30)," + "[uniqueValue] varchar(30) NOT NULL UNIQUE" + ");";
	/**
	 * uniqueValue holds userId + notifyType, so each user has at most one row per notification
	 * type.
	 */
	private String userMessageListTableSql = "CREATE TABLE if not exists [UserMessageList] ( [id] " + "integer PRIMARY KEY AUTOINCREMENT, " + "[userId] VARCHAR(50)," + "[notifyType] INTEGER," + "[hasNotify] INTEGER," + "[lastuserHeader] " + "varchar(300)," + "[uniqueValue] varchar(30) NOT NULL UNIQUE" + ");";
	/**
	 * Uses "if not exists", like the two statements above, so it can run again from onUpgrade
	 * without failing.
	 */
	private String attentionListTableSql = "CREATE TABLE if not exists [AttentionList] ( [id] " + "integer PRIMARY KEY AUTOINCREMENT, " + "[user_id] INTEGER, " + "[my_user_id] INTEGER, " + "[type] INTEGER, " + "[post_id] INTEGER," + "[subject_id] INTEGER," + "[has_new] INTEGER" + ");";

	/**
	 * The method is synchronized and the inner block locks again, so only one instance is built
	 * even when threads race on first use.
	 */
	public static synchronized AppDatabaseHelper getInstance() {
		if (instance == null) {
			synchronized (AppDatabaseHelper.class) {
				if (instance == null)
					instance = new AppDatabaseHelper();
			}
		}
		return instance;
	}

	private AppDatabaseHelper() {
		// Uses the application context so the helper does not hold on to any activity.
		super(GKApplication.getInstance(), databaseName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These first three tables have no "if not exists" and are created only here, when the
		// database file is first made.
		db.execSQL("CREATE TABLE [InterFaceCache] ( " + " [id] integer PRIMARY KEY AUTOINCREMENT, " + "[interfaceURL] VARCHAR(50)," + "[jsonText] " + "NTEXT, " + "[userID] " + "INTEGER" + ");");
		db.execSQL("CREATE TABLE [SchoolsearchHots] ( " + " [id] integer PRIMARY KEY AUTOINCREMENT, " + "[HotNames] varchar(30), " + "[UserID] INTEGER, " + "[HotDateTime] DATE" + ");");
		db.execSQL("CREATE TABLE [SchoolInfo] (" + "[id] INTEGER, " + "[SchoolName] varchar(60)," + "[NameLength] INTEGER," + "[SchoolHot] INTEGER" + ");");
		db.execSQL(this.userMessageTableSql);
		db.execSQL(this.userMessageListTableSql);
		db.execSQL(this.attentionListTableSql);
		// Each DAO writes its own table into the database being created, using the db passed in
		// instead of opening another one.
		MusicDownLoadDao.getInstance().createTable(db);
		MusicDownTaskDao.getInstance().createTable(db);
		AlbumFileCache.getInstance().createTable(db);
		DownloadDao.getInstance().createTable(db);
		Question5Dao.getInstance().createTable(db);
		QuestionDao.getInstance().createTable(db);
		QuestionProgressDao.getInstance().createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading only re-runs the create statements, so tables and rows that already exist are
		// kept and only missing tables are added.
		db.execSQL(this.userMessageTableSql);
		db.execSQL(this.userMessageListTableSql);
		db.execSQL(this.attentionListTableSql);
		MusicDownLoadDao.getInstance().createTable(db);
		MusicDownTaskDao.getInstance().createTable(db);
		AlbumFileCache.getInstance().createTable(db);
		DownloadDao.getInstance().createTable(db);
		Question5Dao.getInstance().createTable(db);
		QuestionDao.getInstance().createTable(db);
		QuestionProgressDao.getInstance().createTable(db);
	}

	/**
	 * SchoolInfo表中是否已经导入高校数据
	 */
	public boolean isSchoolInfoLoaded() {
		boolean isLoaded = false;
		// count always returns one row, so moveToNext succeeds and the result depends only on
		// whether the count is "0".
		SQLiteDatabase db = getWritableDatabase();
		// 利用游标查询数据
		Cursor c = db.rawQuery("select count(id) as counts from SchoolInfo", new String[] {});
		if (c.moveToNext()) {
			String counts = c.getString(c.getColumnIndex("counts"));
			if (!"0".equals(counts)) {
				isLoaded = true;
			}
		} else {
			if (c != null) {
				c.close();
			}
		}
		return isLoaded;
	}

	/**
	 * 导入高校数据
	 */
	public void importSchoolInfo() {
		String result = "";
		try {
			// The asset is read whole into one buffer whose size comes from available().
			InputStream in = GKApplication.getInstance().getAssets().open("temp.txt");
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);

			result = EncodingUtils.getString(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		SQLiteDatabase db = this.getWritableDatabase();
		// All inserts share one transaction, so the import commits as a whole or not at all.
		db.beginTransaction(); // 手动设置开始事务
		// Records are split by ',' and fields by '#' in the order id#name#length#hot; for example
		// "7#Example University#18#5" becomes id 7, name "Example University", NameLength 18,
		// SchoolHot 5.
		String[] list = result.split(",");

		try {
			// 批量插入SchoolInfo
			for (String s : list) {
				// A record with fewer than four '#' fields throws here; the catch below then skips
				// setTransactionSuccessful, so none of the rows are kept.
				String id = s.split("#")[0];
				String name = s.split("#")[1];
				String length = s.split("#")[2];
				String Hot = s.split("#")[3];
				ContentValues values = new ContentValues();
				values.put("id", id);
				values.put("SchoolName", name);
				values.put("NameLength", length);
				values.put("SchoolHot", Hot);
				db.insert("SchoolInfo", null, values); // 插入
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction(); // 处理完成
		}

	}

	/**
	 * 缓存接口数据
	 * 
	 * @param url
	 * @param json
	 */
	public void saveInterfaceCache(String url, String json) {
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			// The key is the MD5 of the URL, so getInterfaceCache must hash the URL the same way
			// to find the row.
			url = AppUtils.md5(url);
			db.beginTransaction();
			// Deleting before inserting, inside one transaction, leaves at most one cached entry
			// per URL, the newest one.
			db.delete("InterFaceCache", "interfaceURL=?", new String[] { url });
			ContentValues values = new ContentValues();
			values.put("interfaceURL", url);
			values.put("jsonText", json);
			values.put("userID", "");
			db.insert("InterFaceCache", null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 获取缓存的接口数据
	 * 
	 * @param url
	 * @return
	 */
	public String getInterfaceCache(String url) {
		String result = null;
		// An empty or null URL returns null without querying, the same result as a cache miss.
		if (TextUtils.isEmpty(url)) {
			return result;
		}
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("select jsonText from InterFaceCache where interfaceURL = ?", new String[] { AppUtils.md5(url) });
		if (c.moveToFirst()) {
			result = c.getString(c.getColumnIndex("jsonText"));
		}
		c.close();
		return result;
	}

	/**
	 * 保存本地搜索历史
	 * 
	 * @param HotName
	 */
	public void saveSchoolSearchHot(String HotName) {
		// This pattern sorts as text in time order, which is what the "order by HotDateTime" in
		// getSchoolSearchHots relies on.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			// Removing the old row for the same name means a repeated search moves to the top
			// instead of appearing twice.
			getWritableDatabase().execSQL("delete from SchoolsearchHots where HotNames = ?", new Object[] { HotName });
			ContentValues values = new ContentValues();
			values.put("HotNames", HotName);
			values.put("HotDateTime", sdf.format(new Date()));
			getWritableDatabase().insert("SchoolsearchHots", null, values);
		} catch (Exception e) {

		}
	}

	/**
	 * 获取本地搜索历史
	 */
	public List<SchoolInfo> getSchoolSearchHots() {
		List<SchoolInfo> hots = new ArrayList<SchoolInfo>();
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns only the three most recent searches; limit 0,3 means skip none and take three.
		String sql = "select HotNames from SchoolsearchHots order by HotDateTime desc limit 0,3";
		Cursor c = db.rawQuery(sql, new String[] {});
		while (c.moveToNext()) {
			SchoolInfo item = new SchoolInfo();
			item.uni_name = c.getString(c.getColumnIndex("HotNames"));
			// Each entry makes a further query to SchoolInfo; a name that is not there gets id
			// "0".
			item.uni_id = getSchoolIdByName(item.uni_name);
			hots.add(item);
		}
		c.close();
		return hots;
	}

	public void clearSchoolSearchHots() {
		getWritableDatabase().execSQL("delete from SchoolsearchHots");
	}

	/**
	 * 搜索高校
	 * 
	 * @param query
	 * @return
	 */
	public List<SchoolInfo> searchSchools(String query) {
		List<SchoolInfo> results = new ArrayList<SchoolInfo>();
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Shorter names come first, then lower SchoolHot values.
			String sql = "select id,SchoolName from SchoolInfo where SchoolName like ? order by NameLength, SchoolHot";
			Cursor c = db.rawQuery(sql, new String[] { "%" + query + "%" });
			while (c.moveToNext()) {
				SchoolInfo item = new SchoolInfo();
				item.uni_id = c.getString(c.getColumnIndex("id"));
				item.uni_name = c.getString(c.getColumnIndex("SchoolName"));
				// The LIKE match finds names that contain the query anywhere; comparing the prefix
				// keeps only names that start with it, so "Bei" keeps "Beijing Normal" but drops
				// "North Beijing".
				String nameSub = item.uni_name.substring(0, query.length());
				if (nameSub.equals(query)) {
					results.add(item);
				}
			}
			c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return results;
	}

	/**
	 * 获取学校id
	 * 
	 * @param schoolName
	 * @return
	 */
	public String getSchoolIdByName(String schoolName) {
		// "0" is returned both when no school has that exact name and when the query fails.
		String result = "0";
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String sql = "select id from SchoolInfo where SchoolName = ?";
			Cursor c = db.rawQuery(sql, new String[] { schoolName });
			if (c.moveToNext()) {
				result = c.getString(c.getColumnIndex("id"));
			}
			c.close();
		} catch (Exception ex) {
			result = "0";
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * 添加一条用户消息
	 */
	public void insertUserMessage(int mid, String userId, String type, String redirect_type, String title, String create_time, String redirectContent) {
		try {
			// Messages without a user id are never stored.
			if (TextUtils.isEmpty(userId)) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put("mid", mid);
			values.put("userId", userId);
			values.put("type", type);
			values.put("redirect_type", redirect_type);
			values.put("title", title);
			values.put("create_time", create_time);
			values.put("redirectContent", redirectContent);
			values.put("hasDelete", 0);
			String uniqueValue = userId + mid;
			values.put("uniqueValue", uniqueValue);
			// insert() returns -1 instead of throwing when uniqueValue already exists, so a
			// message that is already stored is silently skipped.
			getWritableDatabase().insert("UserMessage", null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 标记delete
	 * 
	 * @param userID
	 */
	public boolean markAllMessagesDeleted(String userID) {
		// Only sets hasDelete, so the rows stay and getLastMessageId still counts them.
		try {
			if (TextUtils.isEmpty(userID)) {
				return false;
			}
			ContentValues values = new ContentValues();
			values.put("hasDelete", 1);
			String whereClause = "userId=?";
			String[] whereArgs = { userID };
			getWritableDatabase().update("UserMessage", values, whereClause, whereArgs);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 标记delete
	 * 
	 * @param userID
	 */
	public boolean markMessageDeleted(String userID, int mid) {
		try {
			if (TextUtils.isEmpty(userID)) {
				return false;
			}
			// Builds the same key as insertUserMessage, so user "12" and mid 3 match the row keyed
			// "123".
			String uniqueValue = userID + mid;
			ContentValues values = new ContentValues();
			values.put("hasDelete", 1);

			String whereClause = "userId=?" + "and uniqueValue=?";
			String[] whereArgs = { userID, uniqueValue };
			getWritableDatabase().update("UserMessage", values, whereClause, whereArgs);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns every message that is not marked deleted, newest create_time first; page and
	 * pageSize do not limit the query.
	 */
	public List<UserSystemMessageModel> getUserMessages(String userID, int page, int pageSize) {
		List<UserSystemMessageModel> list = new ArrayList<UserSystemMessageModel>();
		Cursor c = null;
		try {
			if (TextUtils.isEmpty(userID)) {
				return list;
			}
			// SQLite column names are case-insensitive, so UserID here matches the userId column.
			String sql = "select * from UserMessage where UserID = ? AND hasDelete = 0 ORDER BY create_time  desc";
			c = getWritableDatabase().rawQuery(sql, new String[] { userID });
			while (c.moveToNext()) {
				UserSystemMessageModel item = new UserSystemMessageModel();
				int mid = c.getInt(c.getColumnIndex("mid"));
				String type = c.getString(c.getColumnIndex("type"));
				String redirect_type = c.getString(c.getColumnIndex("redirect_type"));
				String title = c.getString(c.getColumnIndex("title"));
				String create_time = c.getString(c.getColumnIndex("create_time"));
				String redirectContent = c.getString(c.getColumnIndex("redirectContent"));
				item.id = String.valueOf(mid);
				item.type = type;
				item.redirect_type = redirect_type;
				item.title = title;
				item.create_time = create_time;
				// redirect_type "0" fills redirect_url, "1" fills redirect_post, and any other
				// value leaves both unset.
				if ("0".equals(redirect_type)) {
					item.redirect_url = redirectContent;
				} else if ("1".equals(redirect_type)) {
					item.redirect_post = redirectContent;
				}
				list.add(item);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * 获取最后一条消息ID
	 * 
	 * @param user_id
	 * @return
	 */
	public int getLastMessageId(String user_id) {
		int id = 0;
		try {
			// Takes the highest mid for the user, including messages marked deleted; with no rows
			// it returns 0.
			String sql = "select mid from UserMessage where userId=? order by mid desc limit 0,1";
			Cursor c = getWritableDatabase().rawQuery(sql, new String[] { user_id });
			while (c.moveToNext()) {
				id = c.getInt(c.getColumnIndex("mid"));
			}
			if (c != null) {
				c.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return id;
	}

	/**
	 * 插入一条数据
	 */
	public void insertUserMessageList(String userId, int notifyType, int hasNotify, String lastUserHeader) {
		try {
			if (TextUtils.isEmpty(userId)) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put("userId", userId);
			values.put("notifyType", notifyType);
			values.put("hasNotify", hasNotify);
			values.put("lastuserHeader", lastUserHeader);
			// Same key as the UNIQUE column, so a second insert for the same user and type is
			// rejected; saveUserMessageList checks first and updates instead.
			String uniqueValue = userId + notifyType;
			values.put("uniqueValue", uniqueValue);
			getWritableDatabase().insert("UserMessageList", null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 判断是否存在该类型的消息
	 */
	public boolean userMessageListExists(String userId, int notifyType) {
		// -1 never matches a stored id, since AUTOINCREMENT ids start at 1, so it stays -1 only
		// when no row matched.
		int id = -1;
		try {
			if (TextUtils.isEmpty(userId)) {
				return false;
			}
			String uniqueValue = userId + notifyType;
			String sql = "select id from UserMessageList where  uniqueValue=?";
			Cursor c = getWritableDatabase().rawQuery(sql, new String[] { uniqueValue });
			while (c.moveToNext()) {
				id = c.getInt(c.getColumnIndex("id"));
			}
			if (c != null) {
				c.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (id == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 更新一条数据
	 */
	public boolean updateUserMessageList(String userId, int notifyType, int hasNotify, String lastUserHeader, boolean writeEmptyHeader) {
		// A hasNotify of -1 leaves that column unchanged. When writeEmptyHeader is true,
		// lastUserHeader is written even if empty; otherwise it is written only when non-empty. If
		// neither column is set, update throws on the empty values, and the method returns false.
		try {
			if (TextUtils.isEmpty(userId)) {
				return false;
			}

			String uniqueValue = userId + notifyType;
			ContentValues values = new ContentValues();
			if (-1 != hasNotify) {
				values.put("hasNotify", hasNotify);
			}
			if (writeEmptyHeader) {
				values.put("lastuserHeader", lastUserHeader);
			} else if (!TextUtils.isEmpty(lastUserHeader)) {
				values.put("lastuserHeader", lastUserHeader);
			}

			String whereClause = "uniqueValue=?";
			String[] whereArgs = { uniqueValue };
			getWritableDatabase().update("UserMessageList", values, whereClause, whereArgs);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 插入或更新一条数据
	 */
	public void saveUserMessageList(String userId, int notifyType, int hasNotify, String lastUserHeader, boolean writeEmptyHeader) {
		// Insert or update in two steps; calls from different threads may both see no row, and the
		// second insert is then rejected by the UNIQUE key.
		if (userMessageListExists(userId, notifyType)) {
			updateUserMessageList(userId, notifyType, hasNotify, lastUserHeader, writeEmptyHeader);
		} else {
			insertUserMessageList(userId, notifyType, hasNotify, lastUserHeader);
		}
	}

	/**
	 * 获取未读信息
	 */
	public int getHasNotify(String userId, int notifyType) {
		// 0 is returned for an empty user id, for a missing row and for a failed query.
		int hasNotify = 0;
		if (TextUtils.isEmpty(userId)) {
			return hasNotify;
		}
		try {
			String uniqueValue = userId + notifyType;
			String sql = "select hasNotify from UserMessageList where  uniqueValue=?";
			Cursor c = getWritableDatabase().rawQuery(sql, new String[] { uniqueValue });
			while (c.moveToNext()) {
				hasNotify = c.getInt(c.getColumnIndex("hasNotify"));
			}
			if (c != null) {
				c.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return hasNotify;
	}

	/**
	 * 获取最后的用户头像
	 */
	public String getLastUserHeader(String userId, int notifyType) {
		String lastUserHeader = "";
		if (TextUtils.isEmpty(userId)) {
			return lastUserHeader;
		}
		Cursor c = null;
		try {
			String uniqueValue = userId + notifyType;
			String sql = "select lastuserHeader from UserMessageList where uniqueValue=?";
			c = getWritableDatabase().rawQuery(sql, new String[] { uniqueValue });
			// Returns the header of the first matching row; the finally block still closes the
			// cursor on this early return.
			while (c.moveToNext()) {
				lastUserHeader = c.getString(c.getColumnIndex("lastuserHeader"));
				return lastUserHeader;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return lastUserHeader;
	}

}
