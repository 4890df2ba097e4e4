/*
 * Drives push handling through the push SDK's PushManager for a logged-in user 1001 whose
 * is_complete is 1, with MainActivity running. In the background, each redirect_type maps to its
 * own notification id and target screen, and some types post nothing. In the foreground, a reply
 * push only asks the server for the unread count. At start, the client id the SDK reports is saved
 * and sent with the user's id to app-bindgetui. setUp clears any saved client id before
 * MainActivity starts, so the id checked later comes from this start.
 */
package com.jalsaza.universitypie.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.activity.MainActivity;
import com.jalsaza.universitypie.activity.ReplyDetailActivity;
import com.jalsaza.universitypie.activity.SplashActivity1;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.PushUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GetuiIntentServiceTest {

    private Context app;

    @Before
    public void setUp() {
        ApiStub.start();
        app = RuntimeEnvironment.getApplication();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        user.is_complete = "1";
        AppPrefs.setUserInfo(user);
        PushUtils.saveClientId(null);
        // Starting MainActivity brings up the push SDK; the third test waits for the bind request
        // with no further action of its own.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void push(String json) {
        // deliverPayload must report the payload as accepted, otherwise the later assertions would
        // be checking nothing.
        assertTrue(PushManager.getInstance().deliverPayload(json.getBytes(StandardCharsets.UTF_8)));
    }

    private void inBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // IMPORTANCE_CACHED marks the app's only running process as not in the foreground, which
        // makes pushes become notifications.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void inTheBackgroundAPushBecomesANotificationThatOpensItsPage() {
        inBackground();
        push("{\"redirect_type\":0,\"alert_title\":\"\",\"alert\":\"志愿填报开始了\",\"redirect_val\":\"http://m.example/n\"}");
        // In these cases the notification id is 110 plus redirect_type: type 0 gives 110 and type
        // 2 gives 112.
        Notification browser = notifications().getNotification(110);
        // An empty alert_title falls back to a fixed default title, while alert becomes the text.
        assertEquals("高考派", shadowOf(browser).getContentTitle().toString());
        assertEquals("志愿填报开始了", shadowOf(browser).getContentText().toString());
        assertEquals(BrowserActivity.class.getName(), opens(browser).getComponent().getClassName());
        assertEquals("http://m.example/n", opens(browser).getStringExtra("BROWSER_URL_INFO"));
        assertTrue(opens(browser).getBooleanExtra("isPush", false));

        // redirect_val 12#34 is split at # into post_id 12 and reply_id 34.
        push("{\"redirect_type\":2,\"alert_title\":\"新回复\",\"alert\":\"老师回复了你\",\"redirect_val\":\"12#34\"}");
        Intent reply = opens(notifications().getNotification(112));
        assertEquals(ReplyDetailActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("12", reply.getStringExtra("post_id"));
        assertEquals("34", reply.getStringExtra("reply_id"));

        // Types 1 and 3 post nothing in the background, so ids 111 and 113 stay empty.
        push("{\"redirect_type\":1,\"alert_title\":\"\",\"alert\":\"评论\",\"redirect_val\":\"12\"}");
        assertNull(notifications().getNotification(111));
        push("{\"redirect_type\":3,\"alert_title\":\"\",\"alert\":\"\",\"redirect_val\":\"9\"}");
        assertNull(notifications().getNotification(113));
        push("{\"redirect_type\":4,\"alert_title\":\"\",\"alert\":\"新版本\",\"redirect_val\":\"9\",\"global_type\":0}");
        // Type 4 uses id 209 and opens SplashActivity1; with it the total comes to three
        // notifications: 110, 112 and 209.
        assertEquals(SplashActivity1.class.getName(), opens(notifications().getNotification(209)).getComponent().getClassName());
        assertEquals(3, notifications().size());
    }

    @Test
    public void inTheForegroundAReplyOnlyRefreshesTheUnreadCount() {
        // Restarted so only requests caused by this push are checked; inBackground is not called,
        // so the process keeps its foreground default.
        ApiStub.start();
        push("{\"redirect_type\":2,\"alert_title\":\"\",\"alert\":\"老师回复了你\",\"redirect_val\":\"12#34\"}");
        // In the foreground the reply push makes a pull-unread request for the logged-in user
        // instead of posting a notification.
        assertEquals("1001", ApiStub.awaitRequest("pull-unread").params.get("uid"));
        assertEquals(0, notifications().size());
    }

    @Test
    public void theClientIdThePushSdkReportsAtStartIsKeptAndBoundToTheUser() {
        ApiStub.Request bind = ApiStub.awaitRequest("app-bindgetui");
        String clientId = AppPrefs.getString(PushUtils.KEY_CLIENT_ID);
        // The reported id starts with the package name, and the same id is both stored and sent as
        // client_id together with uid 1001.
        assertTrue(clientId.startsWith(app.getPackageName()));
        assertEquals(clientId, bind.params.get("client_id"));
        assertEquals("1001", bind.params.get("uid"));
    }
}
