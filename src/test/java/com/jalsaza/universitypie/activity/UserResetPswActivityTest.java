/*
 * Tests the password reset screen: its input checks, the request it sends, and how it ends on
 * success and on failure. The helper submit fills both password fields, taps commit, and returns
 * the latest toast, which tells which check stopped the submission. Each test starts ApiStub
 * itself and opens the screen with user_id 1003 in the intent.
 */
package com.jalsaza.universitypie.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserResetPswActivityTest {

    /**
     * Set by each test before submit is called; submit reads its views.
     */
    private UserResetPswActivity screen;

    /**
     * Fills both password fields and taps commit. It returns the text of the latest toast, which
     * may come from an earlier action if this tap shows none.
     */
    private String submit(String password, String again) {
        ((EditText) screen.findViewById(R.id.etPsw)).setText(password);
        ((EditText) screen.findViewById(R.id.etRePsw)).setText(again);
        screen.findViewById(R.id.tvCommit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void bothPasswordsMustMatchBeforeTheResetIsSent() {
        ApiStub.start();
        screen = Robolectric.buildActivity(UserResetPswActivity.class,
                new Intent().putExtra("user_id", "1003")).setup().get();
        // The checks run in order: empty password, fewer than six characters, empty confirmation,
        // then mismatch. Each call here fails exactly one check.
        assertEquals("密码不能为空", submit("", ""));
        assertEquals("密码不能少于6位", submit("12345", ""));
        assertEquals("确认密码不能为空", submit("123456", ""));
        assertEquals("两次密码不相同，请检查！", submit("123456", "1234567"));
        // None of the rejected submissions may reach the server.
        assertTrue(ApiStub.requests("api-user_reset_password").isEmpty());

        ApiStub.reply("api-user_reset_password", "{\"errcode\":\"0\",\"state\":\"1\"}");
        submit("newpass1", "newpass1");
        ApiStub.Request reset = ApiStub.awaitRequest("api-user_reset_password");
        assertEquals("1003", reset.params.get("uid"));
        // gkptoken is the MD5 of the same user id sent as uid.
        assertEquals(AppUtils.md5("1003"), reset.params.get("gkptoken"));
        assertEquals("newpass1", reset.params.get("password"));
        // On success the screen finishes with RESULT_OK and shows a toast asking the user to log
        // in again.
        ApiStub.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("修改密码成功，请重新登录！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedResetStopsLoading() {
        ApiStub.start();
        screen = Robolectric.buildActivity(UserResetPswActivity.class,
                new Intent().putExtra("user_id", "1003")).setup().get();
        // No body is registered for the endpoint, so the request fails, and the test expects the
        // connection-failure toast.
        submit("newpass1", "newpass1");
        // Loading starts as soon as the request is sent and must stop once the failure arrives,
        // while the screen stays open.
        assertTrue(screen.isLoading());
        ApiStub.idleUntil(() -> "连接服务器失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isLoading());
        assertFalse(screen.isFinishing());
    }
}
