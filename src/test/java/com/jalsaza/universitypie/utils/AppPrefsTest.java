/*
 * Checks two rules of AppPrefs. Flags set with setUserFlag belong to the user who was current when
 * they were set, and clearing the user leaves a non-null user that does not count as logged in.
 * The focus count, kept as a string in the user's first stat entry, moves by one per call and
 * stops at zero.
 */
package com.jalsaza.universitypie.utils;

import com.jalsaza.universitypie.model.usuallyModel.SeeMeUserInfoStatModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    private static UserInfoModelNew user(String id) {
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = id;
        return user;
    }

    @Test
    public void aLoggedOutUserIsAnEmptyUserAndFlagsBelongToEachUser() {
        AppPrefs.setUserInfo(user("1001"));
        // The flag is set while "1001" is current. "1002" does not see it, and it is back once
        // "1001" returns.
        AppPrefs.setUserFlag("group-7", true);
        AppPrefs.setUserInfo(user("1002"));
        assertFalse(AppPrefs.getUserFlag("group-7"));
        AppPrefs.setUserInfo(user("1001"));
        assertTrue(AppPrefs.getUserFlag("group-7"));

        AppPrefs.setUserInfo(null);
        assertNotNull(AppPrefs.getUserInfo());
        assertFalse(AppUtils.isUserLoggedIn());
    }

    @Test
    public void theFollowCountNeverGoesBelowZero() {
        UserInfoModelNew user = user("1001");
        user.stat = new ArrayList<>();
        SeeMeUserInfoStatModel stat = new SeeMeUserInfoStatModel();
        stat.focus_num = "1";
        user.stat.add(stat);
        AppPrefs.setUserInfo(user);
        // Trace: "1" rises to "2", then three decrements give "1", "0" and "0" again.
        AppPrefs.updateFocusCount(true);
        assertEquals("2", AppPrefs.getUserInfo().stat.get(0).focus_num);
        AppPrefs.updateFocusCount(false);
        AppPrefs.updateFocusCount(false);
        AppPrefs.updateFocusCount(false);
        assertEquals("0", AppPrefs.getUserInfo().stat.get(0).focus_num);
    }
}
