/*
 * Tracks each followed user or topic under a key of the form "user_<id>" or "subject_<id>", kept
 * in two maps: the post id last seen and the newest post id the server reported. The singleton
 * loads both maps from AppPrefs JSON when it is built. Every mutating method rewrites both JSON
 * strings and posts an onHasNewAttentionEvent whose hasNew is recomputed from the maps. All public
 * methods are synchronized on the single instance, so the maps are only read or changed under that
 * lock.
 */
package com.jalsaza.universitypie.cache;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsaza.universitypie.model.EventBusModel.onHasNewAttentionEvent;
import com.jalsaza.universitypie.model.interfaceModel.CommunityHomeModel;
import com.jalsaza.universitypie.model.interfaceModel.FocusCenterResponseModel.FocusCacheID;
import com.jalsaza.universitypie.utils.AppPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 关注的用户、老师和话题的动态记录。每个关注对象记下看过的帖子id和服务器报来的最新帖子id，
 * 两者不同即有新动态。类型 "2" 为话题，其他为用户。
 */
public class AttentionCache {

    private static final String KEY_READ = "attention_read_posts";
    private static final String KEY_LATEST = "attention_latest_posts";

    private static AttentionCache instance;

    /**
     * Maps each key to the post id the user has already seen for that followed object.
     */
    private Map<String, String> readPosts;
    /**
     * Maps each key to the newest post id; hasNewAttention scans only this map, so a key missing
     * here never counts as new.
     */
    private Map<String, String> latestPosts;

    private AttentionCache() {
        readPosts = load(KEY_READ);
        latestPosts = load(KEY_LATEST);
    }

    public static synchronized AttentionCache getInstance() {
        if (instance == null) {
            instance = new AttentionCache();
        }
        return instance;
    }

    /**
     * 关注时记下当前最新的帖子，视为已看过
     */
    public synchronized void addAttention(String type, String id, String postId) {
        String key = key(type, id);
        readPosts.put(key, postId);
        latestPosts.put(key, postId);
        saveAndNotify();
    }

    /**
     * Has the same effect as addAttention: the reported post is also marked as read, so this call
     * never raises the new-post flag.
     */
    public synchronized void saveLatestPost(String type, String id, String postId) {
        addAttention(type, id, postId);
    }

    public synchronized void removeAttention(String type, String id) {
        String key = key(type, id);
        readPosts.remove(key);
        latestPosts.remove(key);
        saveAndNotify();
    }

    /**
     * 服务器返回的全部关注对象及其最新帖子。第一次见到且服务器说没有新动态的对象，其最新帖子记为已看过。
     */
    public synchronized void saveFocusAll(List<FocusCacheID> focusAll) {
        if (focusAll == null) {
            return;
        }
        // The server list replaces every latest entry, so objects absent from it drop out of the
        // new-post check, while their readPosts entries are kept.
        latestPosts.clear();
        for (FocusCacheID item : focusAll) {
            // Only type 2 uses subject_id; every other type is keyed by user_id, matching the
            // "2"/other split in key().
            String key = item.type == 2 ? key("2", String.valueOf(item.subject_id)) : key("1", String.valueOf(item.user_id));
            String postId = String.valueOf(item.post_id);
            latestPosts.put(key, postId);
            // A key that already has a read id keeps it, so a newer post id makes that object new.
            // A first-seen object with hasnew true gets no read entry, and a missing read entry
            // also counts as new.
            if (!readPosts.containsKey(key) && !item.hasnew) {
                readPosts.put(key, postId);
            }
        }
        saveAndNotify();
    }

    /**
     * 点开关注对象的帖子后记为已看过，userId 为空时按话题记
     */
    public synchronized void recordClick(String userId, String subjectId, String postId) {
        // A non-empty userId wins even when subjectId is also given.
        String key = !TextUtils.isEmpty(userId) ? key("1", userId) : key("2", subjectId);
        readPosts.put(key, postId);
        saveAndNotify();
    }

    public synchronized boolean hasNewAttention() {
        for (Map.Entry<String, String> entry : latestPosts.entrySet()) {
            // Any key whose latest id differs from its read id makes the result true, including a
            // key with no read entry; the scan stops at the first such key.
            if (!TextUtils.equals(entry.getValue(), readPosts.get(entry.getKey()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 该帖子是某个关注对象的最新帖子且还没看过
     */
    public synchronized boolean isNewPost(String type, CommunityHomeModel post) {
        if (post == null || TextUtils.isEmpty(post.id)) {
            return false;
        }
        // key(type, "") yields only the prefix, "subject_" for type "2" and "user_" otherwise, so
        // only objects of that kind are scanned.
        String prefix = key(type, "");
        for (Map.Entry<String, String> entry : latestPosts.entrySet()) {
            // The first object whose latest post is this post decides the answer; when two objects
            // share it, only the one met first in HashMap order is checked.
            if (entry.getKey().startsWith(prefix) && post.id.equals(entry.getValue())) {
                return !post.id.equals(readPosts.get(entry.getKey()));
            }
        }
        return false;
    }

    private String key(String type, String id) {
        return ("2".equals(type) ? "subject_" : "user_") + id;
    }

    private Map<String, String> load(String prefKey) {
        Map<String, String> map = null;
        String json = AppPrefs.getString(prefKey);
        if (!TextUtils.isEmpty(json)) {
            try {
                // The anonymous TypeToken subclass carries the generic HashMap<String, String>
                // type that Gson needs to build a typed map.
                map = new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Missing or unparsable JSON gives an empty map, so neither field is ever null.
        return map == null ? new HashMap<String, String>() : map;
    }

    private void saveAndNotify() {
        Gson gson = new Gson();
        AppPrefs.setString(KEY_READ, gson.toJson(readPosts));
        AppPrefs.setString(KEY_LATEST, gson.toJson(latestPosts));
        onHasNewAttentionEvent event = new onHasNewAttentionEvent();
        // hasNewAttention runs while the lock is still held, so the event reflects exactly the
        // state just saved.
        event.hasNew = hasNewAttention();
        EventBus.getDefault().post(event);
    }
}
