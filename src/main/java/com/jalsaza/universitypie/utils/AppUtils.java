/*
 * Gathers static helpers used across the app, and most of them reach the Application instance
 * through context() instead of taking a Context. User checks read the cached user from AppPrefs.
 * Request helpers sign calls with getUserToken, the md5 of the user id, and pass results through
 * RequestManager callbacks. The audio helpers check the download table and AlbumFileCache to find
 * a playable local file. getInstance exists only for the instance method isEmui.
 */
package com.jalsaza.universitypie.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.model.MyInterface.ChangeMajorStat;
import com.jalsaza.universitypie.model.MyInterface.ChangeSchoolStat;
import com.jalsaza.universitypie.model.MyInterface.StringResulCallback;
import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;
import com.jalsaza.universitypie.model.interfaceModel.DayTaskBean;
import com.jalsaza.universitypie.model.interfaceModel.ForecastQuestionInfoModelNet;
import com.jalsaza.universitypie.model.interfaceModel.ForecastQuestionOptionContentDataModel;
import com.jalsaza.universitypie.model.interfaceModel.ForecastRecommendScheduleResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitypie.model.usuallyModel.MusicCacheBean;
import com.jalsaza.universitypie.model.usuallyModel.MusicDownBean;
import com.jalsaza.universitypie.model.usuallyModel.Question5Bean;
import com.jalsaza.universitypie.model.usuallyModel.QuestionTempBean;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.cache.AlbumFileCache;
import com.jalsaza.universitypie.cache.MusicDownLoadDao;
import com.jalsaza.universitypie.widget.PeriscopeLayout;

import java.io.Closeable;
import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

/**
 * 应用通用工具：用户状态、gkptoken、网络状态、屏幕尺寸、通知等
 */
public class AppUtils {

    /**
     * The same id is used to create the channel and to build each notification, so on API 26 and
     * above notifications go to the channel created in showNotification.
     */
    private static final String NOTIFY_CHANNEL_ID = "push";
    private static AppUtils instance;

    public static AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    /**
     * 是否为华为EMUI系统
     */
    public boolean isEmui() {
        // A case-insensitive match on either the manufacturer or the brand string is enough.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Helpers that need a Context use the Application, so none of them hold an Activity.
     */
    private static Context context() {
        return GKApplication.getInstance();
    }

    // ---------------- 用户 ----------------

    public static boolean isUserIdValid(UserInfoModelNew user) {
        // A user id of "0" counts the same as having no id.
        return user != null && !TextUtils.isEmpty(user.user_id) && !"0".equals(user.user_id);
    }

    public static boolean isUserLoggedIn() {
        return isUserIdValid(AppPrefs.getUserInfo());
    }

    public static boolean isCurrentUserTeacher() {
        return AppPrefs.getUserInfo().isTeacher();
    }

    /**
     * 当前用户是否开通了会员（任一等级）
     */
    public static boolean hasVipInfo() {
        return !isEmpty(AppPrefs.getUserInfo().vip_info);
    }

    /**
     * 只看第一条会员信息，等级"100"为超级会员(SVIP)
     */
    public static boolean isVipLevel100(UserInfoModelNew user) {
        return user != null && !isEmpty(user.vip_info) && user.vip_info.get(0) != null
                && "100".equals(user.vip_info.get(0).vip_level);
    }

    /**
     * 当前用户是否为SVIP
     */
    public static boolean isVip() {
        return isVipLevel100(AppPrefs.getUserInfo());
    }

    /**
     * 接口用的gkptoken：用户id的md5，未登录时为空
     */
    public static String getUserToken(String userId) {
        // For userId "123" the token is md5("123") as 32 lowercase hex characters; empty or null
        // ids return "" without hashing.
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        return md5(userId);
    }

    /**
     * 获取短信验证码时的token：手机号与类型拼接后的md5
     */
    public static String signParams(String mobile, String type) {
        // The two values are joined with no separator, so mobile "138" and type "205" hash the
        // string "138205".
        return md5(mobile + type);
    }

    /**
     * 网页地址统一带上uid和gkptoken
     */
    public static String appendUserParams(String url, UserInfoModelNew user) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // A null user or null user_id gives uid "", so both keys are still written and the token
        // is "".
        String uid = user == null || user.user_id == null ? "" : user.user_id;
        String token = getUserToken(uid);
        // A template with empty placeholders is filled in place rather than appended to.
        if (url.contains("uid=&gkptoken=")) {
            return url.replace("uid=&gkptoken=", "uid=" + uid + "&gkptoken=" + token);
        }
        // Any other URL that already has a gkptoken is left untouched, even if its uid belongs to
        // another user.
        if (url.contains("gkptoken=")) {
            return url;
        }
        // Example: "a/p?x=1" with uid "5" becomes "a/p?x=1&uid=5&gkptoken=" followed by md5("5");
        // a URL without "?" gets "?" as the separator.
        return url + (url.contains("?") ? "&" : "?") + "uid=" + uid + "&gkptoken=" + token;
    }

