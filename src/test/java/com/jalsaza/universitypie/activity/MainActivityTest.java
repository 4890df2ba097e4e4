/*
 * Tests MainActivity's tab switching, its startup work and its exit. Before each test the user is
 * logged out, "isMain" is false and the push client id is cleared, so the day-login ping and the
 * push bind happen only after login(). Startup requests are checked after advance moves the main
 * looper clock 1000 ms. The app-version check is answered from the UPDATE template, with its
 * res.type filled in.
 */
package com.jalsaza.universitypie.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.fragment.CommunityHomeFragment;
import com.jalsaza.universitypie.fragment.HomeFragment;
import com.jalsaza.universitypie.fragment.MyFragment;
import com.jalsaza.universitypie.fragment.VolunteerFragment;
import com.jalsaza.universitypie.model.EventBusModel.UnreadMessageNumChange;
import com.jalsaza.universitypie.model.EventBusModel.onChangeHomaTabEvent;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.PushUtils;
import com.jalsaza.universitypie.widget.UpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * %s is res.type: "1" gives the forced update and "2" the optional one, per the tests below.
     * The HTML message is expected to show as plain 新版本, and the download URL lies under baseUrl
     * so ApiStub serves it.
     */
    private static final String UPDATE = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"type\":\"%s\","
            + "\"message\":\"<b>新版本</b>\",\"download\":\"" + UrlConstants.baseUrl + "/gaokao.apk\"}}";

    @Before
    public void setUp() {
        ApiStub.start();
        AppPrefs.setUserInfo(null);
        AppPrefs.setBoolean("isMain", false);
        PushUtils.saveClientId(null);
    }

    private static void login(String isComplete) {
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        user.nickname = "小明";
        user.is_complete = isComplete;
        AppPrefs.setUserInfo(user);
    }

    /**
     * idleFor also runs tasks delayed up to millis, which a plain idle would leave waiting.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the first shown UpdateDialog and skips any other dialog; returns null when none was
     * shown.
     */
    private static UpdateDialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpdateDialog) {
                return (UpdateDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchOnTapAndOnEvents() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(main.currentFragment instanceof HomeFragment);

        // A tap switches currentFragment and moves the selected state: button_state2 becomes
        // selected and button_state1 does not.
        main.findViewById(R.id.button_state2).performClick();
        assertTrue(main.currentFragment instanceof VolunteerFragment);
        assertTrue(main.findViewById(R.id.button_state2).isSelected());
        assertFalse(main.findViewById(R.id.button_state1).isSelected());

        // tabIndex 3 maps to MyFragment and button_state4; tabIndex 2 maps to
        // CommunityHomeFragment and button_state3.
        onChangeHomaTabEvent toMy = new onChangeHomaTabEvent();
        toMy.tabIndex = 3;
        EventBus.getDefault().post(toMy);
        assertTrue(main.currentFragment instanceof MyFragment);
        assertTrue(main.findViewById(R.id.button_state4).isSelected());

        // With isFromOther set, the switch is deferred: MyFragment stays until a pause and resume
        // cycle, after which the community tab is shown.
        onChangeHomaTabEvent fromOther = new onChangeHomaTabEvent();
        fromOther.tabIndex = 2;
        fromOther.isFromOther = true;
        EventBus.getDefault().post(fromOther);
        assertTrue(main.currentFragment instanceof MyFragment);
        controller.pause().resume();
        assertTrue(main.currentFragment instanceof CommunityHomeFragment);
        assertTrue(main.findViewById(R.id.button_state3).isSelected());

        // An unread count of 2 makes the red dot inside the radio group visible.
        UnreadMessageNumChange unread = new UnreadMessageNumChange();
        unread.num = 2;
        EventBus.getDefault().post(unread);
        assertEquals(View.VISIBLE,
                main.findViewById(R.id.main_radiogroup).findViewById(R.id.myMessageReddot).getVisibility());

        EventBus.getDefault().post("finishMain");
        assertTrue(main.isFinishing());
        controller.destroy();
    }

    @Test
    public void aTabEventWhileStoppedSwitchesWithoutCrashing() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // After stop and saveInstanceState, a tab event must still switch the fragment without
        // throwing.
        controller.pause().stop().saveInstanceState(new Bundle());
        onChangeHomaTabEvent toCommunity = new onChangeHomaTabEvent();
        toCommunity.tabIndex = 2;
        EventBus.getDefault().post(toCommunity);
        assertTrue(controller.get().currentFragment instanceof CommunityHomeFragment);
    }

    @Test
    public void aRedirectFromTheSplashRoutesOnOpening() {
        // redirect_type "6" with an empty redirect_val starts LiveListActivity during setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("redirect_type", "6").putExtra("redirect_val", "")).setup().get();
        assertEquals(LiveListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInPingsTheDayLoginAndBindsThePushClient() {
        // is_complete "1" keeps the profile prompt from starting.
        login("1");
        ApiStub.reply("account-daylogin", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"1\"}");
        Robolectric.buildActivity(MainActivity.class).setup();
        advance(1000);
        // The ping is a POST carrying the uid and gkptoken = md5 of the uid, as in the browser
        // URLs.
        ApiStub.Request ping = ApiStub.awaitRequest("account-daylogin");
        assertEquals("POST", ping.method);
        assertEquals("1001", ping.params.get("uid"));
        assertEquals(AppUtils.md5("1001"), ping.params.get("gkptoken"));
        ApiStub.Request bind = ApiStub.awaitRequest("app-bindgetui");
        // The bound client_id must equal whatever is stored under KEY_CLIENT_ID when this check
        // runs.
        assertEquals(AppPrefs.getString(PushUtils.KEY_CLIENT_ID), bind.params.get("client_id"));
        assertEquals("1001", bind.params.get("uid"));
        assertTrue(AppPrefs.getBoolean("isMain"));
    }

    @Test
    public void loggedOutSendsNoPingButChecksForUpdates() {
        ApiStub.reply("app-version", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"type\":\"0\"}}");
        Robolectric.buildActivity(MainActivity.class).setup();
        advance(1000);
        ApiStub.awaitRequest("app-version");
        ApiStub.idleUntil(() -> true);
        assertTrue(ApiStub.requests("account-daylogin").isEmpty());
        assertTrue(ApiStub.requests("app-bindgetui").isEmpty());
        assertNull(updateDialog());
    }

    @Test
    public void aForcedUpdateCannotBeDismissed() {
        // Type "1": the dialog cannot be cancelled and tvCancel is gone.
        ApiStub.reply("app-version", String.format(UPDATE, "1"));
        Robolectric.buildActivity(MainActivity.class).setup();
        advance(1000);
        ApiStub.idleUntil(() -> updateDialog() != null);
        UpdateDialog dialog = updateDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.findViewById(R.id.tvCancel).getVisibility());
        assertEquals("新版本", dialog.<TextView>findViewById(R.id.tvMessage).getText().toString());

        // The downloaded body is not a valid package. After the download, tvSure reads 下载成功！, the
        // dialog stays open and no install screen starts. A second tap downloads again, giving two
        // requests.
        ApiStub.reply("gaokao.apk", "not a signed package");
        dialog.findViewById(R.id.tvSure).performClick();
        ApiStub.idleUntil(() -> "下载成功！".equals(dialog.<TextView>findViewById(R.id.tvSure).getText().toString()));
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        dialog.findViewById(R.id.tvSure).performClick();
        ApiStub.idleUntil(() -> ApiStub.requests("gaokao.apk").size() == 2);
    }

    @Test
    public void anOptionalUpdateCanBeCancelled() {
        // Type "2": tvCancel dismisses the dialog. After show(), tvSure toasts, dismisses and
        // starts the download.
        ApiStub.reply("app-version", String.format(UPDATE, "2"));
        Robolectric.buildActivity(MainActivity.class).setup();
        advance(1000);
        ApiStub.idleUntil(() -> updateDialog() != null);
        UpdateDialog dialog = updateDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.tvCancel).performClick();
        assertFalse(dialog.isShowing());

        dialog.show();
        dialog.findViewById(R.id.tvSure).performClick();
        assertEquals("下载更新中，请稍后...", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        ApiStub.awaitRequest("gaokao.apk");
    }

    @Test
    public void theUpdateCheckRunsOncePerProcessAndReportsErrors() {
        // No app-version reply is registered, so the check ends in the connection-error toast. A
        // second MainActivity in the same process sends no second request.
        Robolectric.buildActivity(MainActivity.class).setup();
        advance(1000);
        ApiStub.awaitRequest("app-version");
        ApiStub.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("连接服务器失败，请稍后再试", ShadowToast.getTextOfLatestToast());

        Robolectric.buildActivity(MainActivity.class).setup();
        advance(1000);
        ApiStub.idleUntil(() -> true);
        assertEquals(1, ApiStub.requests("app-version").size());
    }

    @Test
    public void anIncompleteProfileIsAskedFor() {
        // is_complete "0" starts UserCompletePersonalInfoActivity with from_type 0; with "1",
        // nothing starts.
        login("0");
        Intent next = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(UserCompletePersonalInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("from_type", -1));

        login("1");
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity());
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        advance(1000);
        // The first back press only toasts. The second finishes the activity and leaves "isMain"
        // false.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertFalse(AppPrefs.getBoolean("isMain"));
    }
}
