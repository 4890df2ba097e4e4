/*
 * Robolectric tests for the list of liked posts. The screen loads pages from pull-postgood-debug-0
 * with a break_count offset and shows each post's reply count. It opens vote posts and plain posts
 * in different detail screens and uses SwipeToLoadLayout for load-more and refresh. setUp stores
 * user "100" before each launch.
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
public class UserGoodActivityTest {

    /**
     * Two entries: p1 of type "5" with four replies and p2 of type "1" with none, which select the
     * two detail screens checked below.
     */
    private static final String LIKES = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":["
            + "{\"user_id\":\"100\",\"join_user_total\":\"2\",\"join_user\":[{\"user_id\":\"7\",\"nickname\":\"小红\"}],"
            + "\"post\":{\"id\":\"p1\",\"type\":\"5\",\"content\":\"你选文科还是理科\",\"reply_num\":\"4\"}},"
            + "{\"user_id\":\"100\",\"join_user_total\":\"1\",\"join_user\":[{\"user_id\":\"8\",\"nickname\":\"小刚\"}],"
            + "\"post\":{\"id\":\"p2\",\"type\":\"1\",\"content\":\"今天好累\",\"reply_num\":\"0\"}}]}";

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    @Test
    public void listsLikedPostsAndOpensThem() {
        ApiStub.reply("pull-postgood-debug-0", LIKES);
        UserGoodActivity activity = Robolectric.buildActivity(UserGoodActivity.class).setup().get();
        assertEquals("0", ApiStub.awaitRequest("pull-postgood-debug-0").params.get("break_count"));
        ListView list = (ListView) activity.findViewById(R.id.lvMessageGood);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);
        // populateItems creates the row views, so getChildAt can read the reply count and the rows
        // can be clicked.
        shadowOf(list).populateItems();
        assertEquals("4", ((TextView) list.getChildAt(0).findViewById(R.id.tvPostReplyTotal)).getText().toString());

        // Type "5" opens CommunityVoteDetailActivity and type "1" opens
        // CommunityPostDetailActivity, each with the post id as post_id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent vote = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityVoteDetailActivity.class.getName(), vote.getComponent().getClassName());
        assertEquals("p1", vote.getStringExtra("post_id"));
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityPostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("p2", post.getStringExtra("post_id"));
    }

    @Test
    public void stopsPagingAfterAnEmptyPageAndShowsEmptyViewWhenNothingWasLiked() {
        ApiStub.reply("pull-postgood-debug-0", LIKES);
        UserGoodActivity activity = Robolectric.buildActivity(UserGoodActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lvMessageGood);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) activity.findViewById(R.id.swipe_load_layout);

        // The reply is swapped for an empty page before load-more is triggered. After a first page
        // of two items, the second request carries break_count "30".
        ApiStub.reply("pull-postgood-debug-0", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[]}");
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> ApiStub.requests("pull-postgood-debug-0").size() == 2 && !swipe.isLoadingMore());
        assertEquals("30", ApiStub.requests("pull-postgood-debug-0").get(1).params.get("break_count"));
        // Once an empty page has arrived, a further load-more ends without sending anything, so
        // the request count stays at two.
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> !swipe.isLoadingMore());
        assertEquals(2, ApiStub.requests("pull-postgood-debug-0").size());

        // A refresh, answered by the same empty reply, clears the adapter and shows
        // llEmptyMessageLayout.
        swipe.setRefreshing(true);
        ApiStub.idleUntil(() -> activity.findViewById(R.id.llEmptyMessageLayout).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }
}
