/*
 * Drives a home-screen widget and keeps it updated. Enabling the widget schedules a repeating
 * alarm that starts UpdateService every minute and sets the "isWidget" preference; disabling it
 * clears that preference and cancels the alarm. Each update comes either from the system through
 * onUpdate or from UpdateService through the static refreshWidget. An update fetches a per-user
 * URL, parses the JSON reply into WidgetModel and pushes one RemoteViews to every instance of this
 * provider. The views carry date text, a three-digit day counter and titles, with clicks wired to
 * activities and to CalanderReceiver.
 */
package com.jalsaza.universitypie.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.activity.FMDetailActivity;
import com.jalsaza.universitypie.activity.HandleQuestionActivity;
import com.jalsaza.universitypie.model.interfaceModel.WidgetModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;

public class AppWidgetProvider42 extends AppWidgetProvider{

    private PendingIntent alarmIntent ;

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // UpdateService reads this flag on every tick and stops itself once it is false.
        AppPrefs.setBoolean("isWidget", false);
        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // 每次广播都会创建新的实例，需要重新获取定时器的PendingIntent
        if (alarmIntent == null) {
            // Request code 0 and an intent for the same service component match the PendingIntent
            // registered in onEnabled, so cancel finds and removes that alarm even from a fresh
            // instance.
            alarmIntent = PendingIntent.getService(context, 0, new Intent(context, UpdateService.class), 0);
        }
        if (alarmIntent != null) {
            alarm.cancel(alarmIntent);
        }

    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // 第一次添加Widget时设置定时器，每分钟更新一次
        Time time = new Time();
        time.setToNow();
        Intent intent = new Intent(context, UpdateService.class);
        // The request code and flags here must stay identical to the getService call in
        // onDisabled, or that cancel would not match this alarm.
        alarmIntent = PendingIntent.getService(context, 0, intent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; the first start is now, then every 60000 ms.
        alarm.setRepeating(AlarmManager.RTC, time.toMillis(true),
                60000, alarmIntent);
        AppPrefs.setBoolean("isWidget", true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // appWidgetIds is ignored because updateViews addresses all instances through the
        // provider's ComponentName.
        refreshWidget(context);
    }

    /**
     * Asynchronous: the views change only inside onSuccess, and since only onSuccess is overridden
     * here, a failed request leaves the widget as it was.
     */
    public static void refreshWidget(final Context context){
        UserInfoModelNew userInfo = AppPrefs.getUserInfo();
        // The URL is the format string filled with the stored user's id, then that user's token.
        String url =String.format(UrlConstants.desktopPartUrl, userInfo.user_id,AppUtils.getUserToken(userInfo.user_id));
        // 获取桌面小部件数据
        RequestManager.getInstance().get(url, new ResponseCallback2() {

                @Override
                public void onSuccess(String result) {
                    updateViews(context, result);
                }
            });
    }

    private static void updateViews(Context context, String result){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.appwidget_provider42);
        WidgetModel model = RequestManager.getInstance().fromJson(result, WidgetModel.class);
       // An unparsable reply or one without res returns before updateAppWidget, so the widget
       // keeps its previous content.
       if(model==null|| model.res==null){
           return;
       }
        remoteViews.setTextViewText(R.id.widget_tv_year,model.res.current_year);
        remoteViews.setTextViewText(R.id.widget_tv_day,model.res.dayart_date);
        // Right-aligns the last three characters of days into three views, padding with "0": "7"
        // gives 0,0,7 and "125" gives 1,2,5, while "1234" shows only 2,3,4. An empty value leaves
        // all three views unchanged.
        if(!TextUtils.isEmpty(model.res.days)){
            int len = model.res.days.length();
            remoteViews.setTextViewText(R.id.widget_tv_day03,""+model.res.days.charAt(len-1));
            if(len>1){
                remoteViews.setTextViewText(R.id.widget_tv_day02,""+model.res.days.charAt(len-2));
            }else{
                remoteViews.setTextViewText(R.id.widget_tv_day02,"0");
            }
            if(len>2){
                remoteViews.setTextViewText(R.id.widget_tv_day01,""+model.res.days.charAt(len-3));
            }else{
                remoteViews.setTextViewText(R.id.widget_tv_day01,"0");
            }
        }
        remoteViews.setTextViewText(R.id.widget_tv_day_desc,model.res.dayart_title);
        remoteViews.setTextViewText(R.id.widget_tv_fm,model.res.fm_title);
        remoteViews.setTextViewText(R.id.widget_tv_video,model.res.live_title);
        remoteViews.setTextViewText(R.id.widget_tv_books,model.res.shop_title);
        // These activity PendingIntents share request code 0 but target different components, so
        // they stay distinct; FLAG_CANCEL_CURRENT replaces any earlier one so the extras follow
        // the newest model.
        remoteViews.setOnClickPendingIntent(R.id.widget_ll_fm, PendingIntent.getActivity(context, 0,new Intent(context,FMDetailActivity.class).putExtra("fm_id", model.res.fm_id).putExtra("isPush", true).putExtra("isFromOtherPager", true),
                PendingIntent.FLAG_CANCEL_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.widget_tv_books, PendingIntent.getActivity(context, 0, new Intent(context,BrowserActivity.class).putExtra("BROWSER_URL_INFO",model.res.shop_url).putExtra("isPush", true),
                PendingIntent.FLAG_CANCEL_CURRENT));
        // The whole model travels as extra "ext", which CalanderReceiver reads back with
        // getSerializableExtra.
        Intent intent = new Intent("com.jalsaza.universitypie.calander");
        intent.setClass(context, CalanderReceiver.class);
        intent.putExtra("ext",model);
        remoteViews.setOnClickPendingIntent(R.id.iv_add_alarm, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.widget_ll_video, PendingIntent.getActivity(context, 0, new Intent(context,HandleQuestionActivity.class).putExtra("post_id",model.res.live_id).putExtra("isPush", true),
                PendingIntent.FLAG_CANCEL_CURRENT));
        AppWidgetManager manager = AppWidgetManager.getInstance(context);

        // Addressing the provider class updates every placed instance with the same views.
        ComponentName componentName = new ComponentName(context, AppWidgetProvider42.class);
        manager.updateAppWidget(componentName, remoteViews);
    }
}
