/*
 * Tests ActivityRouter.route(activity, type, value): which activity it starts for each type
 * string, with which extras, and whether it returns true. Each test starts logged out, routes from
 * a plain Activity, and reads the started intents back one at a time through next. Type "0" opens
 * a browser page, going through login first when the URL asks for it. Type "1" opens the profile
 * and depends on the login state, while unknown or null types start nothing.
 */
package com.jalsaza.universitypie.utils;

import android.app.Activity;
import android.content.Intent;

import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.activity.HandleQuestionActivity;
import com.jalsaza.universitypie.activity.IndexSchoolRankActivity;
import com.jalsaza.universitypie.activity.MajorQueryActivity;
import com.jalsaza.universitypie.activity.UserCompletePersonalInfoActivity;
import com.jalsaza.universitypie.activity.UserLoginActivity;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityRouterTest {

    private Activity activity;

    @Before
    public void setUp() {
        AppPrefs.setUserInfo(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The shadow hands each started intent back once, so successive calls walk the started intents
     * in order and return null when none are left.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * is_complete "1" gives a from_type extra of 1 on the profile intent, and "0" opens
     * UserCompletePersonalInfoActivity with from_type 0.
     */
    private static void login(String isComplete) {
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        user.is_complete = isComplete;
        AppPrefs.setUserInfo(user);
    }

    @Test
    public void type0OpensThePageAfterALoginWhenItAsksForOne() {
        assertTrue(ActivityRouter.route(activity, "0", "http://m.example/a"));
        assertEquals("http://m.example/a", next().getStringExtra("BROWSER_URL_INFO"));

        // A needlogin=1 query makes the router start only the login screen; the assertNull after
        // it shows that the browser is not started yet.
        assertTrue(ActivityRouter.route(activity, "0", "http://m.example/b?needlogin=1"));
        assertEquals(UserLoginActivity.class.getName(), next().getComponent().getClassName());
        assertNull(next());
        // The login screen has to exist to receive "finishLogin". The user is logged in before the
        // event is posted, so the browser is opened with the original URL and the login screen
        // finishes.
        Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login("1");
        EventBus.getDefault().post("finishLogin");
        Intent browser = next();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://m.example/b?needlogin=1", browser.getStringExtra("BROWSER_URL_INFO"));
        assertTrue(login.isFinishing());

        // An empty URL is refused.
        assertFalse(ActivityRouter.route(activity, "0", ""));
    }

    @Test
    public void type1OpensTheProfileForALoggedInUser() {
        // Logged out, type "1" returns false and starts nothing.
        assertFalse(ActivityRouter.route(activity, "1", ""));
        assertNull(next());
        login("1");
        assertTrue(ActivityRouter.route(activity, "1", ""));
        assertEquals(1, next().getIntExtra("from_type", -1));
        login("0");
        ActivityRouter.route(activity, "1", "");
        Intent profile = next();
        assertEquals(UserCompletePersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(0, profile.getIntExtra("from_type", -1));
    }

    @Test
    public void otherTypesOpenTheirScreens() {
        assertTrue(ActivityRouter.route(activity, "2", ""));
        assertEquals(IndexSchoolRankActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(ActivityRouter.route(activity, "4", ""));
        Intent major = next();
        assertEquals(MajorQueryActivity.class.getName(), major.getComponent().getClassName());
        assertEquals(UrlConstants.majorAppUrl, major.getStringExtra("BROWSER_URL_INFO"));
        // Type "5" passes the value through as the post_id extra.
        assertTrue(ActivityRouter.route(activity, "5", "77"));
        Intent question = next();
        assertEquals(HandleQuestionActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("77", question.getStringExtra("post_id"));
        assertFalse(ActivityRouter.route(activity, "9", "x"));
        // A null type returns false instead of throwing, and neither refused type starts anything.
        assertFalse(ActivityRouter.route(activity, null, "x"));
        assertNull(next());
    }
}
