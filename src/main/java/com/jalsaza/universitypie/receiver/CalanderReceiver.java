/*
 * Handles the widget's add-reminder click. It reads the WidgetModel from the "ext" extra and uses
 * the first row of the calendar provider's calendars table as the target calendar. If no event
 * already carries the live item's id as its original_id, it inserts an event spanning the live
 * start to end time, attaches a 10-minute reminder and shows a toast. An existing event gets only
 * a toast.
 */
package com.jalsaza.universitypie.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.Toast;

import com.jalsaza.universitypie.model.interfaceModel.WidgetModel;
import com.jalsaza.universitypie.utils.EventLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class CalanderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WidgetModel model = (WidgetModel) intent.getSerializableExtra("ext");
        // This query runs before the model is checked; if it returns no rows, calId stays empty
        // and is still written as calendar_id.
        Cursor userCursor = context.getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"), null, null, null, null);
        String calId = "";
        if(userCursor != null && userCursor.getCount() > 0){
            userCursor.moveToFirst();
            calId = userCursor.getString(userCursor.getColumnIndex("_id"));
        }
        if(model==null||model.res==null)
            return;
        if(hasCalendarEvent(context, model)){
            Toast.makeText(context, "日历薄已存在该提醒", Toast.LENGTH_SHORT).show();
        }else {
            ContentValues event = new ContentValues();
            event.put("title",model.res.live_title);
            event.put("description",model.res.live_title);
            event.put("calendar_id",calId);
            // Both times must match this pattern exactly. They are parsed in the default time
            // zone, and the same zone ID is stored as EVENT_TIMEZONE so the instant is read back
            // consistently.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            long start = 0,end = 0;
            try {
                start = sf.parse(model.res.live_start_time).getTime();
                end = sf.parse(model.res.live_end_time).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                // An unparsable time returns without inserting anything or showing a toast.
                return;
            }
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            event.put(CalendarContract.Events.DTSTART, start);
            event.put(CalendarContract.Events.DTEND,end);
            // live_id is stored as ORIGINAL_ID because hasCalendarEvent looks it up there to avoid
            // adding the same reminder twice.
            event.put(CalendarContract.Events.ORIGINAL_ID,model.res.live_id);
            event.put(CalendarContract.Events.HAS_ALARM, 1);//设置有闹钟提醒
            Uri newEvent = context.getContentResolver().insert( Uri.parse( "content://com.android.calendar/events" ), event); //添加事件
            if (newEvent != null) {
                // The provider returns the new event's URI, whose last segment is its row id,
                // needed to link the reminder.
                long id = Long.parseLong( newEvent.getLastPathSegment() );
                ContentValues values = new ContentValues();
                values.put( "event_id", id );
                // The reminder fires 10 minutes before DTSTART.
                values.put(CalendarContract.Reminders.MINUTES, 10 );
                context.getContentResolver().insert( Uri.parse( "content://com.android.calendar/reminders" ), values ); //添加闹钟提醒
            }
            if(userCursor!=null){
                userCursor.close();
            }
            Toast.makeText(context, "在日历薄添加了提醒", Toast.LENGTH_SHORT).show();
        }

    }

    private boolean hasCalendarEvent(Context context,WidgetModel model){
        boolean flag = false;
        Uri calendars = Uri.parse("content://com.android.calendar/events");
        // The check counts events whose original_id equals live_id; a null cursor leaves the
        // result false, so insertion goes ahead.
        Cursor cursor = context.getContentResolver().query(calendars,null,"original_id = ? ", new String[]{model.res.live_id}, null);
        if(cursor!=null){
            if(cursor.getCount()!=0){
                flag = true;
            }else{
                flag = false;
            }
            cursor.close();
            EventLogger.logEvent("hasNotice",  flag+"" + "  flag");
        }
        return flag;
    }
}
