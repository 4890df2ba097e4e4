/*
 * Handles broadcasts from the push SDK by switching on the integer `action` extra. Action 10001
 * carries a byte payload that is parsed as JSON, and its `global_type` picks a handler: a news
 * notification, an unread-message record or notification, an entrance notice, a question
 * notification, or a home-screen widget refresh. Action 10002 carries the client id, which is
 * stored only after push is initialised. Each handler re-parses the same JSON string into its own
 * model through RequestManager. Values passed on as user or notification ids come from the
 * logged-in user's id or the pushed user id, with a fixed fallback when the text is not numeric.
 */
package com.jalsaza.universitypie.receiver;

import de.greenrobot.event.EventBus;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.activity.CommunityPostDetailActivity;
import com.jalsaza.universitypie.activity.CommunityVoteDetailActivity;
import com.jalsaza.universitypie.activity.FMDetailActivity;
import com.jalsaza.universitypie.activity.HandleQuestionActivity;
import com.jalsaza.universitypie.activity.NewsIndexActivity;
import com.jalsaza.universitypie.activity.SplashActivity1;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.EventBusModel.onNewNotificationEvent;
import com.jalsaza.universitypie.model.MyInterface.PushWidgetModel;
import com.jalsaza.universitypie.model.usuallyModel.PushNotificationModel;
import com.jalsaza.universitypie.model.usuallyModel.PushUnReadQuestionModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.LogUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

