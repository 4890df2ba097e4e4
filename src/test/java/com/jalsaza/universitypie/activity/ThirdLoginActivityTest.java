/*
 * Tests for the login screen's third-party and password sign-in. Each third-party account comes
 * from sharesdk.<platform>.<key> system properties. The stub answers the login endpoint with a
 * user whose is_complete flag picks the next screen, and success shows as the stored user id
 * becoming 1004. setUp clears the stored user and count info and builds a fresh screen, and
 * tearDown removes the properties so accounts do not carry into later tests.
 */
package com.jalsaza.universitypie.activity;

import android.os.Looper;
import android.widget.EditText;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThirdLoginActivityTest {

    /**
     * %s takes is_complete: "1" leads to the main screen and "0" to completing the profile.
     */
    private static final String USER = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"user_id\":\"1004\",\"is_complete\":\"%s\"}}";

    private ThirdLoginActivity screen;

    @Before
    public void setUp() {
        ApiStub.start();
        // Clearing the user info and the count info JSON gives a screen with no remembered login,
        // which the last test relies on.
        AppPrefs.setUserInfo(null);
        AppPrefs.setCountInfoJson("");
        screen = Robolectric.buildActivity(ThirdLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clears every key the tests may set, for both platforms used, because system properties
        // outlive a single test.
        for (String name : new String[]{"QQ", "Wechat"}) {
            for (String key : new String[]{"userId", "userName", "userIcon", "unionid"}) {
                System.clearProperty("sharesdk." + name + "." + key);
            }
        }
    }

    @Test
    public void aQqAccountLogsInAndOpensTheMainScreen() {
        System.setProperty("sharesdk.QQ.userId", "qq-1");
        System.setProperty("sharesdk.QQ.userName", "小Q");
        System.setProperty("sharesdk.QQ.userIcon", "http://q.example/a/40");
        ApiStub.reply("api-user_third_login", String.format(USER, "1"));
        screen.findViewById(R.id.llQQ).performClick();
        ApiStub.Request login = ApiStub.awaitRequest("api-user_third_login");
        // QQ is opentype 1. The icon URL's trailing size 40 is sent as 100, and the token is
        // "token-" followed by the userId.
        assertEquals("1", login.params.get("opentype"));
        assertEquals("qq-1", login.params.get("openid"));
        assertEquals("小Q", login.params.get("openuname"));
        assertEquals("http://q.example/a/100", login.params.get("openpic"));
        assertEquals("token-qq-1", login.params.get("opentoken"));
        ApiStub.idleUntil(() -> "1004".equals(AppPrefs.getUserInfo().user_id));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The screen finishes after a delay, so the looper is advanced 600 ms before isFinishing
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWechatAccountIsKnownByItsUnionIdAndAnIncompleteOneFillsTheProfile() {
        System.setProperty("sharesdk.Wechat.userId", "wx-1");
        System.setProperty("sharesdk.Wechat.unionid", "union-9");
        ApiStub.reply("api-user_third_login", String.format(USER, "0"));
        screen.findViewById(R.id.llWeixin).performClick();
        ApiStub.Request login = ApiStub.awaitRequest("api-user_third_login");
        // WeChat is opentype 2 and sends the unionid, not the userId, as openid.
        assertEquals("2", login.params.get("opentype"));
        assertEquals("union-9", login.params.get("openid"));
        ApiStub.idleUntil(() -> "1004".equals(AppPrefs.getUserInfo().user_id));
        assertEquals(UserCompletePersonalInfoActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // An incomplete profile sends the user on to the profile screen without finishing the
        // login screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aCancelledSignInIsToldAndAPasswordLoginIsRemembered() {
        // No Weibo properties are set, so the sign-in counts as cancelled: a toast says so and no
        // login request is made.
        screen.findViewById(R.id.llWeibo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已取消登录", ShadowToast.getTextOfLatestToast());
        assertTrue(ApiStub.requests("api-user_third_login").isEmpty());

        ApiStub.reply("account-login-mobile", String.format(USER, "1"));
        ((EditText) screen.findViewById(R.id.etAccount)).setText("13800000000");
        ((EditText) screen.findViewById(R.id.etPsw)).setText("secret1");
        screen.findViewById(R.id.tvLogin).performClick();
        ApiStub.idleUntil(() -> "1004".equals(AppPrefs.getUserInfo().user_id));
        // A fresh screen comes prefilled with the account and password from the successful mobile
        // login.
        ThirdLoginActivity again = Robolectric.buildActivity(ThirdLoginActivity.class).setup().get();
        assertEquals("13800000000", ((EditText) again.findViewById(R.id.etAccount)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.etPsw)).getText().toString());
    }
}
