/*
 * Feeds the older push receiver raw intents shaped like the push SDK's broadcasts. Action 10001
 * carries a UTF-8 JSON payload that becomes a notification, and action 10002 carries a client id
 * to store. The payload's global_type chooses the branch: 0 with type news builds a news page, and
 * 1 shows a system message. Both tests first put the app in the state set up by
 * loggedOutInTheBackground.
 */
package com.jalsaza.universitypie.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.PushUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GetuiPushReceiverTest {

    @Test
    public void theOldPushChannelShowsNewsAndKeepsTheClientId() {
        Context app = loggedOutInTheBackground();

        String news = "{\"global_type\":0,\"type\":\"news\",\"value\":\"7\",\"title\":\"新政解读\",\"desc\":\"今年志愿填报有变化\"}";
        new GetuiPushReceiver().onReceive(app, new Intent().putExtra("action", 10001)
                .putExtra("payload", news.getBytes(StandardCharsets.UTF_8)));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(100);
        assertEquals("新政解读", shadowOf(notification).getContentTitle().toString());
        Intent page = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // The page URL is majorNewsUrl formatted with the payload's value, here 7, and the share
        // option is set to 2.
        assertEquals(String.format(UrlConstants.majorNewsUrl, "7"), page.getStringExtra("BROWSER_URL_INFO"));
        assertEquals(2, page.getIntExtra("SHARE_OPT_TYPE", -1));

        // Action 10002 saves the client id under PushUtils.KEY_CLIENT_ID, where the rest of the
        // app reads it.
        new GetuiPushReceiver().onReceive(app, new Intent().putExtra("action", 10002).putExtra("clientid", "cid-old"));
        assertEquals("cid-old", AppPrefs.getString(PushUtils.KEY_CLIENT_ID));
    }

    @Test
    public void aSystemPushWithATextUserIdIsShownInTheBackground() {
        Context app = loggedOutInTheBackground();

        // user_id is text rather than a number, and the push is still shown, under id 0 with alert
        // as its text.
        String push = "{\"global_type\":1,\"act_type\":\"0\",\"user_id\":\"u88\",\"alert\":\"系统维护通知\"}";
        new GetuiPushReceiver().onReceive(app, new Intent().putExtra("action", 10001)
                .putExtra("payload", push.getBytes(StandardCharsets.UTF_8)));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals("系统维护通知", shadowOf(notification).getContentText().toString());
    }

    /** The app runs logged out with its process in the background, so pushes become notifications. */
    private static Context loggedOutInTheBackground() {
        Context app = RuntimeEnvironment.getApplication();
        AppPrefs.setUserInfo(null);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // IMPORTANCE_CACHED marks the app's only running process as not in the foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        return app;
    }
}
