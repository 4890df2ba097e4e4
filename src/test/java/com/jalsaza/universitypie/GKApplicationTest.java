/*
 * Checks GKApplication.onCreate in two process roles by calling it again on the Robolectric
 * application. Before each call the test seeds a logged-in user and the isMain flag, and it logs
 * the chat client out. In the default process, onCreate clears the flag and signs user 1001 into
 * EMClient. When the only listed process is the package's :pushservice process at this pid, the
 * flag stays set and no chat user appears.
 */
package com.jalsaza.universitypie;

import android.app.ActivityManager;
import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GKApplicationTest {

    private static GKApplication app() {
        return (GKApplication) RuntimeEnvironment.getApplication();
    }

    private static void loginAndMarkMain() {
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        AppPrefs.setUserInfo(user);
        AppPrefs.setBoolean("isMain", true);
        // With the chat client logged out first, a current user seen after onCreate can only come
        // from that onCreate call.
        EMClient.getInstance().logout(false);
    }

    @Test
    public void theMainProcessSetsUpTheAppAndLogsTheUserIntoChat() {
        assertSame(app(), GKApplication.getInstance());
        loginAndMarkMain();
        app().onCreate();
        assertFalse(AppPrefs.getBoolean("isMain"));
        assertEquals("1001", EMClient.getInstance().getCurrentUser());
        // Two calls return the same object, so the location client is created once and then
        // reused.
        assertSame(app().getLocationClient(), app().getLocationClient());
    }

    @Test
    public void anotherProcessOnlySetsUpThePrefs() {
        // The entry carries the current pid, so the only process the shadow ActivityManager
        // reports for this pid is the one named with the :pushservice suffix.
        ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo(
                app().getPackageName() + ":pushservice", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(push));
        loginAndMarkMain();
        app().onCreate();
        assertTrue(AppPrefs.getBoolean("isMain"));
        assertEquals(null, EMClient.getInstance().getCurrentUser());
    }
}
