/*
 * Robolectric test of the LoginActivity chooser: login opens ThirdLoginActivity and passes on the
 * isPush extra, register opens UserRegisterActivity, and back finishes the chooser together with
 * an already open BrowserActivity.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;

import com.jalsaza.universitypie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void theChooserLeadsToLoginOrRegisterAndBackClosesTheLoginScreens() {
        LoginActivity chooser = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("isPush", true)).setup().get();
        chooser.findViewById(R.id.tv_login).performClick();
        Intent login = shadowOf(chooser).getNextStartedActivity();
        assertEquals(ThirdLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isPush", false));
        chooser.findViewById(R.id.tv_regist).performClick();
        assertEquals(UserRegisterActivity.class.getName(),
                shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());

        // A separate BrowserActivity is built before the back press, so the test can see that
        // press finishing screens other than the chooser itself.
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("BROWSER_URL_INFO", "http://127.0.0.1:9/p")).setup().get();
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
        assertTrue(page.isFinishing());
    }
}
