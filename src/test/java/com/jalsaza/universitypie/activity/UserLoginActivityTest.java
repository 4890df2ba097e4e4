/*
 * Checks the mobile login screen. The form is validated locally before any account-login-mobile
 * request is sent. A successful reply stores the user, binds the stored push client id through
 * app-bindgetui and finishes the screen, while an incomplete profile leads to the profile screen
 * instead. startWithCallback registers work that runs once a login succeeds, or at once when a
 * user is already logged in. setUp clears the saved user and client id and builds a fresh screen,
 * so each test starts logged out.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.widget.EditText;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.PushUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    private UserLoginActivity login;

    @Before
    public void setUp() {
        ApiStub.start();
        AppPrefs.setUserInfo(null);
        PushUtils.saveClientId(null);
        login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
    }

    /**
     * Fills both fields and taps login; validation messages appear as toasts.
     */
    private void submit(String phone, String password) {
        ((EditText) login.findViewById(R.id.etAccount)).setText(phone);
        ((EditText) login.findViewById(R.id.etPsw)).setText(password);
        login.findViewById(R.id.tvLogin).performClick();
    }

    /**
     * A successful reply for user 1001 with the given is_complete flag. "1" finishes the login,
     * while "0" sends the user to the profile screen.
     */
    private static String user(String isComplete) {
        return "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"user_id\":\"1001\",\"nickname\":\"小明\","
                + "\"is_complete\":\"" + isComplete + "\"}}";
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsSent() {
        // The button stays disabled until both fields hold text.
        assertFalse(login.findViewById(R.id.tvLogin).isEnabled());
        ((EditText) login.findViewById(R.id.etAccount)).setText("13800000000");
        assertFalse(login.findViewById(R.id.tvLogin).isEnabled());
        // An eleven-digit number starting with 12 is rejected as a phone number. With both fields
        // filled the button is enabled, even though validation then fails.
        submit("12800000000", "secret1");
        assertTrue(login.findViewById(R.id.tvLogin).isEnabled());
        assertEquals("手机号码不合法！", ShadowToast.getTextOfLatestToast());
        // Passwords of 5 and 17 characters fall just outside the allowed 6 to 16.
        submit("13800000000", "12345");
        assertEquals("密码只能是6-16位！", ShadowToast.getTextOfLatestToast());
        submit("13800000000", "12345678901234567");
        assertEquals("密码只能是6-16位！", ShadowToast.getTextOfLatestToast());
        // Running pending work first ensures no request was sent asynchronously.
        ApiStub.idleUntil(() -> true);
        assertTrue(ApiStub.requests("account-login-mobile").isEmpty());
    }

    @Test
    public void aCompleteUserIsLoggedInAndTheCallbackRuns() {
        AtomicInteger called = new AtomicInteger();
        // With nobody logged in, this call queues the callback for a later login.
        UserLoginActivity.startWithCallback(login, called::incrementAndGet);
        // The client id is read at login time, so setting it after the callback is queued still
        // reaches the bind request.
        PushUtils.saveClientId("cid-7");
        ApiStub.reply("account-login-mobile", user("1"));
        submit("13800000000", "secret1");
        ApiStub.Request request = ApiStub.awaitRequest("account-login-mobile");
        assertEquals("POST", request.method);
        assertEquals("13800000000", request.params.get("username"));
        assertEquals("secret1", request.params.get("password"));
        ApiStub.idleUntil(login::isFinishing);
        assertEquals("1001", AppPrefs.getUserInfo().user_id);
        assertEquals(1, called.get());
        assertEquals("cid-7", ApiStub.awaitRequest("app-bindgetui").params.get("client_id"));

        // Now that a user is stored, the callback runs immediately and the count rises to 2.
        UserLoginActivity.startWithCallback(login, called::incrementAndGet);
        assertEquals(2, called.get());
    }

    @Test
    public void aScreenLeftWithoutALoginDropsItsCallback() {
        AtomicInteger called = new AtomicInteger();
        UserLoginActivity.startWithCallback(login, called::incrementAndGet);
        // Leaving a login screen with back, without logging in, discards the queued callback. The
        // later login through the first screen therefore calls nothing.
        ActivityController<UserLoginActivity> left = Robolectric.buildActivity(UserLoginActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();

        ApiStub.reply("account-login-mobile", user("1"));
        submit("13800000000", "secret1");
        ApiStub.idleUntil(login::isFinishing);
        assertEquals(0, called.get());
    }

    @Test
    public void anIncompleteUserIsSentToTheProfile() {
        ApiStub.reply("account-login-mobile", user("0"));
        submit("13800000000", "secret1");
        ApiStub.idleUntil(() -> "1001".equals(AppPrefs.getUserInfo().user_id));
        Intent profile = shadowOf(login).getNextStartedActivity();
        assertEquals(UserCompletePersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen gets from_type 0, and the login screen stays open even though the
        // user is already stored.
        assertEquals(0, profile.getIntExtra("from_type", -1));
        assertFalse(login.isFinishing());
    }

    @Test
    public void refusalsAndFailuresAreTold() {
        // A refusal shows the server's errmsg. After the stub restarts with no reply, the request
        // fails and a connection message is shown. Neither outcome stores a user or closes the
        // screen.
        ApiStub.reply("account-login-mobile", "{\"errcode\":\"1\",\"state\":\"0\",\"errmsg\":\"密码错误\"}");
        submit("13800000000", "secret1");
        ApiStub.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ApiStub.start();
        submit("13800000000", "secret1");
        ApiStub.idleUntil(() -> "连接服务器失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppUtils.isUserLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerAndForgotOpenTheSmsScreen() {
        // Register and forget both open the register screen, told apart only by the findPassword
        // flag.
        login.findViewById(R.id.tvRegister).performClick();
        Intent register = shadowOf(login).getNextStartedActivity();
        assertEquals(UserRegisterActivity.class.getName(), register.getComponent().getClassName());
        assertFalse(register.getBooleanExtra("findPassword", false));
        login.findViewById(R.id.tvForget).performClick();
        assertTrue(shadowOf(login).getNextStartedActivity().getBooleanExtra("findPassword", false));
    }
}
