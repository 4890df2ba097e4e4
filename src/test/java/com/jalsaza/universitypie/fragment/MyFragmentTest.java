/*
 * Tests the "my" tab of MainActivity for a logged-out user, a student and a teacher. A test logs a
 * user in through AppPrefs with login, then open launches MainActivity, taps the fourth tab and
 * keeps the fragment's root view. The tests check the header text, which menu rows are shown and
 * which activity each tap opens, merging the server profile and unread counts, logout, and
 * clearing the cache. setUp resets the user and the unread count before each test, so they do not
 * leak between tests.
 */
package com.jalsaza.universitypie.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.AboutActivity;
import com.jalsaza.universitypie.activity.FeedbackActivity;
import com.jalsaza.universitypie.activity.MainActivity;
import com.jalsaza.universitypie.activity.MyAnswerStudentActivity;
import com.jalsaza.universitypie.activity.MyAnswerTeacherActivity;
import com.jalsaza.universitypie.activity.OrderListActivity;
import com.jalsaza.universitypie.activity.UserCompletePersonalInfoActivity;
import com.jalsaza.universitypie.activity.UserLoginActivity;
import com.jalsaza.universitypie.model.interfaceModel.UseMyInfoModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.widget.ViewMyMenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    private MainActivity main;
    private View root;

    @Before
    public void setUp() {
        ApiStub.start();
        AppPrefs.setUserInfo(null);
        AppPrefs.setUserUnreadNum(0);
    }

    /**
     * Stores a complete profile for user 1001 with the given role. The tests use role "1" for a
     * student and "2" for a teacher.
     */
    private static void login(String role) {
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        user.nickname = "小明";
        user.is_complete = "1";
        user.role = role;
        user.prov_name = "北京";
        user.subtype = "1";
        user.signature = "十年教龄";
        AppPrefs.setUserInfo(user);
    }

    /**
     * Taps the fourth tab, then idles the main looper so the fragment switch is carried out before
     * currentFragment's view is read.
     */
    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_state4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        root = main.currentFragment.getView();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the class name of the activity a tap starts, or null when the tap starts none.
     */
    private String clickAndGetNext(int id) {
        root.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aMenuRowReportsItsTapToItsMenuListener() {
        // A menu row built on its own must pass exactly one tap to its listener.
        ViewMyMenuItem item = new ViewMyMenuItem(RuntimeEnvironment.getApplication());
        List<UseMyInfoModel.IndexModelFunction> taps = new ArrayList<>();
        item.setOnMyMenuClickListener(taps::add);
        item.performClick();
        assertEquals(1, taps.size());
    }

    @Test
    public void loggedOutTheMenuAsksForALogin() {
        open();
        assertEquals("请登录", text(R.id.tv_name));
        assertEquals("", text(R.id.tv_desc));
        assertEquals("登录", text(R.id.tv_loginout));
        // Every entry that needs an account sends a logged-out user to UserLoginActivity. Feedback
        // and about open without a login.
        assertEquals(UserLoginActivity.class.getName(), clickAndGetNext(R.id.layout_head));
        assertEquals(UserLoginActivity.class.getName(), clickAndGetNext(R.id.layout_order));
        assertEquals(UserLoginActivity.class.getName(), clickAndGetNext(R.id.layout_bounght));
        assertEquals(UserLoginActivity.class.getName(), clickAndGetNext(R.id.layout_my_answer_head));
        assertEquals(UserLoginActivity.class.getName(), clickAndGetNext(R.id.menu_attention));
        assertEquals(UserLoginActivity.class.getName(), clickAndGetNext(R.id.tv_loginout));
        assertEquals(FeedbackActivity.class.getName(), clickAndGetNext(R.id.menu_feedback));
        assertEquals(AboutActivity.class.getName(), clickAndGetNext(R.id.menu_about));
        root.findViewById(R.id.menu_open_card).performClick();
        // The open-card entry starts an activity with paicardServiceUrl in the BROWSER_URL_INFO
        // extra.
        assertEquals(UrlConstants.paicardServiceUrl,
                shadowOf(main).getNextStartedActivity().getStringExtra("BROWSER_URL_INFO"));
        // A logged-out user causes no profile request.
        assertEquals(0, ApiStub.requests("user-getinfo").size());
    }

    @Test
    public void aStudentSeesTheServerCopyOfTheProfile() {
        login("1");
        // The server profile differs from the local one in nickname, province and subtype. The
        // screen must show the server values and save them back to AppPrefs.
        ApiStub.reply("user-getinfo", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"user_id\":\"1001\","
                + "\"nickname\":\"小明同学\",\"role\":\"1\",\"prov_name\":\"上海\",\"subtype\":\"2\",\"is_complete\":\"1\"}}");
        // The unread counts of the entries are added together: 1 + 2 shows "3" on the red dot.
        ApiStub.reply("pull-unread", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[{\"unread_num\":1},{\"unread_num\":2}]}");
        open();
        assertEquals("1001", ApiStub.awaitRequest("user-getinfo").params.get("uid"));
        ApiStub.idleUntil(() -> "小明同学".equals(text(R.id.tv_name)));
        // The description joins the province and the subtype label, with "   |   " between them.
        assertEquals("上海   |   理科", text(R.id.tv_desc));
        assertEquals("小明同学", AppPrefs.getUserInfo().nickname);
        assertEquals("退出登录", text(R.id.tv_loginout));
        ApiStub.idleUntil(() -> root.findViewById(R.id.myMessageReddot).getVisibility() == View.VISIBLE);
        assertEquals("3", text(R.id.myMessageReddot));
        // Students do not get the answers entry.
        assertEquals(View.GONE, root.findViewById(R.id.menu_answer).getVisibility());

        assertEquals(OrderListActivity.class.getName(), clickAndGetNext(R.id.layout_order));
        assertEquals(MyAnswerStudentActivity.class.getName(), clickAndGetNext(R.id.layout_my_answer_head));
        root.findViewById(R.id.layout_head).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCompletePersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen is opened with from_type 1.
        assertEquals(1, profile.getIntExtra("from_type", -1));
    }

    @Test
    public void aTeacherSeesTheAnswersItemAndCannotEditTheHead() {
        login("2");
        open();
        // For a teacher, the description shows the signature instead of province and subtype.
        assertEquals("十年教龄", text(R.id.tv_desc));
        assertEquals(View.VISIBLE, root.findViewById(R.id.menu_answer).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.menu_open_card).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layout_head_tab).getVisibility());
        assertEquals(MyAnswerTeacherActivity.class.getName(), clickAndGetNext(R.id.menu_answer));
        // The head area is not editable for a teacher, so tapping it starts nothing.
        assertNull(clickAndGetNext(R.id.layout_head));
    }

    @Test
    public void logoutTellsTheServerAndForgetsTheUser() {
        login("1");
        AppPrefs.setUserUnreadNum(4);
        open();
        root.findViewById(R.id.tv_loginout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Logout first asks for confirmation. The request is sent only after the dialog's confirm
        // button is tapped.
        confirm.findViewById(R.id.tv_dialog_confirm).performClick();
        ApiStub.Request logout = ApiStub.awaitRequest("account-logout");
        assertEquals("1001", logout.params.get("uid"));
        // After logout, the stored user id may be either null or empty.
        assertEquals("", AppPrefs.getUserInfo().user_id == null ? "" : AppPrefs.getUserInfo().user_id);
        assertEquals("请登录", text(R.id.tv_name));
        assertEquals(0, AppPrefs.getUserUnreadNum());
        assertEquals(View.GONE, root.findViewById(R.id.myMessageReddot).getVisibility());
        // The unread count is cleared. The fragment's red dot becomes GONE, while the one on the
        // main tab bar becomes INVISIBLE.
        assertEquals(View.INVISIBLE,
                main.findViewById(R.id.main_radiogroup).findViewById(R.id.myMessageReddot).getVisibility());
    }

    @Test
    public void clearingTheCacheIsConfirmedByAToast() {
        open();
        root.findViewById(R.id.menu_clear).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.ll_sheet_items)).getChildAt(0).performClick();
        ApiStub.idleUntil(() -> ShadowToast.showedToast("缓存已清除"));
    }
}
