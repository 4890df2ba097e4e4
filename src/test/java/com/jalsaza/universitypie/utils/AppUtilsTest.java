/*
 * Checks AppUtils: appendUserParams adds uid and gkptoken (the md5 of the user id) exactly once.
 * It fills empty placeholders where they stand, leaves non-empty ones alone, and uses empty values
 * for a null user. Also covered are the phone-number check and reading parameters from both web
 * URLs and app links.
 */
package com.jalsaza.universitypie.utils;

import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void pagesGetTheUserOnceAndEmptyPlaceholdersAreFilled() {
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        // The token is computed with the same md5 call rather than written out, so the test checks
        // only where it goes.
        String token = AppUtils.md5("1001");
        assertEquals("http://m.example/a?uid=1001&gkptoken=" + token, AppUtils.appendUserParams("http://m.example/a", user));
        assertEquals("http://m.example/a?x=1&uid=1001&gkptoken=" + token + "&y=2",
                AppUtils.appendUserParams("http://m.example/a?x=1&uid=&gkptoken=&y=2", user));
        // Values already present win, and nothing is appended.
        assertEquals("http://m.example/a?uid=7&gkptoken=t", AppUtils.appendUserParams("http://m.example/a?uid=7&gkptoken=t", user));
        assertEquals("http://m.example/a?uid=&gkptoken=", AppUtils.appendUserParams("http://m.example/a", null));
        assertEquals("", AppUtils.getUserToken(""));
    }

    @Test
    public void phonesAndAppLinksAreRead() {
        // Eleven digits starting with 13 pass. A 12 prefix fails, and so do ten digits.
        assertTrue(AppUtils.isValidPhone("13800000000"));
        assertFalse(AppUtils.isValidPhone("12800000000"));
        assertFalse(AppUtils.isValidPhone("1380000000"));
        // The app link has no '?'; its parameters follow the last '/' and are still found. A
        // missing name gives "".
        assertEquals("9001", AppUtils.getQueryParam("gaokao://native_control/type=6&user_id=9001", "user_id"));
        assertEquals("6", AppUtils.getQueryParam("gaokao://native_control/type=6&user_id=9001", "type"));
        assertEquals("", AppUtils.getQueryParam("http://m.example/a?x=1", "type"));
    }
}
