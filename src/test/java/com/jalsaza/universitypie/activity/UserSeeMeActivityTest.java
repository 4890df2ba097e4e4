/*
 * Robolectric tests for the visitor list screen, with ApiStub replies for the pull-seeme-debug-0
 * endpoint. Each test builds UserSeeMeActivity and waits with ApiStub.idleUntil for the list or
 * swipe layout to reach a given state. It then checks the rendered rows, the break_count paging
 * parameter and the activities that clicks start. setUp calls ApiStub.start() and stores a
 * logged-in user before any activity exists, because each test builds its own screen.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserSeeMeActivityTest {

    /**
     * Two visitors. User 7 has role 1 and a stat entry but no prov_name. User 8 has role 2 and
     * prov_name 上海. The role decides which profile screen a click opens.
     */
    private static final String VISITORS = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":["
            + "{\"user_id\":\"7\",\"nickname\":\"小红\",\"gender\":\"2\",\"role\":\"1\","
            + "\"stat\":[{\"reply_total\":\"3\",\"post_total\":\"2\",\"home_view_total\":\"9\"}]},"
            + "{\"user_id\":\"8\",\"nickname\":\"王老师\",\"role\":\"2\",\"prov_name\":\"上海\"}]}";

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    @Test
    public void listsVisitorsAndOpensTheirPages() {
        ApiStub.reply("pull-seeme-debug-0", VISITORS);
        UserSeeMeActivity activity = Robolectric.buildActivity(UserSeeMeActivity.class).setup().get();
        ApiStub.Request request = ApiStub.awaitRequest("pull-seeme-debug-0");
        // The first page is requested at offset 0.
        assertEquals("0", request.params.get("break_count"));
        ListView list = (ListView) activity.findViewById(R.id.lvMessageSeeme);
        // Rows arrive asynchronously, so the test waits until the adapter holds both visitors.
        // populateItems then makes Robolectric create the child views; without it getChildAt would
        // return null.
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        View first = list.getChildAt(0);
        assertEquals("小红", ((TextView) first.findViewById(R.id.tvCommunityNickName)).getText().toString());
        // 小红 sends no prov_name, so 北京 is the text the row is expected to show when that field is
        // absent.
        assertEquals("北京", ((TextView) first.findViewById(R.id.tv_user_area)).getText().toString());
        // The home_view_total of 9 from the first stat entry is shown with the 访客 prefix.
        assertEquals("访客9", ((TextView) first.findViewById(R.id.tvIconHomeView)).getText().toString());
        assertEquals("上海", ((TextView) list.getChildAt(1).findViewById(R.id.tv_user_area)).getText().toString());

        // A role 1 visitor opens CommunityUserCenterActivity and a role 2 visitor opens
        // TeacherCenterActivity2, each with the visitor's user_id as an extra.
        list.performItemClick(first, 0, 0);
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityUserCenterActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("7", user.getStringExtra("user_id"));
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent teacher = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherCenterActivity2.class.getName(), teacher.getComponent().getClassName());
        assertEquals("8", teacher.getStringExtra("user_id"));
    }

    @Test
    public void pagesOnUntilAnEmptyPageAndShowsEmptyViewWithNoVisitors() {
        ApiStub.reply("pull-seeme-debug-0", VISITORS);
        UserSeeMeActivity activity = Robolectric.buildActivity(UserSeeMeActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lvMessageSeeme);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) activity.findViewById(R.id.swipe_load_layout);

        // The second page comes back empty, which should end paging.
        ApiStub.reply("pull-seeme-debug-0", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[]}");
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> ApiStub.requests("pull-seeme-debug-0").size() == 2 && !swipe.isLoadingMore());
        // Only two rows arrived, yet the next request asks for offset 30. The expected offset
        // therefore steps by 30 per page, not by row count. The empty page also leaves the two
        // existing rows in place.
        assertEquals("30", ApiStub.requests("pull-seeme-debug-0").get(1).params.get("break_count"));
        assertEquals(2, list.getAdapter().getCount());
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> !swipe.isLoadingMore());
        // Another load-more after the empty page sends no request and only ends the loading state.
        assertEquals(2, ApiStub.requests("pull-seeme-debug-0").size());

        swipe.setRefreshing(true);
        // A refresh that yields no visitors reveals llEmptyMessageLayout.
        ApiStub.idleUntil(() -> activity.findViewById(R.id.llEmptyMessageLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedReloadKeepsLoadMoreOnTheNextPage() {
        // No reply is set before this activity's first load, so it never receives a page.
        UserSeeMeActivity failed = Robolectric.buildActivity(UserSeeMeActivity.class).setup().get();
        ApiStub.awaitRequest("pull-seeme-debug-0");
        ApiStub.reply("pull-seeme-debug-0", VISITORS);
        ((SwipeToLoadLayout) failed.findViewById(R.id.swipe_load_layout)).setLoadingMore(true);
        ApiStub.idleUntil(() -> ApiStub.requests("pull-seeme-debug-0").size() == 2);
        // Because the first load brought nothing, load-more repeats offset 0 instead of moving on.
        assertEquals("0", ApiStub.requests("pull-seeme-debug-0").get(1).params.get("break_count"));

        UserSeeMeActivity activity = Robolectric.buildActivity(UserSeeMeActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lvMessageSeeme);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) activity.findViewById(R.id.swipe_load_layout);
        // ApiStub.start() runs again and no reply is set before the refresh, which makes this the
        // failed reload in the test name.
        ApiStub.start();
        swipe.setRefreshing(true);
        ApiStub.idleUntil(() -> !swipe.isRefreshing());
        ApiStub.reply("pull-seeme-debug-0", VISITORS);
        swipe.setLoadingMore(true);
        // The failed refresh keeps the offset reached by the earlier good page, so load-more asks
        // for 30, not 0.
        assertEquals("30", ApiStub.awaitRequest("pull-seeme-debug-0").params.get("break_count"));
    }
}
