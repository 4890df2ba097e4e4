/*
 * Robolectric tests for the community tab of MainActivity: its feed list, paging, failure view,
 * notice bar, ad bar and send button. Each test signs in a fresh user, queues canned replies for
 * the feed endpoint through ApiStub, opens the tab and then waits for recorded requests or list
 * sizes before it asserts. Paging is checked through the break_count offset sent with each
 * request. The static helpers login, sampleFeed, openCommunityTab and feedList are also called by
 * FocusListPagerTest, which needs the same feed served before its own tab loads.
 */
package com.jalsaza.universitypie.page;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.ChooseSendActivity;
import com.jalsaza.universitypie.activity.HandleQuestionActivity;
import com.jalsaza.universitypie.activity.IndexSchoolRankActivity;
import com.jalsaza.universitypie.activity.MainActivity;
import com.jalsaza.universitypie.activity.UserMyMessageActivity;
import com.jalsaza.universitypie.model.EventBusModel.onNewNotificationEvent;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.widget.FailreView;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityHomePagerTest {

    /**
     * Stub key for the feed endpoint. Every reply, request lookup and wait below goes through it,
     * so it must match the path the page requests.
     */
    static final String FEED_PATH = "post-feedv350";

    @Before
    public void setUp() {
        ApiStub.start();
        login();
    }

    /**
     * Stores a signed-in user the way the login screen does. Each test gets its own id, so no URL (and no cached
     * first page keyed by it) is shared with an earlier test.
     */
    public static UserInfoModelNew login() {
        UserInfoModelNew user = new UserInfoModelNew();
        // Taking nanoTime modulo 10^9 keeps the id to at most nine digits. For example,
        // 123456789012345 becomes 789012345.
        user.user_id = String.valueOf(System.nanoTime() % 1000000000L);
        user.nickname = "测试同学";
        user.is_complete = "1";
        AppPrefs.setUserInfo(user);
        return user;
    }

    public static String sampleFeed() throws Exception {
        // The path is relative to the working directory, so these tests must run from the module
        // root. Decoding as UTF-8 keeps the non-ASCII text of the feed intact.
        return new String(Files.readAllBytes(Paths.get("stubs/server/data/post-feedv350.json")), "UTF-8");
    }

    public static MainActivity openCommunityTab() {
        // The "index" extra of 2 opens MainActivity on the community tab. setup() drives the
        // activity through create, start and resume, so the first feed request is sent during this
        // call.
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 2)).setup().get();
    }

    public static RecyclerView feedList(MainActivity activity, int rows) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.swipe_target);
        // The adapter is null until the first response arrives, so it is checked before its count.
        // The wait ends only on an exact count, and the sample feed renders as 6 rows.
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    @Test
    public void communityTabShowsTheFeed() throws Exception {
        // The reply must be queued before the activity opens, because the first request goes out
        // during setup.
        ApiStub.reply(FEED_PATH, sampleFeed());
        MainActivity activity = openCommunityTab();
        ApiStub.Request request = ApiStub.awaitRequest(FEED_PATH);
        // The first page asks for offset 0 with a page size of 30.
        assertEquals("0", request.params.get("break_count"));
        assertEquals("30", request.params.get("pagesize"));
        assertEquals(6, feedList(activity, 6).getAdapter().getItemCount());
    }

    @Test
    public void failedLoadShowsFailViewAndItsTapRetries() throws Exception {
        // No reply is queued, so the first feed load fails.
        MainActivity activity = openCommunityTab();
        FrameLayout root = (FrameLayout) activity.findViewById(R.id.fl_root);
        // findFailView returns null until the fail view has been added to fl_root, so the wait
        // checks for null before it reads visibility.
        ApiStub.idleUntil(() -> findFailView(root) != null && findFailView(root).getVisibility() == View.VISIBLE);
        ApiStub.reply(FEED_PATH, sampleFeed());
        // The request count is taken before the tap, so the wait below ends on the retry rather
        // than on the failed request already recorded.
        int before = ApiStub.requests(FEED_PATH).size();
        findFailView(root).performClick();
        ApiStub.idleUntil(() -> ApiStub.requests(FEED_PATH).size() > before);
        feedList(activity, 6);
        assertEquals(View.GONE, findFailView(root).getVisibility());
    }

    @Test
    public void loadMoreAsksForTheNextOffsetAndAppends() throws Exception {
        ApiStub.reply(FEED_PATH, sampleFeed());
        MainActivity activity = openCommunityTab();
        feedList(activity, 6);
        // Restarting the stub starts a fresh request log, so awaitRequest returns the load-more
        // request instead of the first-page one.
        ApiStub.start();
        ApiStub.reply(FEED_PATH, sampleFeed());
        ((SwipeToLoadLayout) activity.findViewById(R.id.load_layout)).setLoadingMore(true);
        // The offset grows by the page size and not by the rows shown: 6 rows came back, yet the
        // next request asks for 30.
        assertEquals("30", ApiStub.awaitRequest(FEED_PATH).params.get("break_count"));
        // The second page is appended to the first, so 6 + 6 gives 12 rows.
        feedList(activity, 12);
    }

    @Test
    public void failedRefreshKeepsTheOffsetOfTheRowsShown() throws Exception {
        ApiStub.reply(FEED_PATH, sampleFeed());
        MainActivity activity = openCommunityTab();
        feedList(activity, 6);
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) activity.findViewById(R.id.load_layout);
        swipe.setLoadingMore(true);
        feedList(activity, 12);
        // Nothing is queued after this restart, so the refresh request fails.
        ApiStub.start();
        swipe.setRefreshing(true);
        ApiStub.awaitRequest(FEED_PATH);
        // The refresh must be over before load-more is triggered.
        ApiStub.idleUntil(() -> !swipe.isRefreshing());
        ApiStub.start();
        ApiStub.reply(FEED_PATH, sampleFeed());
        swipe.setLoadingMore(true);
        // Two pages were loaded at offsets 0 and 30, so the next offset is 60. The failed refresh
        // must not reset the offset to 0.
        assertEquals("60", ApiStub.awaitRequest(FEED_PATH).params.get("break_count"));
    }

    @Test
    public void noticeShowsAndItsTapOpensMyMessages() throws Exception {
        ApiStub.reply(FEED_PATH, sampleFeed());
        MainActivity activity = openCommunityTab();
        feedList(activity, 6);
        onNewNotificationEvent event = new onNewNotificationEvent();
        // Type 1 with the content "reply#1" is the kind of notification that sends the user to the
        // message list when tapped.
        event.type = 1;
        event.isReceive = true;
        event.content = "reply#1";
        EventBus.getDefault().post(event);
        TextView notice = (TextView) activity.findViewById(R.id.tvNotify);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // While a notice shows, the ad bar llNoticeContent is hidden. The tap on the notice must
        // bring it back, as checked at the end.
        assertEquals(View.GONE, activity.findViewById(R.id.llNoticeContent).getVisibility());
        notice.performClick();
        assertEquals(UserMyMessageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoticeContent).getVisibility());
    }

    @Test
    public void adBarOpensByAdTypeAndSendOpensTheChooser() throws Exception {
        ApiStub.reply(FEED_PATH, sampleFeed());
        MainActivity activity = openCommunityTab();
        feedList(activity, 6);
        // This ad text must be on screen once the sample feed has loaded.
        assertEquals("最新高校排行榜已更新，点击查看",
                ((TextView) activity.findViewById(R.id.tvAdContent)).getText().toString());
        // Tapping the ad bar opens the screen for the ad's type. With the sample feed, that screen
        // is IndexSchoolRankActivity.
        activity.findViewById(R.id.llNoticeContent).performClick();
        assertEquals(IndexSchoolRankActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_send_post).performClick();
        assertEquals(ChooseSendActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void teacherQuestionNoticeOpensTheQuestion() throws Exception {
        ApiStub.reply(FEED_PATH, sampleFeed());
        MainActivity activity = openCommunityTab();
        feedList(activity, 6);
        onNewNotificationEvent event = new onNewNotificationEvent();
        event.type = 6;
        event.isReceive = true;
        // The content is split on '#'. The third field, 8801, becomes the post_id extra, and the
        // last field becomes the notice text.
        event.content = "sys#6#8801#老师回答了你的问题";
        EventBus.getDefault().post(event);
        TextView notice = (TextView) activity.findViewById(R.id.tvNotify);
        assertEquals("老师回答了你的问题", notice.getText().toString());
        notice.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HandleQuestionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("8801", intent.getStringExtra("post_id"));
    }

    @Test
    public void adThatNeedsALoginAsksAGuestToLogInAndAnEmptyPageEndsPaging() {
        // A user with no fields set acts as a guest.
        AppPrefs.setUserInfo(new UserInfoModelNew());
        // An inline first page with one ad of type 1 that has an empty url, and a single feed row.
        ApiStub.reply(FEED_PATH, "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"ad\":[{\"type\":\"1\",\"summary\":\"绑定手机号领资料\",\"url\":\"\"}],"
                + "\"feed\":[{\"id\":\"1001\",\"feed_block_type\":\"0\",\"type\":\"0\",\"content\":\"错题本\"}]}}");
        MainActivity activity = openCommunityTab();
        feedList(activity, 1);
        activity.findViewById(R.id.llNoticeContent).performClick();
        // A guest tapping this ad starts no activity. The loading dialog is shown instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.getLoadingDialog().isShowing());

        // Restarting the stub clears the request log, so the count of 1 below covers only the
        // load-more request.
        ApiStub.start();
        ApiStub.reply(FEED_PATH, "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"ad\":[],\"feed\":[]}}");
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) activity.findViewById(R.id.load_layout);
        swipe.setLoadingMore(true);
        ApiStub.awaitRequest(FEED_PATH);
        ApiStub.idleUntil(() -> !swipe.isLoadingMore());
        // After an empty page, paging has ended. A new load-more is turned off at once and sends
        // no request.
        swipe.setLoadingMore(true);
        assertFalse(swipe.isLoadingMore());
        assertEquals(1, ApiStub.requests(FEED_PATH).size());
    }

    /**
     * Only the direct children of fl_root are searched, and the first FailreView found is
     * returned. When none has been added yet, the result is null.
     */
    private static FailreView findFailView(FrameLayout root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof FailreView) {
                return (FailreView) root.getChildAt(i);
            }
        }
        return null;
    }
}
