/*
 * Robolectric tests for the saved essays screen, which lists zuowen-collect results for the
 * Chinese tab (ztype 0) or the English tab (ztype 1). The tests cover opening and deleting one
 * saved essay, clearing all after a confirm dialog, clearing with nothing saved, and clearing with
 * no network. setUp stores user 100 before the activity is built.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZuoWenCollsActivityTest {

    /**
     * Two saved essays, built with the shared essay() helper.
     */
    private static final String COLLECTED = "{\"state\":\"1\",\"res\":[" + ZuoWenActivityTest.essay("c1", "背影") + ","
            + ZuoWenActivityTest.essay("c2", "春") + "]}";

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    /**
     * Waits until both saved essays are laid out as children.
     */
    private static RecyclerView openList(ZuoWenCollsActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_zuowens);
        ApiStub.idleUntil(() -> list.getChildCount() == 2);
        return list;
    }

    @Test
    public void collectionsListOpenAndDeleteOne() {
        ApiStub.reply("zuowen-collect", COLLECTED);
        ZuoWenCollsActivity activity = Robolectric.buildActivity(ZuoWenCollsActivity.class).setup().get();
        assertEquals("0", ApiStub.awaitRequest("zuowen-collect").params.get("ztype"));
        RecyclerView list = openList(activity);

        // Tapping a row's left area opens the detail screen with the essay id as zuowen_id.
        list.getChildAt(0).findViewById(R.id.rl_left_area).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZuoWenDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("c1", detail.getStringExtra("zuowen_id"));

        ApiStub.reply("zuowen-delcollect", "{\"state\":\"1\",\"errmsg\":\"已取消收藏\"}");
        // The delete button sends the row's essay id as zid. On success the row is removed,
        // leaving 春 as the only child.
        list.getChildAt(0).findViewById(R.id.tvDelete).performClick();
        assertEquals("c1", ApiStub.awaitRequest("zuowen-delcollect").params.get("zid"));
        ApiStub.idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("春", ((TextView) list.getChildAt(0).findViewById(R.id.tv_zuowen_title)).getText().toString());
    }

    @Test
    public void clearingAllAsksFirstThenEmptiesTheTab() {
        ApiStub.reply("zuowen-collect", COLLECTED);
        ZuoWenCollsActivity activity = Robolectric.buildActivity(ZuoWenCollsActivity.class).setup().get();
        openList(activity);

        ApiStub.reply("zuowen-cleancollect", "{\"state\":\"1\",\"errmsg\":\"已清空\"}");
        activity.findViewById(R.id.tv_clear_colls).performClick();
        // The confirm text names the current tab: 语文 here, 英语 on the English tab.
        assertEquals("删除收藏的所有语文作文？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();

        // A successful clear shows tv_no_data and toasts the reply's errmsg.
        assertEquals("0", ApiStub.awaitRequest("zuowen-cleancollect").params.get("ztype"));
        ApiStub.idleUntil(() -> activity.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        assertEquals("已清空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void englishTabLoadsItsOwnCollectionsAndClearWithNoneSaysSo() {
        ApiStub.reply("zuowen-collect", "{\"state\":\"1\",\"res\":[]}");
        ZuoWenCollsActivity activity = Robolectric.buildActivity(ZuoWenCollsActivity.class).setup().get();
        ApiStub.awaitRequest("zuowen-collect");

        activity.findViewById(R.id.tv_english).performClick();
        // Switching tabs issues a second collect request with ztype 1.
        ApiStub.idleUntil(() -> ApiStub.requests("zuowen-collect").size() == 2);
        assertEquals("1", ApiStub.requests("zuowen-collect").get(1).params.get("ztype"));

        activity.findViewById(R.id.tv_clear_colls).performClick();
        assertEquals("删除收藏的所有英语作文？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        // With nothing saved, confirming only toasts that there are no saved essays and sends no
        // clean request.
        assertEquals("当前暂无收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ApiStub.requests("zuowen-cleancollect").size());
    }

    @Test
    public void clearingOfflineIsRefused() {
        ApiStub.reply("zuowen-collect", COLLECTED);
        ZuoWenCollsActivity activity = Robolectric.buildActivity(ZuoWenCollsActivity.class).setup().get();
        openList(activity);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, confirming the clear toasts a network message and sends no
        // request.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        activity.findViewById(R.id.tv_clear_colls).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("当前网络不可用，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ApiStub.requests("zuowen-cleancollect").size());
    }
}
