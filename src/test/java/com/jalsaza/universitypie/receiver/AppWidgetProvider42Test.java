/*
 * Exercises the home-screen widget provider from start to end. Enabling it sets the isWidget
 * preference and schedules a repeating alarm that starts UpdateService. The service fetches
 * desktop-part for the stored user, and the reply is pushed into every placed widget. Disabling
 * clears both the flag and the alarm, so a later service start fetches nothing. A second test taps
 * the widget's alarm button with a test calendar provider in place and checks that one live
 * becomes exactly one calendar event with a ten-minute reminder, even when tapped twice. Launcher
 * makes provider-wide updates reach the widget ids created here.
 */
package com.jalsaza.universitypie.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppWidgetProvider42Test.Launcher.class)
public class AppWidgetProvider42Test {

    /** The home screen: an update addressed to the provider reaches every placed instance. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards to the id-based overload with every id placed for this provider, so
            // getViewFor(id) returns the refreshed views after an update addressed by
            // ComponentName.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * Fixture values the tests trace: days 45 is shown as three digits, the live runs 19:30 to
     * 20:30 (one hour), live_id 301 becomes the event's original_id, and shop_url is the page the
     * shop entry opens.
     */
    private static final String WIDGET = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"current_year\":\"2026\","
            + "\"dayart_date\":\"3月1日\",\"days\":\"45\",\"dayart_title\":\"坚持就是胜利\",\"fm_title\":\"晚安电台\","
            + "\"live_title\":\"志愿直播\",\"live_id\":\"301\",\"live_start_time\":\"2026-06-01 19:30:00\","
            + "\"live_end_time\":\"2026-06-01 20:30:00\",\"shop_title\":\"好书\",\"shop_url\":\"http://m.example/shop\"}}";

