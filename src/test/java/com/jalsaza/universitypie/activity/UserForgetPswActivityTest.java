/*
 * Robolectric test for the forgotten-password flow. Requesting a code with type "210" stores the
 * server's answer under the phone number plus "code", and the entered code is checked against it
 * before the find-password call. A success opens the reset screen with the returned user_id and
 * closes this one.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.widget.EditText;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserForgetPswActivityTest {

    private static final String PHONE = "13512345678";

    @Test
    public void aCheckedCodeLeadsToANewPassword() {
        ApiStub.start();
        // The stored code is cleared first, so the later wait passes only once this request's
        // answer has been saved.
        AppPrefs.setString(PHONE + "code", null);
        UserForgetPswActivity screen = Robolectric.buildActivity(UserForgetPswActivity.class).setup().get();
        // The stub answers with AppUtils.md5 of "135790", not the digits themselves. Because the
        // typed code is judged against that hash, "000000" is refused and "135790" accepted.
        ApiStub.reply("smsauthcode-getAuthcodeV2", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"" + AppUtils.md5("135790") + "\"}");
        ((EditText) screen.findViewById(R.id.etAccount)).setText(PHONE);
        screen.findViewById(R.id.tvCutTime).performClick();
        assertEquals("210", ApiStub.awaitRequest("smsauthcode-getAuthcodeV2").params.get("type"));
        ApiStub.idleUntil(() -> AppPrefs.getString(PHONE + "code") != null);

        ((EditText) screen.findViewById(R.id.etAuthConde)).setText("000000");
        screen.findViewById(R.id.tvCommit).performClick();
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

        ApiStub.reply("api-user_find_password", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"user_id\":\"1003\"}}");
        ((EditText) screen.findViewById(R.id.etAuthConde)).setText("135790");
        screen.findViewById(R.id.tvCommit).performClick();
        ApiStub.Request find = ApiStub.awaitRequest("api-user_find_password");
        assertEquals(PHONE, find.params.get("mobile"));
        assertEquals("210", find.params.get("type"));
        // The authcode sent on is the same MD5 hash, not the typed digits.
        assertEquals(AppUtils.md5("135790"), find.params.get("authcode"));
        ApiStub.idleUntil(screen::isFinishing);
        Intent reset = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserResetPswActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals("1003", reset.getStringExtra("user_id"));
        assertTrue(screen.isFinishing());
    }
}
