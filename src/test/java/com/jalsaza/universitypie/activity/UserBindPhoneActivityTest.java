/*
 * Checks phone binding for stored user 1001. Requesting a code for the typed number calls
 * smsauthcode-getAuthcodeV2, whose res is the md5 of the real code. Committing only calls
 * api-user_bind_mobile when the md5 of the typed code matches that res. A user who already has a
 * mobile sees the bound view instead and can leave without any request.
 */
package com.jalsaza.universitypie.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserBindPhoneActivityTest {

    private static final String PHONE = "13712345678";

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        AppPrefs.setUserInfo(user);
        // Clears the value kept under the phone number plus "code", so no test starts with one
        // left by another.
        AppPrefs.setString(PHONE + "code", null);
    }

    private static void type(UserBindPhoneActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void aCheckedCodeBindsThePhone() {
        UserBindPhoneActivity screen = Robolectric.buildActivity(UserBindPhoneActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noBindContent).getVisibility());
        ApiStub.reply("smsauthcode-getAuthcodeV2", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"" + AppUtils.md5("246810") + "\"}");
        type(screen, R.id.etAccount, PHONE);
        screen.findViewById(R.id.tvCutTime).performClick();
        ApiStub.Request code = ApiStub.awaitRequest("smsauthcode-getAuthcodeV2");
        assertEquals("GET", code.method);
        assertEquals("205", code.params.get("type"));
        // The request carries type 205 and an encrypt param built as the md5 of the number
        // followed by "205".
        assertEquals(AppUtils.md5(PHONE + "205"), code.params.get("encrypt"));
        ApiStub.idleUntil(() -> "请求发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));

        type(screen, R.id.etAuthConde, "111111");
        // The tick shows even for the wrong code 111111, yet commit sends no bind request, so
        // binding is gated by the md5 comparison and not by the tick.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivAuthCodeCorrect).getVisibility());
        screen.findViewById(R.id.tvCommit).performClick();
        // Lets queued work run before checking that no bind request was recorded.
        ApiStub.idleUntil(() -> true);
        assertTrue(ApiStub.requests("api-user_bind_mobile").isEmpty());

        ApiStub.reply("api-user_bind_mobile", "{\"errcode\":\"0\",\"state\":\"1\"}");
        type(screen, R.id.etAuthConde, "246810");
        screen.findViewById(R.id.tvCommit).performClick();
        ApiStub.Request bind = ApiStub.awaitRequest("api-user_bind_mobile");
        assertEquals(PHONE, bind.params.get("mobile"));
        // The code is sent as its md5. On success the screen finishes and the stored user's mobile
        // is set to the bound number.
        assertEquals(AppUtils.md5("246810"), bind.params.get("authcode"));
        assertEquals("1001", bind.params.get("uid"));
        ApiStub.idleUntil(screen::isFinishing);
        assertEquals(PHONE, AppPrefs.getUserInfo().mobile);
    }

    @Test
    public void aBoundPhoneIsShown() {
        // Setting mobile on the stored user before building the screen makes it open in the bound
        // state.
        AppPrefs.getUserInfo().mobile = PHONE;
        UserBindPhoneActivity screen = Robolectric.buildActivity(UserBindPhoneActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hasBindContent).getVisibility());
        assertEquals("手机号码：" + PHONE, ((TextView) screen.findViewById(R.id.tvMobile)).getText().toString());
        screen.findViewById(R.id.tvSkip).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(ApiStub.requests("api-user_bind_mobile").size() > 0);
    }
}
