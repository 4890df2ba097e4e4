/*
 * Wraps one private SharedPreferences file behind static getters and setters, so the app reads and
 * writes settings, flags and cached objects without handling an editor. init must run once before
 * any other call, because every method goes through the shared prefs field. Objects such as the
 * user, the current and recent FM albums and the province are turned into JSON with Gson,
 * Base64-encoded and stored as strings, then decoded the same way on read. The logged-in user is
 * also held in memory, so setUserInfo and getUserInfo agree without a disk read, and per-user
 * flags build their keys from that user's id.
 */
package com.jalsaza.universitypie.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitypie.activity.ThirdLoginActivity;
import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;
import com.jalsaza.universitypie.model.interfaceModel.ProvInfoResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.RecentlyFMBean;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppPrefs {
	/**
	 * Stays null until init runs; every accessor dereferences it, so a call before init throws
	 * NullPointerException.
	 */
	private static SharedPreferences prefs = null;
	private static final String SHARED_KEY_SETTING_GROUPS_SYNCED = "SHARED_KEY_SETTING_GROUPS_SYNCED";
	/**
	 * In-memory copy of the user, written by setUserInfo and filled lazily by getUserInfo;
	 * volatile so a value set on one thread is seen by others.
	 */
	private static volatile UserInfoModelNew currentUser = null;
	
	public static void init(Context ctx){
		// Only the first call opens the file; later calls keep the existing instance whatever
		// context they pass.
		if(prefs==null){
			prefs = ctx.getSharedPreferences("gaokao_info", Context.MODE_PRIVATE);
		}
	}
	
	public static void setFirstOpenRanklist(boolean flag){
		// apply() writes asynchronously, so readers see the new value at once but it reaches disk
		// later.
		prefs.edit().putBoolean("gaokao_first_open_ranklist",flag).apply();
	}
	
	public static boolean getFirstOpenRanklist(){
		// Defaults to true, so a fresh install reports a first open until false is stored.
		return prefs.getBoolean("gaokao_first_open_ranklist", true);
	}
	
	public static void setFirstOpenEveryday(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("gaokao_first_open_everyday", value);
		editor.apply();
	}
	
	public static boolean getFirstOpenEveryday() {
		return prefs.getBoolean("gaokao_first_open_everyday", true);
	}
	
	public static String getString(String key){
		// Returns null, not an empty string, when the key was never stored.
		return prefs.getString(key, null);
	}
	
	public static void setString(String key,String value){
		prefs.edit().putString(key, value).apply();
	}
	
	public static boolean getBoolean(String key){
		return getBoolean(key, false);
	}
	
	public static boolean getBoolean(String key,boolean defaultValue){
		return prefs.getBoolean(key, defaultValue);
	}
	
	public static void setBoolean(String key,boolean value){
		prefs.edit().putBoolean(key, value).apply();
	}
	
	public static void setUserInfo(UserInfoModelNew user){
		// The cache is replaced before encoding, so getUserInfo returns this object even if the
		// write below fails.
		currentUser = user;
		if(user == null || TextUtils.isEmpty(user.user_id))
		{
			setString("gaokaopai_userinfo", "");
		}
		try {
			// Gson output is Base64-encoded with the platform default charset; getUserInfo decodes
			// with the same charset and flags.
			byte[] encode = Base64.encode(new Gson().toJson(user).getBytes(), Base64.DEFAULT);
			setString("gaokaopai_userinfo", new String(encode));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static UserInfoModelNew getUserInfo(){
		// A cached user, even an empty default, short-circuits the read, so stored data is parsed
		// at most once until setUserInfo replaces the cache.
		if(null != currentUser){
			return currentUser;
		}
		
		// Decode or parse failures are swallowed, leaving the cache null so the fallback below
		// applies.
		try {
			String userinfo = prefs.getString("gaokaopai_userinfo", "");
			if(!TextUtils.isEmpty(userinfo)){
				byte[] decode = Base64.decode(userinfo.getBytes(), Base64.DEFAULT);
				userinfo = new String(decode);
				currentUser = new Gson().fromJson(userinfo, UserInfoModelNew.class);
			}
		} catch (Exception e) {			
		}
		// Never returns null: with nothing stored or unreadable data, an empty UserInfoModelNew is
		// cached and returned.
		if(null == currentUser){
			currentUser = new UserInfoModelNew();
		}
		return currentUser;
	}
	
	public static String getRecommendScheduleData(){
		return prefs.getString("gaokao_RecommendScheduleData", "");
	}
	
	public static void setRecommendScheduleData(String data){
		Editor editor = prefs.edit();
		editor.putString("gaokao_RecommendScheduleData", data);
		editor.apply();
	}
	
	public static  String getForecastClickData(){
		return prefs.getString("gaokao_ForecastClickData", "");
	}
	
	public static void setForecastClickData(String data){
		Editor editor = prefs.edit();
		editor.putString("gaokao_ForecastClickData", data);
		editor.apply();
	}
	
	/**
	 * Returns null when nothing is stored or the JSON does not parse into
	 * ThirdLoginActivity.Count; it reads the same key that saveCredentials and setCountInfoJson
	 * write.
	 */
	public static ThirdLoginActivity.Count getCountInfo() {
		String countInfoJson = AppPrefs.getCountInfoJson();
		ThirdLoginActivity.Count count = null;
		if (TextUtils.isEmpty(countInfoJson)) {
			return null;
		}
		
		try {
			count = new Gson().fromJson(countInfoJson,
					ThirdLoginActivity.Count.class);
		} catch (Exception e) {

		}
		return count;
	}
	
	public static String getCountInfoJson(){
		return prefs.getString("gaokao_countInfo", "");
	}
	
	public static void setCountInfoJson(String value){
		Editor editor = prefs.edit();
		editor.putString("gaokao_countInfo", value);
		editor.apply();
	}
	
	// Stored format: "key,value&key,value&..."
	public static HashMap<Integer, Integer> getForecastClickMap(){
		// Example: "3,5&7,2" yields {3=5, 7=2}. Returns null for blank data or data without any
		// comma; pairs that do not split into exactly two parts are skipped, and a non-integer
		// part throws NumberFormatException out of this method.
		String data = getForecastClickData();	
		HashMap<Integer, Integer> result = null;
		if (TextUtils.isEmpty(data.trim())) {
			return null;
		}
		if (data.contains(",")) {
			String[] arr = data.split("&");
			if (arr != null && arr.length > 0) {
				result = new HashMap<Integer, Integer>();
				for (int i = 0; i < arr.length; i++) {
					String pair = arr[i];
					if (TextUtils.isEmpty(pair.trim())) {
						continue;
					}
					if (pair.contains(",")) {
						String[] arr2 = pair.split(",");
						if (arr2.length == 2) {
							String key = arr2[0];
							String value = arr2[1];
							key = key.replace("&", "").trim();
							value = value.replace("&", "").trim();
							// A repeated key keeps the value of its last occurrence.
							result.put(Integer.parseInt(key), Integer.parseInt(value));
						}
					}
				}
			}
		}
		return result;
	}
	
	public static void setForecastClickMap(HashMap<Integer, Integer> data) {
		if (data == null) {
			return;
		}
		// Joins entries as key,value separated by &, e.g. {3=5, 7=2} gives "3,5&7,2" in HashMap
		// iteration order; an empty map stores an empty string, which getForecastClickMap reads
		// back as null.
		String sp = "";
		for (Map.Entry<Integer, Integer> item : data.entrySet()) {
			String pair = item.getKey() + "," + item.getValue();
			sp += (pair + "&");
		}
		if (sp.endsWith("&")) {
			sp = sp.substring(0, sp.length() - 1);
		}
		AppPrefs.setForecastClickData(sp);
	}

	/**
	 * Stores the province id and name as Base64 JSON under the key getProvInfo reads.
	 */
	public static void saveProvInfo(String prov_id, String prov_name) {
		ProvInfoResponseModel.ProvInfoModel model = new ProvInfoResponseModel.ProvInfoModel();
		model.prov_id = prov_id;
		model.prov_name = prov_name;
		Gson gson = new GsonBuilder().create();
		String info = gson.toJson(model);
		setString("gaokao_userinfo_gps", new String(Base64.encode(info.getBytes(), Base64.DEFAULT)));
	}
	
	public static String[] getProvInfo(){
		String info = prefs.getString("gaokao_userinfo_gps", "");
		// Returns {prov_id, prov_name}, or null when nothing usable is stored, since any decode,
		// parse or null-object failure is caught.
		try {
			Gson gson = new GsonBuilder().create();
			ProvInfoResponseModel.ProvInfoModel provInfo = gson.fromJson(new String(Base64.decode(info.getBytes(), Base64.DEFAULT)), ProvInfoResponseModel.ProvInfoModel.class);
			
			
			return new String[]{ provInfo.prov_id, provInfo.prov_name};
		}catch (Exception e) {
		}
		
		return null;
	}
	
	/**
	 * Writes account and psw as a JSON map under the count-info key, so getCountInfo later parses
	 * this map.
	 */
	public static void saveCredentials(String account, String pwd){
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("account", account);
		infoMap.put("psw", pwd);
		Gson g = new GsonBuilder().create();
		String str = g.toJson(infoMap);
		AppPrefs.setCountInfoJson(str);
	}
	
	public static void updateFocusCount(boolean isInc){
		
		// Works on the cached user object, so the change is visible to getUserInfo callers before
		// it is persisted.
		UserInfoModelNew userInfoModel = AppPrefs.getUserInfo();
		try {
			// A missing or empty stat list or a non-numeric focus_num throws here and is
			// swallowed, leaving the user unchanged.
			int num = Integer.parseInt(userInfoModel.stat.get(0).focus_num);
			if (isInc) {
				userInfoModel.stat.get(0).focus_num = (num + 1) + "";
			} else {
				// Decrement never goes below zero: "0" stays "0" because max(-1, 0) is 0.
				userInfoModel.stat.get(0).focus_num = Math.max(num - 1, 0)
						+ "";
			}
			AppPrefs.setUserInfo(userInfoModel);

		} catch (Exception e) {

		}
		
	}

	public static void setUserFlag(String key,boolean flag){
		// Prefixing the user id with # scopes the flag to one user, e.g. id 42 and key "guide"
		// give "42#guide".
		String userKey = getUserInfo().user_id + "#" + key;
		setBoolean(userKey, flag);
	}
	
	public static boolean getUserFlag(String key){
		String userKey = getUserInfo().user_id + "#" + key;
		return getBoolean(userKey);
	}
	
	public static void setSettingGroupsSynced(boolean synced) {
		setBoolean(SHARED_KEY_SETTING_GROUPS_SYNCED, synced);
	}
	
	public static boolean isSettingGroupsSynced() {
		// Defaults to false when never set.
		return getBoolean(SHARED_KEY_SETTING_GROUPS_SYNCED);
	}
	
	public static boolean isDeleteMessagesWhenExitGroup() {
		return getBoolean("shared_key_setting_delete_messages_when_exit_group");
	}
	public static String getAvatar(){
		return getUserInfo().avatar;
	}
	
	public static void setRecentFmList(List<AlbumBean> list) {
		// When AppUtils.isEmpty reports the list empty, nothing is written, so the previously
		// saved list stays stored.
		if (AppUtils.isEmpty(list)) {
			return;
		}
		try {
			RecentlyFMBean recent = new RecentlyFMBean();
			recent.list = list;
			byte[] encode = Base64.encode(new Gson().toJson(recent)
					.getBytes(), Base64.DEFAULT);
			setString("gaokao_fm_recentet_list", new String(encode));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static List<AlbumBean> getRecentFmList() {
		RecentlyFMBean recentlyFMBean = null;
		// Returns null when nothing is stored or decoding fails; otherwise the list held inside
		// the stored RecentlyFMBean.
		try {
			String recentlyFMListStr = getString("gaokao_fm_recentet_list");
			if (!TextUtils.isEmpty(recentlyFMListStr)) {
				byte[] decode = Base64.decode(recentlyFMListStr.getBytes(),
						Base64.DEFAULT);
				recentlyFMListStr = new String(decode);
				Gson gson = new GsonBuilder().create();
				recentlyFMBean = gson.fromJson(recentlyFMListStr,
						RecentlyFMBean.class);
				if (recentlyFMBean != null) {
					return recentlyFMBean.list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static void setCurrentFm(AlbumBean album) {
		// A null album is ignored, so the previously saved current album stays stored.
		if (album == null) {
			return;
		}
		
		try {
			byte[] encode = Base64.encode(new Gson().toJson(album).getBytes(),
					Base64.DEFAULT);
			setString("gaokao_fm_cur", new String(encode));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static AlbumBean getCurrentFm() {
		try {
			String str = getString("gaokao_fm_cur");
			if (!TextUtils.isEmpty(str)) {
				byte[] decode = Base64.decode(str.getBytes(), Base64.DEFAULT);
				str = new String(decode);
				Gson gson = new GsonBuilder().create();
				return gson.fromJson(str, AlbumBean.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static void setFmPlayIn3gState(boolean state) {
		// Stored as a string code, "2" for true and "1" for false; getFmPlayIn3gState returns "0"
		// when never set, giving three states.
		setString("shared_key_fm_play_in_3gstate", state ? "2" : "1");
	}
	
	public static String getFmPlayIn3gState() {
		String state = AppPrefs.getString("shared_key_fm_play_in_3gstate");
		return TextUtils.isEmpty(state) ? "0" : state;
	}
	
	public static int getUserUnreadNum() {
		return getInt("user_unread_num", 0);
	}
	
	public static void setUserUnreadNum(int num) {
		setInt("user_unread_num", num);
	}
	
	public static int getInt(String key,int defValue) {
		// defValue is used only if the key is absent; a key stored as another type makes
		// SharedPreferences throw ClassCastException.
		return prefs.getInt(key, defValue);
	}
	
	public static void setInt(String key,int value) {
		prefs.edit().putInt(key, value).apply();
	}
}
