/*
 * Exercises the school detail screen against a school fixture file served for the api-v140-school
 * endpoint. It covers how the school is requested and shown, the offline copy, the score tab,
 * following and unfollowing, logging in to follow, sharing, and the photo button. Tests either log
 * in through login, which stores a user with a follow count, or keep the empty user from setUp,
 * which counts as logged out. Because the answer is handled asynchronously, labels are read
 * through text only after waiting for the school name.
 */
package com.jalsaza.universitypie.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolDetailActivityTest {

    /**
     * The path is relative, so the tests need the module root as the working directory. The bytes
     * are decoded as UTF-8 for the Chinese fields.
     */
    static String school() throws Exception {
        return new String(Files.readAllBytes(Paths.get("src/test/resources/json/schools/api-v140-school.json")), "UTF-8");
    }

    @Before
    public void setUp() {
        ApiStub.start();
        // A user without user_id, so follow clicks go to login unless a test calls login.
        AppPrefs.setUserInfo(new UserInfoModelNew());
    }

    private SchoolDetailActivity open(String uniId, String tag) {
        return Robolectric.buildActivity(SchoolDetailActivity.class,
                new Intent().putExtra("UNI_ID_FLAG", uniId).putExtra("tag", tag)).setup().get();
    }

    private static void login(String uid, String focusNum) {
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = uid;
        // myfocus_num is the stored count of followed schools, which follow and unfollow change.
        user.myfocus_num = focusNum;
        AppPrefs.setUserInfo(user);
    }

    private static TextView text(SchoolDetailActivity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void showsTheSchool() throws Exception {
        ApiStub.reply("api-v140-school", school());
        SchoolDetailActivity activity = open("15", null);
        ApiStub.Request request = ApiStub.awaitRequest("api-v140-school");
        assertEquals("POST", request.method);
        assertEquals("15", request.params.get("uni_id"));
        // getnc_key is "1" on the first load of a school; compare the "0" sent once a copy is
        // stored.
        assertEquals("1", request.params.get("getnc_key"));
        ApiStub.idleUntil(() -> "北京大学".equals(text(activity, R.id.tvUni_name).getText().toString()));
        // These values come straight from the fixture. The follow label reads "关注" while the
        // school is not followed.
        assertEquals("985/211", text(activity, R.id.tv_type).getText().toString());
        assertEquals("2", text(activity, R.id.tv_ranking_num).getText().toString());
        assertEquals("12", text(activity, R.id.right_button).getText().toString());
        assertEquals("关注", text(activity, R.id.tv_attention).getText().toString());
    }

    @Test
    public void offlineShowsTheCachedCopyAndOnlineAsksWithoutIt() throws Exception {
        ApiStub.reply("api-v140-school", school());
        // The first load of school "6" stores a copy for later opens.
        open("6", null);
        ApiStub.awaitRequest("api-v140-school");
        // Lets the reply be handled, so the copy is saved before the next open.
        ApiStub.idleUntil(() -> true);

        SchoolDetailActivity again = open("6", null);
        ApiStub.idleUntil(() -> ApiStub.requests("api-v140-school").size() == 2);
        // With a copy in place, the request sends getnc_key "0".
        assertEquals("0", ApiStub.awaitRequest("api-v140-school").params.get("getnc_key"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen treat itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SchoolDetailActivity offline = open("6", null);
        ApiStub.idleUntil(() -> true);
        // Offline, no third request is sent, and the name comes from the stored copy.
        assertEquals(2, ApiStub.requests("api-v140-school").size());
        assertEquals("北京大学", text(offline, R.id.tvUni_name).getText().toString());
    }

    @Test
    public void errorCodeShowsTheServerMessage() {
        // A nonzero errcode toasts errmsg and leaves the school fields empty.
        ApiStub.reply("api-v140-school", "{\"errcode\":\"1\",\"errmsg\":\"院校不存在\"}");
        SchoolDetailActivity activity = open("7", null);
        ApiStub.idleUntil(() -> ShadowToast.showedToast("院校不存在"));
        assertEquals("", text(activity, R.id.tvUni_name).getText().toString());
    }

    @Test
    public void scoreTagOpensTheScoreTab() throws Exception {
        ApiStub.reply("api-v140-school", school());
        SchoolDetailActivity activity = open("5", "score");
        // tag "score" selects page 1 of the pager right after setup, before any answer arrives.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void followSendsTheSchoolAndCountsIt() throws Exception {
        // The stored follow count starts at 3, so each change can be read off.
        login("100", "3");
        ApiStub.reply("api-v140-school", school());
        ApiStub.reply("api-focus", "{\"errcode\":\"0\",\"state\":\"1\"}");
        SchoolDetailActivity activity = open("5", null);
        ApiStub.idleUntil(() -> "北京大学".equals(text(activity, R.id.tvUni_name).getText().toString()));
        activity.findViewById(R.id.layout_attention).performClick();
        // Following sends the school id from the intent to api-focus.
        assertEquals("5", ApiStub.awaitRequest("api-focus").params.get("uni_id"));
        ApiStub.idleUntil(() -> "已关注".equals(text(activity, R.id.tv_attention).getText().toString()));
        // A successful follow sets the label to "已关注" and raises the stored count from 3 to 4.
        assertEquals("4", AppPrefs.getUserInfo().myfocus_num);

        // A second click on the same button unfollows through api-nofocus, which brings the label
        // back to "关注" and the count back to 3.
        ApiStub.reply("api-nofocus", "{\"errcode\":\"0\",\"state\":\"1\"}");
        activity.findViewById(R.id.layout_attention).performClick();
        ApiStub.awaitRequest("api-nofocus");
        ApiStub.idleUntil(() -> "关注".equals(text(activity, R.id.tv_attention).getText().toString()));
        assertEquals("3", AppPrefs.getUserInfo().myfocus_num);
    }

    @Test
    public void followWhenLoggedOutLogsInThenReloads() throws Exception {
        ApiStub.reply("api-v140-school", school());
        SchoolDetailActivity activity = open("5", null);
        ApiStub.awaitRequest("api-v140-school");
        // With no user id, the click opens login instead of sending api-focus.
        activity.findViewById(R.id.layout_attention).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(ApiStub.requests("api-focus").isEmpty());

        // The stubbed login answer returns user 360 with a complete profile.
        ApiStub.reply("account-login-mobile", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"user_id\":\"360\",\"is_complete\":\"1\"}}");
        // The login intent that the detail screen started is run as a screen of its own.
        UserLoginActivity loginScreen = Robolectric.buildActivity(UserLoginActivity.class, login).setup().get();
        ((EditText) loginScreen.findViewById(R.id.etAccount)).setText("13800000000");
        ((EditText) loginScreen.findViewById(R.id.etPsw)).setText("secret1");
        loginScreen.findViewById(R.id.tvLogin).performClick();
        ApiStub.idleUntil(loginScreen::isFinishing);
        // After the login finishes, the detail screen loads the school again, now sending the new
        // user's uid.
        ApiStub.idleUntil(() -> ApiStub.requests("api-v140-school").size() >= 2);
        assertEquals("360", ApiStub.awaitRequest("api-v140-school").params.get("uid"));
    }

    @Test
    public void shareSendsTheSchoolToAPlatform() throws Exception {
        ApiStub.reply("api-v140-school", school());
        SchoolDetailActivity activity = open("5", null);
        ApiStub.idleUntil(() -> "北京大学".equals(text(activity, R.id.tvUni_name).getText().toString()));
        activity.findViewById(R.id.layout_share).performClick();
        // The share click opens a dialog sheet of platforms.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Picking the wechat_friend entry ends in the "分享成功" toast.
        sheet.findViewById(R.id.wechat_friend).performClick();
        ApiStub.idleUntil(() -> ShadowToast.showedToast("分享成功"));
    }

    @Test
    public void galleryButtonOpensThePhotos() throws Exception {
        ApiStub.reply("api-v140-school", school());
        SchoolDetailActivity activity = open("5", null);
        ApiStub.idleUntil(() -> "北京大学".equals(text(activity, R.id.tvUni_name).getText().toString()));
        // right_button opens the photo list for the same school id.
        activity.findViewById(R.id.right_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolInfoImageList.class.getName(), next.getComponent().getClassName());
        assertEquals("5", next.getStringExtra("UNI_ID_FLAG"));
    }
}
