/*
 * Robolectric tests for LiveListActivity, a paged list of live sessions loaded from the live-list
 * API, with a first-page cache in AppDatabaseHelper. setUp starts ApiStub and overwrites the
 * cached live-list entry, so each test decides for itself whether a cached page exists. Tests
 * switch answers mid-test by calling ApiStub.start() and reply() again, and drive paging through
 * the SwipeToLoadLayout's refresh and load-more flags. The cases cover rendering and taps, empty
 * pages, an offline start with and without a cache, and retrying a failed load-more.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.widget.EmptyView;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveListActivityTest {

    /**
     * Two posts: p1 by teacher t1 with live_status_code 2, and p2 with code 3 and no user. The
     * first test expects a different state label for each code.
     */
    private static final String PAGE = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":["
            + "{\"post_id\":\"p1\",\"title\":\"志愿填报直播\",\"live_status_code\":\"2\",\"start_time\":\"2024-06-25 19:00:00\","
            + "\"end_time\":\"2024-06-25 20:00:00\",\"user\":[{\"user_id\":\"t1\",\"nickname\":\"王老师\"}],\"live_tag\":[{\"name\":\"志愿\"}]},"
            + "{\"post_id\":\"p2\",\"title\":\"数学答疑\",\"live_status_code\":\"3\",\"start_time\":\"2024-06-20 19:00:00\","
            + "\"end_time\":\"2024-06-20 20:00:00\"}]}";

    @Before
    public void setUp() {
        ApiStub.start();
        AppDatabaseHelper.getInstance().saveInterfaceCache("live-list", "");
    }

    private ListView open() {
        LiveListActivity activity = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        return (ListView) activity.findViewById(R.id.swipe_target);
    }

    @Test
    public void livesAreListedAndOpenTheirQuestionOrTeacher() {
        ApiStub.reply("live-list", PAGE);
        ListView list = open();
        ApiStub.Request request = ApiStub.awaitRequest("live-list");
        assertEquals("POST", request.method);
        // The first page uses break_count 0 and pagesize 30. Later load-mores ask from break_count
        // 30 even though PAGE holds only two rows, so the offset advances by page size, not by
        // rows received.
        assertEquals("0", request.params.get("break_count"));
        assertEquals("30", request.params.get("pagesize"));
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        TextView state = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvLiveState);
        assertEquals("进行中", state.getText().toString());
        TextView review = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvLiveState);
        assertEquals("看回顾", review.getText().toString());

        LiveListActivity activity = (LiveListActivity) list.getContext();
        // Tapping position 1 opens HandleQuestionActivity for p2. The avatar in row 0 then opens
        // the profile of teacher t1.
        list.performItemClick(null, 1, 1);
        Intent question = shadowOf(activity).getNextStartedActivity();
        assertEquals(HandleQuestionActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("p2", question.getStringExtra("post_id"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.ivLivePic).performClick();
        assertEquals("t1", shadowOf(activity).getNextStartedActivity().getStringExtra("user_id"));
    }

    @Test
    public void anEmptyFirstPageCanBePulledAgainAndLoadMoreStopsAtAnEmptyPage() {
        // The first page comes back empty. A refresh with PAGE then fills 2 rows, and a load-more
        // returning an empty page leaves the count at 2 and stops further paging.
        ApiStub.reply("live-list", "{\"errcode\":\"0\",\"res\":[]}");
        ListView list = open();
        ApiStub.awaitRequest("live-list");
        SwipeToLoadLayout layout = (SwipeToLoadLayout) ((LiveListActivity) list.getContext()).findViewById(R.id.load_layout);
        ApiStub.start();
        ApiStub.reply("live-list", PAGE);
        layout.setRefreshing(true);
        assertEquals("0", ApiStub.awaitRequest("live-list").params.get("break_count"));
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ApiStub.start();
        ApiStub.reply("live-list", "{\"errcode\":\"0\",\"res\":[]}");
        layout.setLoadingMore(true);
        assertEquals("30", ApiStub.awaitRequest("live-list").params.get("break_count"));
        ApiStub.idleUntil(() -> !layout.isLoadingMore());
        assertEquals(2, list.getAdapter().getCount());

        // After an empty page, load-more must send nothing. Only the single load-more request made
        // since the last start() is recorded.
        layout.setLoadingMore(true);
        ApiStub.idleUntil(() -> !layout.isLoadingMore());
        assertEquals(1, ApiStub.requests("live-list").size());
    }

    @Test
    public void offlineWithoutACacheOffersARetry() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and nothing in the cache, the activity sends no request and shows
        // an EmptyView.
        shadowOf(cm).setActiveNetworkInfo(null);
        LiveListActivity activity = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        EmptyView empty = findEmptyView(activity);
        assertTrue(ApiStub.requests("live-list").isEmpty());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ApiStub.reply("live-list", PAGE);
        // Once connectivity is back, tapping the EmptyView retries the load. After the list fills,
        // the EmptyView is expected to be detached from its parent.
        empty.performClick();
        ListView list = (ListView) activity.findViewById(R.id.swipe_target);
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(null, empty.getParent());
    }

    @Test
    public void theFirstPageIsShownFromTheCacheWhileOffline() {
        ApiStub.reply("live-list", PAGE);
        ListView online = open();
        // The first open fills the cache. The second open, with no network, must show the same two
        // rows at once, without idling.
        ApiStub.idleUntil(() -> online.getAdapter() != null);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ListView offline = open();
        assertEquals(2, offline.getAdapter().getCount());
    }

    /**
     * Breadth-first walk from the root view that returns the first EmptyView, matched by type
     * rather than looked up by id. Fails the test when there is none.
     */
    private static EmptyView findEmptyView(LiveListActivity activity) {
        android.view.ViewGroup root = (android.view.ViewGroup) activity.findViewById(R.id.swipe_target).getRootView();
        java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>();
        todo.add(root);
        while (!todo.isEmpty()) {
            android.view.View view = todo.poll();
            if (view instanceof EmptyView) {
                return (EmptyView) view;
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    todo.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no empty view");
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() {
        ApiStub.reply("live-list", PAGE);
        ListView list = open();
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        SwipeToLoadLayout layout = (SwipeToLoadLayout) ((LiveListActivity) list.getContext()).findViewById(R.id.load_layout);
        // With no live-list reply registered after start(), the next load-more fails. The retry
        // must ask for the same break_count 30, so a failed page does not advance the offset.
        ApiStub.start();
        layout.setLoadingMore(true);
        assertEquals("30", ApiStub.awaitRequest("live-list").params.get("break_count"));
        ApiStub.idleUntil(() -> !layout.isLoadingMore());

        ApiStub.start();
        layout.setLoadingMore(true);
        assertEquals("30", ApiStub.awaitRequest("live-list").params.get("break_count"));
    }
}
