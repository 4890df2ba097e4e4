/*
 * Drives ZuoWenListActivity under Robolectric against ApiStub, which records each zuowen-list
 * request and answers with the JSON queued by reply(). The activity requests its first page as
 * soon as setup() runs, so each test queues a reply before building it. Each test then waits with
 * idleUntil for the RecyclerView to fill before it clicks rows, pulls to refresh, filters or
 * pages. Requests are checked through their cid and break_count params: break_count 0 for a first
 * page or a refresh, 30 for the page after the first. setUp stores a user in AppPrefs and restarts
 * ApiStub, so no test sees replies or requests left by another.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZuoWenListActivityTest {

    /**
     * Two-essay first page built with ZuoWenActivityTest.essay(id, title); the distinct ids z1 and
     * z2 let the tests tell which row opened which detail.
     */
    private static final String LIST = "{\"state\":\"1\",\"res\":[" + ZuoWenActivityTest.essay("z1", "我的母亲") + ","
            + ZuoWenActivityTest.essay("z2", "秋天") + "]}";

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    @Test
    public void fullMarkEssaysListAndOpenTappedOne() {
        ApiStub.reply("zuowen-list", LIST);
        ZuoWenListActivity activity = Robolectric.buildActivity(ZuoWenListActivity.class).setup().get();

        // With no type extra the list asks for cid 2 from offset 0 and shows the full-mark heading
        // as its title.
        ApiStub.Request request = ApiStub.awaitRequest("zuowen-list");
        assertEquals("2", request.params.get("cid"));
        assertEquals("0", request.params.get("break_count"));
        assertEquals("满分作文", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_zuowens);
        // Rows appear only after the stubbed reply has been handled on the looper, so the test
        // waits for both children before reading row 1.
        ApiStub.idleUntil(() -> list.getChildCount() == 2);
        assertEquals("秋天", ((TextView) list.getChildAt(1).findViewById(R.id.tv_zuowen_title)).getText().toString());

        // Clicking the second row must start the detail screen with that row's own id, z2, not the
        // first row's.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZuoWenDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("z2", next.getStringExtra("zuowen_id"));
    }

    @Test
    public void refreshWithFewerEssaysShowsOnlyThem() {
        ApiStub.reply("zuowen-list", LIST);
        ZuoWenListActivity activity = Robolectric.buildActivity(ZuoWenListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_zuowens);
        ApiStub.idleUntil(() -> list.getChildCount() == 2);

        // A refresh replaces the list rather than appending to it: after this one-essay reply the
        // list must show a single row, and the refresh request restarts at break_count 0.
        ApiStub.reply("zuowen-list", "{\"state\":\"1\",\"res\":[" + ZuoWenActivityTest.essay("z3", "冬天") + "]}");
        ((SwipeToLoadLayout) activity.findViewById(R.id.swipe_load_layout)).setRefreshing(true);
        ApiStub.idleUntil(() -> ApiStub.requests("zuowen-list").size() == 2 && list.getChildCount() == 1);
        assertEquals("0", ApiStub.requests("zuowen-list").get(1).params.get("break_count"));
        assertEquals("冬天", ((TextView) list.getChildAt(0).findViewById(R.id.tv_zuowen_title)).getText().toString());
    }

    @Test
    public void hotMaterialFilterReloadsWithThePickedCategory() {
        ApiStub.reply("zuowen-list", LIST);
        // type 4 switches the list to the hot-material mode, which changes the title and shows a
        // filter button on the right.
        ZuoWenListActivity activity = Robolectric.buildActivity(ZuoWenListActivity.class,
                new Intent().putExtra("type", 4)).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_zuowens);
        ApiStub.idleUntil(() -> list.getChildCount() == 2);
        assertEquals("热门素材", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());

        TextView filter = (TextView) activity.findViewById(R.id.right_button);
        assertEquals("筛选", filter.getText().toString());
        filter.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_bg).getVisibility());
        // The popup content's second child is the category ListView; populateItems lays out its
        // rows so that getChildAt(2) exists for the click below.
        ListView categories = (ListView) ((android.view.ViewGroup) popup.getContentView()).getChildAt(1);
        shadowOf(categories).populateItems();
        assertEquals(21, categories.getAdapter().getCount());
        // The empty reply is queued before the click so that the reload started by the pick
        // receives it.
        ApiStub.reply("zuowen-list", "{\"state\":\"1\",\"res\":[]}");
        categories.performItemClick(categories.getChildAt(2), 2, 2);

        // Picking a category dismisses the popup and sets v_bg back to GONE before the reload.
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.v_bg).getVisibility());
        ApiStub.idleUntil(() -> ApiStub.requests("zuowen-list").size() == 2);
        // Position 2 in the category list is sent as cid 12 in the reload request, and the empty
        // reply then clears the two earlier rows.
        assertEquals("12", ApiStub.requests("zuowen-list").get(1).params.get("cid"));
        ApiStub.idleUntil(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() {
        ApiStub.reply("zuowen-list", LIST);
        ZuoWenListActivity activity = Robolectric.buildActivity(ZuoWenListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_zuowens);
        ApiStub.idleUntil(() -> list.getChildCount() == 2);

        // Restarting ApiStub drops the queued reply and the recorded requests, so the first
        // onLoadMore below gets no answer and fails, and the request count starts again from zero.
        ApiStub.start();
        activity.onLoadMore();
        ApiStub.idleUntil(() -> ApiStub.requests("zuowen-list").size() == 1);
        ApiStub.reply("zuowen-list", LIST);
        activity.onLoadMore();
        ApiStub.idleUntil(() -> ApiStub.requests("zuowen-list").size() == 2);
        // The retry still asks for offset 30, the page after the first, so the failed load-more
        // did not move the offset. The 30 follows a first page of only two essays, so the offset
        // does not step by the number of rows received.
        assertEquals("30", ApiStub.requests("zuowen-list").get(1).params.get("break_count"));
    }
}