    /** The device's calendar: one calendar, and the events and reminders the app adds. */
    public static class Calendar extends ContentProvider {
        /**
         * Static so the rows written through the provider instance Robolectric creates can be read
         * by the test. They also persist across tests, which is why the alarm test clears them
         * first.
         */
        static final List<ContentValues> events = new ArrayList<>();
        static final List<ContentValues> reminders = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A query on the calendars table always reports one calendar, with _id 3, and the
            // event's calendar_id must carry that value.
            if (uri.getPath().endsWith("calendars")) {
                MatrixCursor calendars = new MatrixCursor(new String[]{"_id"});
                calendars.addRow(new Object[]{"3"});
                return calendars;
            }
            // Any other query is treated as the duplicate check. It returns the ids of events
            // whose original_id equals the first selection argument, using the same 1-based ids
            // that insert hands out. Example: after one insert with original_id 301, a query for
            // 301 yields one row with id 1, and a query for 302 yields none.
            MatrixCursor found = new MatrixCursor(new String[]{"_id"});
            for (int i = 0; i < events.size(); i++) {
                if (events.get(i).getAsString("original_id").equals(args[0])) {
                    found.addRow(new Object[]{i + 1});
                }
            }
            return found;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Paths ending in events go to events and every other insert to reminders. The
            // returned id is the row's 1-based position after adding, so the first event gets id
            // 1.
            List<ContentValues> table = uri.getPath().endsWith("events") ? events : reminders;
            table.add(values);
            return ContentUris.withAppendedId(uri, table.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private Application app;
    private AppWidgetManager widgets;

    @Before
    public void setUp() {
        ApiStub.start();
        app = RuntimeEnvironment.getApplication();
        widgets = AppWidgetManager.getInstance(app);
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        AppPrefs.setUserInfo(user);
        // Each test starts with the widget flag off, so the change onEnabled makes can be seen.
        AppPrefs.setBoolean("isWidget", false);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void thePlacedWidgetRefreshesEveryMinuteFromTheServer() {
        ApiStub.reply("desktop-part", WIDGET);
        // Places one widget instance; provider updates reach it through Launcher.
        int id = shadowOf(widgets).createWidget(AppWidgetProvider42.class, R.layout.appwidget_provider42);
        new AppWidgetProvider42().onEnabled(app);
        assertTrue(AppPrefs.getBoolean("isWidget"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The alarm repeats every 60000 ms, one minute, and its PendingIntent starts UpdateService
        // instead of sending a broadcast.
        assertEquals(60000, alarm.interval);
        assertTrue(shadowOf(alarm.operation).isService());
        assertEquals(UpdateService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Performs one service start the way the alarm would; this is what sends the desktop-part
        // request.
        Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        ApiStub.Request request = ApiStub.awaitRequest("desktop-part");
        assertEquals("1001", request.params.get("uid"));
        // gkptoken is the MD5 of the uid, computed with the app's own helper.
        assertEquals(AppUtils.md5("1001"), request.params.get("gkptoken"));
        // The year text changes only once the reply has been applied to the views, so it marks the
        // end of the update.
        ApiStub.idleUntil(() -> "2026".equals(text(shadowOf(widgets).getViewFor(id), R.id.widget_tv_year)));
        View view = shadowOf(widgets).getViewFor(id);
        // days 45 is padded to three digits and split one digit per view: 0, 4, 5.
        assertEquals("0", text(view, R.id.widget_tv_day01));
        assertEquals("4", text(view, R.id.widget_tv_day02));
        assertEquals("5", text(view, R.id.widget_tv_day03));
        assertEquals("坚持就是胜利", text(view, R.id.widget_tv_day_desc));
        assertEquals("志愿直播", text(view, R.id.widget_tv_video));

        view.findViewById(R.id.widget_tv_books).performClick();
        // The shop entry opens BrowserActivity from the application context, with shop_url as the
        // page.
        Intent shop = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("http://m.example/shop", shop.getStringExtra("BROWSER_URL_INFO"));

        new AppWidgetProvider42().onDisabled(app);
        assertFalse(AppPrefs.getBoolean("isWidget"));
        assertNull(alarms().peekNextScheduledAlarm());
        // ApiStub is restarted so the request recorded above no longer counts; with the flag off,
        // a new service start must send no desktop-part request.
        ApiStub.start();
        Robolectric.buildService(UpdateService.class).create().startCommand(0, 2);
        ApiStub.idleUntil(() -> true);
        assertTrue(ApiStub.requests("desktop-part").isEmpty());
    }

    @Test
    public void theAlarmButtonPutsTheLiveInTheCalendarOnce() {
        // Registers the test calendar under the calendar authority, so the app's calendar queries
        // and inserts land in Calendar.
        Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
        Calendar.events.clear();
        Calendar.reminders.clear();
        ApiStub.reply("desktop-part", WIDGET);
        int id = shadowOf(widgets).createWidget(AppWidgetProvider42.class, R.layout.appwidget_provider42);
        // Refreshes directly instead of going through the alarm and service, then waits for the
        // year as the sign that the views are filled.
        AppWidgetProvider42.refreshWidget(app);
        ApiStub.idleUntil(() -> "2026".equals(text(shadowOf(widgets).getViewFor(id), R.id.widget_tv_year)));

        View addAlarm = shadowOf(widgets).getViewFor(id).findViewById(R.id.iv_add_alarm);
        addAlarm.performClick();
        // Runs the main-thread work the click queued before the calendar tables are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Calendar.events.size());
        ContentValues event = Calendar.events.get(0);
        assertEquals("志愿直播", event.getAsString("title"));
        assertEquals("3", event.getAsString("calendar_id"));
        assertEquals("301", event.getAsString("original_id"));
        // dtstart and dtend come from live_start_time and live_end_time: 20:30 minus 19:30 is
        // 3600000 ms.
        assertEquals(3600000L, event.getAsLong("dtend") - event.getAsLong("dtstart"));
        assertEquals(10, (int) Calendar.reminders.get(0).getAsInteger("minutes"));
        // event_id 1 is the id insert returned for the first event, which ties the reminder to
        // that event.
        assertEquals(1L, (long) Calendar.reminders.get(0).getAsLong("event_id"));
        assertEquals("在日历薄添加了提醒", ShadowToast.getTextOfLatestToast());

        // The second tap finds event 301 through query, adds nothing and shows a different toast.
        addAlarm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Calendar.events.size());
        assertEquals("日历薄已存在该提醒", ShadowToast.getTextOfLatestToast());

        // A live with id 302 matches no existing original_id, so the same button now adds a second
        // event.
        ApiStub.reply("desktop-part", WIDGET.replace("志愿直播", "数学直播").replace("301", "302"));
        AppWidgetProvider42.refreshWidget(app);
        ApiStub.idleUntil(() -> "数学直播".equals(text(shadowOf(widgets).getViewFor(id), R.id.widget_tv_video)));
        shadowOf(widgets).getViewFor(id).findViewById(R.id.iv_add_alarm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Calendar.events.size());
        assertEquals("302", Calendar.events.get(1).getAsString("original_id"));
    }
}