//第三方个推推送消息
public class GetuiPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // `getInt` returns 0 when "action" is absent, and 0 matches neither case, so such
        // broadcasts are ignored.
        Bundle bundle = intent.getExtras();
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // The bytes are decoded with the platform default charset.
                    String data = new String(payload);
                    try {
                        JSONObject jo = new JSONObject(data);
                        // `getInt` throws JSONException when `global_type` is missing or not a
                        // number, so nothing is dispatched. Values not listed below, such as 4,
                        // are silently dropped.
                        int globalType = jo.getInt("global_type");
                        switch (globalType) {
                            case 0:
                                handleNewsPush(data);
                                break;
                            case 1:
                                handleUnreadPush(data);
                                break;
                            case 2:
                                // The entrance notice is only shown while the app is in the
                                // background; in the foreground the push is discarded.
                                if (!AppUtils.isAppForeground())
                                    handleEntrancePush(data);
                                break;
                            case 3:
                                showQuestionNotification(data);
                                break;
                            case 101:
                                updateWidget(context, data);
                                break;
                        }
                    } catch (JSONException e) {
                        // A malformed payload is only logged; no handler runs.
                        e.printStackTrace();
                    }
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                Log.e("clientid", cid);
                // Only a non-empty id triggers push initialisation and saving, in that order.
                if (!TextUtils.isEmpty(cid)) {
                    PushUtils.initPush();
                    PushUtils.saveClientId(cid);
                }
                break;

        }
    }

    /**
     * Builds a RemoteViews for the widget layout, fills its texts, and binds three click targets.
     * It then sends the views to every instance of AppWidgetProvider42 through its ComponentName.
     * Nothing happens if the payload does not map to a PushWidgetModel.
     */
    private void updateWidget(Context context, String data) {
        PushWidgetModel model = RequestManager.getInstance().fromJson(data, PushWidgetModel.class);

        if (model != null) {
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider42);

            updateViews.setTextViewText(R.id.widget_tv_year, model.current_year);
            updateViews.setTextViewText(R.id.widget_tv_day, model.dayart_date);

            // `days` is split into three single-digit views counted from the right, and missing
            // leading digits become "0". For example, "7" gives 0,0,7 and "125" gives 1,2,5. With
            // more than three characters, only the last three are shown. When `days` is empty, the
            // digit views keep their previous text.
            if (!TextUtils.isEmpty(model.days)) {
                int days_num = model.days.length();
                updateViews.setTextViewText(R.id.widget_tv_day03, "" + model.days.charAt(days_num - 1));
                if (days_num > 1)
                    updateViews.setTextViewText(R.id.widget_tv_day02, "" + model.days.charAt(days_num - 2));
                else
                    updateViews.setTextViewText(R.id.widget_tv_day02, "0");

                if (days_num > 2)
                    updateViews.setTextViewText(R.id.widget_tv_day01, "" + model.days.charAt(days_num - 3));
                else
                    updateViews.setTextViewText(R.id.widget_tv_day01, "0");

            }

            updateViews.setTextViewText(R.id.widget_tv_day_desc, model.dayart_title);
            updateViews.setTextViewText(R.id.widget_tv_fm, model.fm_title);
            updateViews.setTextViewText(R.id.widget_tv_video, model.live_title);
            updateViews.setTextViewText(R.id.widget_tv_books, model.shop_title);

            // All three PendingIntents use request code 0, but their intents target different
            // activities, so they stay distinct. FLAG_UPDATE_CURRENT swaps in the new extras on a
            // matching existing one, and FLAG_IMMUTABLE is required on newer Android releases.
            PendingIntent pi_fm = PendingIntent.getActivity(context, 0, new Intent(context, FMDetailActivity.class).putExtra("fm_id", model.fm_id).putExtra("isPush", true).putExtra("isFromOtherPager", true), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            updateViews.setOnClickPendingIntent(R.id.widget_ll_fm, pi_fm);

            PendingIntent pi_shop = PendingIntent.getActivity(context, 0, new Intent(context, BrowserActivity.class).putExtra("BROWSER_URL_INFO", model.shop_url).putExtra("isPush", true), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            updateViews.setOnClickPendingIntent(R.id.widget_tv_books, pi_shop);

            PendingIntent pi_live = PendingIntent.getActivity(context, 0, new Intent(context, HandleQuestionActivity.class).putExtra("post_id", model.live_id).putExtra("isPush", true), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            updateViews.setOnClickPendingIntent(R.id.widget_ll_video, pi_live);

            ComponentName thisWidget = new ComponentName(context, AppWidgetProvider42.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(thisWidget, updateViews);
        }
    }

    /**
     * Shows a notification that opens HandleQuestionActivity, only while the app is in the
     * background. The current user id, or 110 if it cannot be parsed, is passed as the last
     * argument. Exceptions from building the notification are only logged.
     */
    private void showQuestionNotification(String data) {
        PushNotificationModel model = RequestManager.getInstance().fromJson(data, PushNotificationModel.class);
        if (model != null && !AppUtils.isAppForeground()) {
            int userID = getUserIdOrDefault(110);
            try {
                Bundle b = new Bundle();
                b.putString("post_id", model.value);
                b.putString("post_title", "");
                b.putBoolean("isPush", true);
                b.putString("intentReplyReplyId", "zero");
                AppUtils.showNotification(HandleQuestionActivity.class, b, model.title, model.desc, userID);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Has two independent effects. First, when `user_id` is present and `act_type` is "1", it
     * records a message for that user with category 1 (`target_type` "1") or 5 (`target_type`
     * "2"). Then, for `act_type` "0" it either records category 4 for the current user and posts
     * an event (foreground) or shows a status-bar notification (background). Any other `act_type`
     * only notifies while in the background.
     */
    private void handleUnreadPush(String data) {
        if (!TextUtils.isEmpty(data)) {
            LogUtils.debug(getClass().getSimpleName(), data);

            PushUnReadQuestionModel model = RequestManager.getInstance().fromJson(data, PushUnReadQuestionModel.class);

            if (!TextUtils.isEmpty(model.user_id)) {
                if (model.act_type.equals("1")) {

                    //修改红点
                    if ("1".equals(model.target_type))
                        AppDatabaseHelper.getInstance().saveUserMessageList(model.user_id, 1, 1, "", false);
                    else if ("2".equals(model.target_type))
                        AppDatabaseHelper.getInstance().saveUserMessageList(model.user_id, 5, 1, "", false);
                }
            }
            // The stored current user is used for the log line and as the owner of the
            // system-message record.
            UserInfoModelNew uimn = AppPrefs.getUserInfo();


            LogUtils.debug(getClass().getSimpleName(), "当前用户的 个推中       user_id:" + uimn.user_id + "    自定义消息中携带的   user_id:" + model.user_id);
            if (model.act_type.equals("0")) { //系统推送
                if (AppUtils.isAppForeground()) {
                    //系统消息 提醒
                    AppDatabaseHelper.getInstance().saveUserMessageList(uimn.user_id, 4, 1, "", false);
                    LogUtils.debug(getClass().getSimpleName(), "isRunningForeground");
                    // The event tells foreground listeners that a type-4 item arrived; its content
                    // string is fixed as "sys#0".
                    onNewNotificationEvent b = new onNewNotificationEvent();
                    b.type = 4;
                    b.isReceive = true;
                    b.content = "sys#0";
                    EventBus.getDefault().post(b);
                } else {
                    if (TextUtils.isEmpty(model.user_id))
                        PushUtils.showMessageNotification(model, UrlConstants.appName, 0);
                    else {
                        // The id stays 0 when `user_id` is not numeric, the same id used for an
                        // empty `user_id` above.
                        int notifyId = 0;
                        try {
                            notifyId = Integer.parseInt(model.user_id);
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                        PushUtils.showMessageNotification(model, UrlConstants.appName, notifyId);
                    }
                }
            } else { //用户推送
                if (!AppUtils.isAppForeground()) { //不处于APP运行状态 进行状态栏显示
                    try {
                        // Parsing fails for an empty, null or non-numeric `user_id`, and the catch
                        // then falls back to id 1.
                        PushUtils.showMessageNotification(model, "高考派", Integer.parseInt(model.user_id));
                    } catch (Exception ex) {
                        PushUtils.showMessageNotification(model, "高考派", 1);
                    }
                }
            }
        }
    }

    /**
     * `model.type` picks the activity to open and how `model.value` is read: a tab number, an id
     * for the news URL, a plain URL, or a post id. A type that matches none of the branches shows
     * nothing. The fallback user id here is 100.
     */
    private void handleNewsPush(String data) {
        PushNotificationModel model = RequestManager.getInstance().fromJson(data, PushNotificationModel.class);
        if (model != null) {
            int userId = getUserIdOrDefault(100);
            if ("newstab".equals(model.type)) {
                int intValue = 0;
                try {
                    // `value` is a 1-based tab number, so "3" opens tab index 2. A non-numeric
                    // value leaves the index at 0, the first tab.
                    intValue = Integer.parseInt(model.value) - 1;
                } catch (Exception ex) {

                }
                Bundle b = new Bundle();
                b.putInt(NewsIndexActivity.EXTRA_TAB_INDEX, intValue);
                b.putBoolean("isPush", true);
                AppUtils.showNotification(NewsIndexActivity.class, b, model.title, model.desc, userId);
            } else if ("news".equals(model.type)) {
                Bundle b = new Bundle();
                // model.value is formatted into majorNewsUrl. The "ad" branch instead uses the
                // value directly as the URL.
                b.putString("BROWSER_URL_INFO", String.format(UrlConstants.majorNewsUrl, model.value));
                b.putBoolean("isPush", true);
                // News pages pass share option 2, while ad pages below pass 0.
                b.putInt("SHARE_OPT_TYPE", 2);
                AppUtils.showNotification(BrowserActivity.class, b, model.title, model.desc, userId);
            } else if ("ad".equals(model.type)) {
                Bundle b = new Bundle();
                b.putString("BROWSER_URL_INFO", model.value);
                b.putBoolean("isPush", true);
                b.putInt("SHARE_OPT_TYPE", 0);
                AppUtils.showNotification(BrowserActivity.class, b, model.title, model.desc, userId);
            } else if ("postdetail".equals(model.type)) {
                Bundle b = new Bundle();
                b.putString("post_id", model.value);
                b.putString("post_title", "");
                b.putBoolean("isPush", true);
                // The "postdetail" and "dayi" bundles are identical; only the target activity
                // differs.
                b.putString("intentReplyId", "zero");
                b.putString("intentReplyReplyId", "zero");
                AppUtils.showNotification(CommunityPostDetailActivity.class, b, model.title, model.desc, userId);
            } else if ("dayi".equals(model.type)) {  //在线答疑的 标识
                Bundle b = new Bundle();
                b.putString("post_id", model.value);
                b.putString("post_title", "");
                b.putBoolean("isPush", true);
                b.putString("intentReplyId", "zero");
                b.putString("intentReplyReplyId", "zero");
                AppUtils.showNotification(HandleQuestionActivity.class, b, model.title, model.desc, userId);
            } else if ("toupiao".equals(model.type)) {
                Bundle b = new Bundle();
                b.putBoolean("isPush", true);
                // Vote pushes carry just the post id and the push flag, with no title or reply
                // markers.
                b.putString("post_id", model.value);
                AppUtils.showNotification(CommunityVoteDetailActivity.class, b, model.title, model.desc, userId);
            }
        }
    }

    /**
     * Parses the stored user id. Any exception, such as from an empty, null or non-numeric id,
     * returns `defaultId` instead. For example, a stored "abc" with a default of 100 returns 100.
     */
    private int getUserIdOrDefault(int defaultId) {
        int userId = defaultId;
        UserInfoModelNew uim = AppPrefs.getUserInfo();
        try {
            userId = Integer.parseInt(uim.user_id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return userId;
    }

    private void handleEntrancePush(String data) {
        PushUnReadQuestionModel model = RequestManager.getInstance().fromJson(data, PushUnReadQuestionModel.class);
        if (model != null) {
            // Opens the splash screen with no extras, using the pushed `alert` text as the body.
            AppUtils.showNotification(SplashActivity1.class, null, "高考派", model.alert, getUserIdOrDefault(110));
        }
    }
}