    public static String buildUniIdUrl(String url, String uniId, String isApp) {
        // appendParam runs twice, so the result ends with "uni_id=<uniId>&isapp=<isApp>", with
        // null values written as empty.
        return appendParam(appendParam(url, "uni_id", uniId), "isapp", isApp);
    }

    public static String buildCidUrl(String url, String cid, String isApp) {
        return appendParam(appendParam(url, "cid", cid), "isapp", isApp);
    }

    private static String appendParam(String url, String key, String value) {
        if (url == null) {
            return null;
        }
        // The value is appended without URL encoding, and a null value becomes "key=" so the key
        // is still present.
        return url + (url.contains("?") ? "&" : "?") + key + "=" + (value == null ? "" : value);
    }

    /**
     * 取地址中的参数值，也支持 gaokao://native_control/type=1 这类地址；没有时返回""
     */
    public static String getQueryParam(String url, String key) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return "";
        }
        // The key must start the string or follow ?, &, / or #, so "id" does not match inside
        // "uid=", and the value runs up to the next & or #. Example: "a?x=1&id=9#top" with key
        // "id" gives "9".
        Matcher matcher = Pattern.compile("(?:^|[?&/#])" + Pattern.quote(key) + "=([^&#]*)").matcher(url);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * QQ头像地址末尾的尺寸换成100
     */
    public static String toLargeAvatarUrl(String avatarUrl) {
        // Only a trailing "/40" is replaced, so ".../abc/40" becomes ".../abc/100" and any other
        // ending is returned unchanged.
        if (avatarUrl != null && avatarUrl.endsWith("/40")) {
            return avatarUrl.substring(0, avatarUrl.length() - 3) + "/100";
        }
        return avatarUrl;
    }

    public static boolean isValidPhone(String phone) {
        // Accepts exactly 11 digits, starting with 1 followed by 3, 4, 5, 7 or 8; spaces or a
        // country prefix fail.
        return phone != null && phone.matches("^1[34578]\\d{9}$");
    }

    public static boolean isFlagOn(String flag) {
        // Only the exact string "1" is on; null, "0" and " 1" are all off.
        return "1".equals(flag);
    }

    // ---------------- 编码 ----------------

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null text is hashed as an empty string instead of throwing.
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Each byte is masked to 0–255 and printed as two lowercase hex digits, giving 32
                // characters for the 16-byte digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns "" instead of throwing.
            return "";
        }
    }

    /**
     * 正确答案各部分的值依次拼接后取md5
     */
    public static String md5(List<ForecastQuestionOptionContentDataModel> answer) {
        StringBuilder sb = new StringBuilder();
        if (answer != null) {
            for (ForecastQuestionOptionContentDataModel item : answer) {
                // Null items and null values are skipped, and values are joined with no separator,
                // so ["A","B"] and ["AB"] give the same digest.
                if (item != null && item.value != null) {
                    sb.append(item.value);
                }
            }
        }
        return md5(sb.toString());
    }

    public static String base64Encode(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // getBytes uses the platform default charset, and NO_WRAP keeps the output on a single
        // line.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    public static String base64Decode(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            // Malformed Base64 throws IllegalArgumentException, which is turned into "".
            return new String(Base64.decode(text, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    // ---------------- 集合/IO ----------------

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Any exception from close is discarded.
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    public static void copyToClipboard(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip; "text" is the clip's label, not its content.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    // ---------------- 网络 ----------------

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as having no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        // A connected mobile network returns false, because TYPE_WIFI is also required.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 移动网络下且设置里关闭了3G/4G播放时不能播放或下载电台
     */
    public static boolean canPlayAudio(Context ctx) {
        // Returns false only when there is a connection, it is not Wi-Fi and the stored 3G/4G
        // state is "1"; with no connection at all it returns true.
        return !(isNetworkConnected() && !isWifiConnected() && "1".equals(AppPrefs.getFmPlayIn3gState()));
    }

    public static void showMobileDataWarning(Context ctx) {
        CommonUtils.showShortToast("当前为移动网络，已关闭3G/4G网络下播放和下载");
    }

    // ---------------- 设备/应用 ----------------

    public static boolean isHighMemoryDevice() {
        // Compares the VM heap limit for this process with 128 MiB, which is 134217728 bytes.
        return Runtime.getRuntime().maxMemory() >= 128L * 1024 * 1024;
    }

    public static boolean isAppForeground() {
        ActivityManager manager = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process named after the package is checked, so processes with other names
            // are ignored.
            if (context().getPackageName().equals(info.processName)) {
                // Only IMPORTANCE_FOREGROUND counts; any lower importance, including visible,
                // returns false.
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static int getAppVersionCode() {
        PackageInfo info = packageInfo();
        // 0 means the package info could not be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo() {
        // NameNotFoundException for the app's own package gives null.
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getMetaDataValue(String key) {
        try {
            ApplicationInfo info = context().getPackageManager().getApplicationInfo(context().getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(key);
                // A non-string value, such as an integer, comes back as its String.valueOf text; a
                // missing key or a missing metaData bundle gives null.
                return value == null ? null : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 本机标识：第一次生成后存入AppPrefs
     */
    public static String getDeviceUuid() {
        String uuid = AppPrefs.getString("device_uuid");
        if (TextUtils.isEmpty(uuid)) {
            // A random UUID is created only when none is stored, so later calls return the same
            // value for as long as the stored one remains.
            uuid = UUID.randomUUID().toString();
            AppPrefs.setString("device_uuid", uuid);
        }
        return uuid;
    }

    /**
     * 启动时在后台准备分享图标，并更新推荐学习进度
     */
    public static void syncInBackground() {
        FileUtils2.saveShareIconIfAbsent();
        CommonUtils.refreshRecommendSchedule();
    }

    // ---------------- 屏幕 ----------------

    public static int getScreenWidth() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity() {
        return context().getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * getScreenDensity() + 0.5f);
    }

    public static int spToPx(float sp) {
        // Uses scaledDensity, so the user's font size setting is applied.
        return (int) (sp * context().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getStatusBarHeight() {
        int resId = context().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 24dp when the system dimension cannot be found.
        return resId > 0 ? context().getResources().getDimensionPixelSize(resId) : dpToPx(24);
    }

    // ---------------- 界面 ----------------

    /**
     * 延时在主线程发送EventBus事件
     */
    public static void postEventAfterDelay(final Object event, long delayMillis) {
        // A new Handler on the main Looper is made on each call, so the event is posted on the
        // main thread even when called from a background thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        }, delayMillis);
    }

    /**
     * 点赞动画：从location（窗口坐标）处、宽为width的图标正中冒出一颗心
     */
    public static void showPeriscopeAnimation(PeriscopeLayout layout, int[] location, int width) {
        if (layout == null || location == null) {
            return;
        }
        // x is the icon's horizontal centre, using integer division, and y is its top edge.
        // Example: location {100, 400} and width 41 give (120, 400).
        layout.addHeart(location[0] + width / 2, location[1]);
    }

    /**
     * 通知栏消息，点击打开cls，extras为intent参数
     */
    public static void showNotification(Class<?> cls, Bundle extras, String title, String text, int notifyId) {
        Context ctx = context();
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Runs on every call; creating a channel whose id already exists does not add a second
            // channel.
            manager.createNotificationChannel(new NotificationChannel(NOTIFY_CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(ctx, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // NEW_TASK is needed because the intent is launched from the Application context, not from
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            // FLAG_IMMUTABLE is added only from API 23, where it first exists; FLAG_UPDATE_CURRENT
            // replaces the extras of an existing PendingIntent with the same request code.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // notifyId is also the request code, so notifications with different ids keep separate
        // PendingIntents and extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, notifyId, intent, flags);
        // API 21 and above use ic_notify_21 as the small icon, and older versions use ic_notify.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, NOTIFY_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher))
                .setSmallIcon(Build.VERSION.SDK_INT > 20 ? R.drawable.ic_notify_21 : R.drawable.ic_notify)
                .setWhen(System.currentTimeMillis());
        // Reusing a notifyId replaces the earlier notification instead of adding a new one.
        manager.notify(notifyId, builder.build());
    }

    /**
     * 每日任务“去完成”：按任务的value_type/value跳转
     */
    public static void handleDayTaskClick(Activity activity, DayTaskBean task) {
        if (activity == null || task == null) {
            return;
        }
        // Routing is handed to ActivityRouter with the task's value_type and value.
        ActivityRouter.route(activity, task.value_type, task.value);
    }

    // ---------------- 请求 ----------------

    /**
     * 获取短信验证码，type 205注册/绑定，210找回密码
     */
    public static void requestSigned(String mobile, String type, ResponseCallback2 callback) {
        // Only mobile is URL-encoded in the address; the signature is computed from the raw mobile
        // and type.
        String url = String.format(UrlConstants.smsAuthcodeUrl, Uri.encode(mobile), type, signParams(mobile, type));
        RequestManager.getInstance().get(url, callback);
    }

    /**
     * 举报帖子
     */
    public static void reportPost(String postId, String reason, ResponseCallback2 callback) {
        String uid = AppPrefs.getUserInfo().user_id;
        // The second placeholder is filled with ""; the reason, when present, is appended encoded.
        String url = String.format(UrlConstants.postReportUrl, postId, "", uid, getUserToken(uid));
        if (!TextUtils.isEmpty(reason)) {
            url += "&reason=" + Uri.encode(reason);
        }
        RequestManager.getInstance().get(url, callback);
    }

    /**
     * 给帖子的回复点赞
     */
    public static void likeTarget(String postId, String replyId, UserInfoModelNew user, StringResulCallback callback) {
        // Arguments go in the order postId, replyId, token, user_id, which must match the
        // placeholders in postGoodUrl.
        String url = String.format(UrlConstants.postGoodUrl, postId, replyId, getUserToken(user.user_id), user.user_id);
        RequestManager.getInstance().get(url, toResponseCallback(callback));
    }

    /**
     * 删除自己的帖子
     */
    public static void deletePost(String postId, UserInfoModelNew user, StringResulCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("post_id", postId);
        params.put("uid", user.user_id);
        params.put("gkptoken", getUserToken(user.user_id));
        // uid and gkptoken travel in the POST body, not in the URL.
        RequestManager.getInstance().post(UrlConstants.postDeleteUrl, params, toResponseCallback(callback));
    }

    /**
     * 电台点赞
     */
    public static void likeFm(UserInfoModelNew user, String fmId, StringResulCallback callback) {
        // Arguments go in the order user_id, token, fmId, which differs from likeTarget's order.
        String url = String.format(UrlConstants.fmPraiseUrl, user.user_id, getUserToken(user.user_id), fmId);
        RequestManager.getInstance().get(url, toResponseCallback(callback));
    }

    /**
     * 结果原样交给callback，网络失败时为(null, false)
     */
    private static ResponseCallback2 toResponseCallback(final StringResulCallback callback) {
        return new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                if (callback != null) {
                    // The raw response string is passed on with true; any server-side error inside
                    // it is left for the callback to read.
                    callback.onStringResul(response, true);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (callback != null) {
                    callback.onStringResul(null, false);
                }
            }
        };
    }

    /**
     * 关注/取消关注院校，成功时回调新的关注状态；callback可为空
     */
    public static void changeSchoolStatus(String uniId, final boolean focus, final ChangeSchoolStat callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uni_id", uniId);
        String path = focus ? UrlConstants.apiFocusPath : UrlConstants.apiNoFocusPath;
        RequestManager.getInstance().post(path, params, new ResponseCallback<InterfaceResponseBase>() {
            @Override
            public void onSuccess(InterfaceResponseBase response) {
                // With no callback the response is ignored entirely, including the error toast.
                if (callback == null) {
                    return;
                }
                // Only state "1" counts as success, and the callback then receives the requested
                // focus value.
                if (response != null && "1".equals(response.state)) {
                    callback.changedSchoolStatListener(focus);
                } else {
                    if (response != null) {
                        CommonUtils.showShortToast(response.errmsg);
                    }
                    callback.requestFail();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // super.onError runs the base callback's error handling first, then the callback
                // gets requestFail.
                super.onError(error);
                if (callback != null) {
                    callback.requestFail();
                }
            }
        });
    }

    /**
     * 关注/取消关注专业，回调关注状态：成功为focus，失败为原状态
     */
    public static void changeMajorStatus(String majorId, String uid, final boolean focus, final ChangeMajorStat callback) {
        String url = String.format(focus ? UrlConstants.majorFocusUrl : UrlConstants.majorUnfocusUrl, majorId, uid, getUserToken(uid));
        RequestManager.getInstance().get(url, new ResponseCallback<InterfaceResponseBase>() {
            @Override
            public void onSuccess(InterfaceResponseBase response) {
                boolean changed = response != null && "1".equals(response.state);
                if (!changed && response != null) {
                    CommonUtils.showShortToast(response.errmsg);
                }
                if (callback != null) {
                    // Example: focus true with state "0" gives changed false, so changed == focus
                    // is false and the callback reports not followed.
                    callback.changedMajorStatListener(changed == focus);
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                if (callback != null) {
                    // Network errors also report !focus, the state from before the request.
                    callback.changedMajorStatListener(!focus);
                }
            }
        });
    }

    /**
     * 登录后把个推clientid绑定到当前用户
     */
    public static void registerCurrentPushClient() {
        String clientId = AppPrefs.getString(PushUtils.KEY_CLIENT_ID);
        // Returns early when logged out or when no client id is stored yet, so a later call after
        // both are present still sends the binding.
        if (!isUserLoggedIn() || TextUtils.isEmpty(clientId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        // Both outcomes are ignored; a failed bind is not retried here.
        RequestManager.getInstance().post(UrlConstants.appBindGetuiPath, params, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    // ---------------- 时间 ----------------

    /**
     * "mm:ss"、"hh:mm:ss"或秒数转为毫秒
     */
    public static long parseDurationMillis(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return 0;
        }
        long seconds = 0;
        try {
            for (String part : duration.trim().split(":")) {
                // Each part multiplies the running total by 60, so "1:02:03" gives ((1*60)+2)*60+3
                // = 3723 s, returned as 3723000 ms, and "90" gives 90000; any non-numeric part, as
                // in "1:xx", returns 0.
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds * 1000;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"格式的时间转为显示文字，其他格式原样返回
     */
    public static String parseTimeText(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            // A new SimpleDateFormat is made on each call, so no formatter is shared between
            // threads.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
            return CommonUtils.formatTime(date);
        } catch (Exception e) {
            // Any parse failure returns the input unchanged.
            return time;
        }
    }

    /**
     * 必考神题开放时段：begin_period和stop_period按序配对
     */
    public static ArrayList<Pair<String, String>> getForecastSchedulePeriods() {
        ArrayList<Pair<String, String>> periods = new ArrayList<>();
        String data = AppPrefs.getRecommendScheduleData();
        if (TextUtils.isEmpty(data)) {
            return periods;
        }
        ForecastRecommendScheduleResponseModel model = RequestManager.getInstance().fromJson(data, ForecastRecommendScheduleResponseModel.class);
        if (model != null && model.res != null && model.res.begin_period != null && model.res.stop_period != null) {
            // Lists are paired by index and the unmatched tail of the longer list is dropped, so 3
            // begins and 2 stops give 2 periods.
            int count = Math.min(model.res.begin_period.size(), model.res.stop_period.size());
            for (int i = 0; i < count; i++) {
                periods.add(new Pair<>(model.res.begin_period.get(i), model.res.stop_period.get(i)));
            }
        }
        return periods;
    }

    // ---------------- 题目 ----------------

    public static boolean isQuestionAnswered(Question5Bean question) {
        // Any non-empty answer_my counts as answered.
        return question != null && !TextUtils.isEmpty(question.answer_my);
    }

    /**
     * 正确答案以md5存储，比较作答的md5
     */
    public static boolean isQuestionCorrect(Question5Bean question) {
        // The comparison ignores case, so an upper- or lowercase hex digest in answer_correct both
        // match the lowercase output of md5.
        return isQuestionAnswered(question) && md5(question.answer_my).equalsIgnoreCase(question.answer_correct);
    }

    /**
     * 每道大题一项，记下序号和小题数
     */
    public static List<QuestionTempBean> buildQuestionTempList(List<ForecastQuestionInfoModelNet> questions) {
        List<QuestionTempBean> list = new ArrayList<>();
        if (questions != null) {
            for (int i = 0; i < questions.size(); i++) {
                ForecastQuestionInfoModelNet question = questions.get(i);
                QuestionTempBean bean = new QuestionTempBean();
                // parent_index is the position in the input, which also counts positions holding
                // null questions; those get a child count of 0.
                bean.parent_index = i;
                bean.parent_child_count = question == null || question.child == null ? 0 : question.child.size();
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * 图片地址里的尺寸后缀，如 xxx_300x100.png 得到 {300, 100}；没有时为 {0, 0}
     */
    public static float[] parseSizeSuffix(String url) {
        float[] size = new float[]{0, 0};
        if (TextUtils.isEmpty(url)) {
            return size;
        }
        // Only the part after the last '/' is searched, so size-like digits in directory names are
        // ignored.
        String name = url.substring(url.lastIndexOf('/') + 1);
        Matcher matcher = Pattern.compile("(\\d+)[xX](\\d+)").matcher(name);
        // The loop keeps the last match, so "a_10x10_300x100.png" gives {300, 100}.
        while (matcher.find()) {
            size[0] = Float.parseFloat(matcher.group(1));
            size[1] = Float.parseFloat(matcher.group(2));
        }
        return size;
    }

    // ---------------- 电台 ----------------

    /**
     * 已下载完成或已缓存的本地文件路径，没有时为""
     */
    public static String getAlbumLocalPath(AlbumBean album) {
        if (album == null) {
            return "";
        }
        MusicDownBean down = MusicDownLoadDao.getInstance().find(album);
        // A finished download is preferred over a streaming cache, and either path is used only if
        // its file still exists.
        if (down != null && down.isDownFinished && isExistingFile(down.cachePath)) {
            return down.cachePath;
        }
        MusicCacheBean cache = AlbumFileCache.getInstance().findByAlbum(album);
        if (cache != null && isExistingFile(cache.cachePath)) {
            return cache.cachePath;
        }
        return "";
    }

    private static boolean isExistingFile(String path) {
        // isFile is false for directories and for missing paths.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
