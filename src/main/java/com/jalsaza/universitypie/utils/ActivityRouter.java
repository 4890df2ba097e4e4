/*
 * Starts one app screen chosen by a string route type and optional parameter, and reports whether
 * it started anything. Type "0" opens the parameter as a browser URL, passing through login first
 * when the parameter contains needlogin=1. Type "1" works only for a logged-in user. Type "5"
 * passes the parameter as post_id. The other known types ignore it.
 */
package com.jalsaza.universitypie.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.activity.HandleQuestionActivity;
import com.jalsaza.universitypie.activity.IndexSchoolRankActivity;
import com.jalsaza.universitypie.activity.LiveListActivity;
import com.jalsaza.universitypie.activity.MajorQueryActivity;
import com.jalsaza.universitypie.activity.SchoolSelectActivity;
import com.jalsaza.universitypie.activity.UserCompletePersonalInfoActivity;
import com.jalsaza.universitypie.activity.UserLoginActivity;

public class ActivityRouter {

    /**
     * Returns false for an empty or unknown type, for "0" with empty params, and for "1" when no
     * user is logged in. For needlogin it returns true once the login screen starts, before any
     * login succeeds.
     */
    public static boolean route(final Context context, String route_type, final String route_params) {

        boolean isLaunch = false;
        if (TextUtils.isEmpty(route_type)) {
            return false;
        }

        if ("0".equals(route_type) && !TextUtils.isEmpty(route_params)) {
            if (route_params.contains("needlogin=1")) {
                UserLoginActivity.startWithCallback(context, new UserLoginActivity.LoginCallback() {
                    @Override
                    public void loginSuccess() {
                        // The browser starts only from the login success callback, so a failed or
                        // abandoned login opens nothing.
                        context.startActivity(new Intent(context, BrowserActivity.class).putExtra("BROWSER_URL_INFO", route_params));
                    }
                });
            } else {
                context.startActivity(new Intent(context, BrowserActivity.class).putExtra("BROWSER_URL_INFO", route_params));
            }
            isLaunch = true;
        } else if ("1".equals(route_type)) {
            if (AppUtils.isUserLoggedIn()) {
                Intent intent = new Intent(context, UserCompletePersonalInfoActivity.class);
                // from_type is 1 when the stored user info reports complete and 0 otherwise.
                if (AppPrefs.getUserInfo().isComplete()) {
                    intent.putExtra("from_type", 1);
                } else {
                    intent.putExtra("from_type", 0);
                }
                context.startActivity(intent);
                isLaunch = true;
            }
        } else if ("2".equals(route_type)) {
            context.startActivity(new Intent(context, IndexSchoolRankActivity.class));
            isLaunch = true;
        } else if ("3".equals(route_type)) {
            context.startActivity(new Intent(context, SchoolSelectActivity.class));
            isLaunch = true;
        } else if ("4".equals(route_type)) {
            // Type 4 ignores route_params and always loads the fixed major query URL with
            // SHARE_OPT_TYPE 0.
            context.startActivity(new Intent(context, MajorQueryActivity.class).putExtra("BROWSER_URL_INFO", UrlConstants.majorAppUrl).putExtra("SHARE_OPT_TYPE", 0));
            isLaunch = true;
        } else if ("5".equals(route_type)) {
            context.startActivity(new Intent(context, HandleQuestionActivity.class).putExtra("post_id", route_params));
            isLaunch = true;
        } else if ("6".equals(route_type)) {
            context.startActivity(new Intent(context, LiveListActivity.class));
            isLaunch = true;
        }

        return isLaunch;
    }
}
