/*
 * Robolectric tests for the settings screen. They check that the FM-in-3G toggle writes its state
 * to AppPrefs and that logout completes only after account-logout succeeds. setUp stores user 1001
 * and the toggle preference before building the activity, so the screen reads both on creation.
 */
package com.jalsaza.universitypie.activity;

import android.app.Dialog;
import android.widget.ToggleButton;

import com.hyphenate.chat.EMClient;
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
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

    private UserSettingActivity screen;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        AppPrefs.setUserInfo(user);
        // A stored 1 shows as an unchecked toggle, and each click flips the stored value between 2
        // (checked) and 1.
        AppPrefs.setString("shared_key_fm_play_in_3gstate", "1");
        screen = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
    }

    @Test
    public void theFmToggleIsStored() {
        ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.mTogBtnPlayFm);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertEquals("2", AppPrefs.getFmPlayIn3gState());
        toggle.performClick();
        assertEquals("1", AppPrefs.getFmPlayIn3gState());
    }

    @Test
    public void logoutWaitsForTheServerThenOpensTheLogin() {
        // The chat client is logged in first so the final assertion can show that a successful
        // logout clears its current user.
        EMClient.getInstance().login("1001", "t", null);
        screen.findViewById(R.id.tvExitLogin).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_dialog_confirm).performClick();
        // With no reply set, the request still carries uid 1001. The dialog closes, but the user
        // stays logged in and the screen stays open.
        ApiStub.Request logout = ApiStub.awaitRequest("account-logout");
        assertEquals("1001", logout.params.get("uid"));
        ApiStub.idleUntil(() -> !confirm.isShowing());
        assertTrue(AppUtils.isUserLoggedIn());
        assertFalse(screen.isFinishing());

        // With a success reply, the second attempt finishes the screen, clears both the app login
        // and the chat user, and opens UserLoginActivity.
        ApiStub.reply("account-logout", "{\"errcode\":\"0\",\"state\":\"1\"}");
        screen.findViewById(R.id.tvExitLogin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        ApiStub.idleUntil(screen::isFinishing);
        assertFalse(AppUtils.isUserLoggedIn());
        assertEquals(null, EMClient.getInstance().getCurrentUser());
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
