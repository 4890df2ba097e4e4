/*
 * Tests the register screen, which also serves as the password reset screen. setUp clears the
 * login and the code stored for PHONE. sendCode clicks the code button, and ApiStub answers with
 * the md5 of "654321", which the app stores under PHONE + "code". Submitting checks the typed code
 * against that stored value before any account request is sent. Registering opens the profile
 * completion screen. A reset for a complete user instead posts "finishLogin" on EventBus.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {

    private static final String PHONE = "13912345678";
    /**
     * The %s fills in is_complete: "0" leads to the profile screen and "1" leads to ending the
     * login.
     */
    private static final String USER = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"user_id\":\"1002\","
            + "\"is_complete\":\"%s\"}}";

    /**
     * Filled by onEvent while this test instance is registered with EventBus.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        ApiStub.start();
        AppPrefs.setUserInfo(null);
        // Without this, a code left stored by an earlier test would make sendCode return at once.
        AppPrefs.setString(PHONE + "code", null);
    }

    /**
     * EventBus calls this for each posted String event while the instance is registered.
     */
    public void onEvent(String event) {
        events.add(event);
    }

    /**
     * findPassword true turns the screen into the password reset form with type "210". False gives
     * the register form with type "205".
     */
    private static UserRegisterActivity open(boolean findPassword) {
        return Robolectric.buildActivity(UserRegisterActivity.class,
                new Intent().putExtra("findPassword", findPassword)).setup().get();
    }

    private static void type(UserRegisterActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void sendCode(UserRegisterActivity screen) {
        ApiStub.reply("sms-getauthcode", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"" + AppUtils.md5("654321") + "\"}");
        type(screen, R.id.etUserName, PHONE);
        screen.findViewById(R.id.tvCutTime).performClick();
        // Waits for the code to be stored, which happens only after a successful answer.
        ApiStub.idleUntil(() -> AppPrefs.getString(PHONE + "code") != null);
    }

    @Test
    public void theCodeIsRequestedSignedAndTheButtonCountsDown() {
        UserRegisterActivity screen = open(false);
        assertEquals("注册", ((TextView) screen.findViewById(R.id.actionbar_title)).getText().toString());
        sendCode(screen);
        ApiStub.Request request = ApiStub.awaitRequest("sms-getauthcode");
        assertEquals(PHONE, request.params.get("mobile"));
        assertEquals("205", request.params.get("type"));
        // The token is the md5 of the phone followed by the type, here md5 of "13912345678205".
        assertEquals(AppUtils.md5(PHONE + "205"), request.params.get("token"));
        // Two seconds of main-looper time moves the countdown forward, so the button shows the
        // seconds left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(((TextView) screen.findViewById(R.id.tvCutTime)).getText().toString().endsWith("秒后重发"));
        // A click during the countdown must send nothing. idleUntil gives such a request the
        // chance to be recorded before the count is checked.
        screen.findViewById(R.id.tvCutTime).performClick();
        ApiStub.idleUntil(() -> true);
        assertEquals(1, ApiStub.requests("sms-getauthcode").size());
    }

    @Test
    public void aFailedCodeRequestCanBeRetried() {
        UserRegisterActivity screen = open(false);
        type(screen, R.id.etUserName, PHONE);
        screen.findViewById(R.id.tvCutTime).performClick();
        // No answer is queued, so the request fails and the failure toast appears.
        ApiStub.idleUntil(() -> "请求发送验证码失败".equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.tvCutTime).performClick();
        // The second request shows that the button is enabled again after a failure.
        ApiStub.idleUntil(() -> ApiStub.requests("sms-getauthcode").size() == 2);
        // A seven-digit number is rejected locally with the invalid phone toast.
        type(screen, R.id.etUserName, "1391234");
        screen.findViewById(R.id.tvCutTime).performClick();
        assertEquals("手机号码不合法", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registeringChecksTheCodeAndOpensTheProfile() {
        UserRegisterActivity screen = open(false);
        sendCode(screen);
        type(screen, R.id.etPsw, "secret1");
        // "123456" does not match the stored md5 of "654321". The check fails before any
        // "account-reg" request.
        type(screen, R.id.etAuthcode, "123456");
        screen.findViewById(R.id.tvRegister).performClick();
        assertEquals("验证码错误，请重新输入!", ShadowToast.getTextOfLatestToast());
        assertTrue(ApiStub.requests("account-reg").isEmpty());

        ApiStub.reply("account-reg", String.format(USER, "0"));
        type(screen, R.id.etAuthcode, "654321");
        screen.findViewById(R.id.tvRegister).performClick();
        ApiStub.Request request = ApiStub.awaitRequest("account-reg");
        assertEquals(PHONE, request.params.get("username"));
        assertEquals("secret1", request.params.get("password"));
        assertEquals("205", request.params.get("type"));
        assertEquals("654321", request.params.get("smscode"));
        // On success the screen finishes, the returned user "1002" is saved and the stored code is
        // removed. is_complete "0" then opens UserCompletePersonalInfoActivity.
        ApiStub.idleUntil(screen::isFinishing);
        assertEquals("1002", AppPrefs.getUserInfo().user_id);
        assertNull(AppPrefs.getString(PHONE + "code"));
        assertEquals(UserCompletePersonalInfoActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPasswordResetOfACompleteUserEndsTheLogin() {
        // The default EventBus is process-wide, so the finally block must unregister this instance
        // or it would keep receiving events in later tests.
        EventBus.getDefault().register(this);
        try {
            UserRegisterActivity screen = open(true);
            assertEquals("重置密码", ((TextView) screen.findViewById(R.id.tvRegister)).getText().toString());
            sendCode(screen);
            assertEquals("210", ApiStub.awaitRequest("sms-getauthcode").params.get("type"));
            // is_complete "1" marks the user as complete, so no profile screen should follow the
            // reset.
            ApiStub.reply("account-findresetpwd", String.format(USER, "1"));
            type(screen, R.id.etPsw, "newpass1");
            type(screen, R.id.etAuthcode, "654321");
            screen.findViewById(R.id.tvRegister).performClick();
            ApiStub.Request request = ApiStub.awaitRequest("account-findresetpwd");
            assertEquals(PHONE, request.params.get("mobile"));
            assertEquals("newpass1", request.params.get("pwd"));
            assertEquals("210", request.params.get("type"));
            ApiStub.idleUntil(screen::isFinishing);
            // 300 ms of main-looper time lets delayed main-thread posts run before the event is
            // checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertTrue(events.contains("finishLogin"));
            assertNull(shadowOf(screen).getNextStartedActivity());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
