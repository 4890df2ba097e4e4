/*
 * Tests the screen that lists replies to the logged-in user's posts and comments. Each test
 * registers a JSON body for the pull-reply-debug-0 endpoint with ApiStub, launches
 * UserReplyActivity through Robolectric, and waits on the main looper until the list adapter holds
 * the parsed rows. The tests then check the rendered rows, the intents a row tap starts, paging
 * after a refused or offline load-more, row recycling, and the empty view.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserReplyActivityTest {

    /**
     * JSON fragment reused as the "user" array of every post and commented reply, so they all
     * belong to user 100, the same id setUp stores as the logged-in user.
     */
    private static final String OWNER = "\"user\":[{\"user_id\":\"100\",\"nickname\":\"小明\"}]";
    /**
     * Two replies. r1 has item_type 0 and only a post (q1, type 1). r2 has item_type 1 and also a
     * reply_reply (r0, the user's own comment) under post p2 of type 0. The tests check that these
     * two shapes open different screens with different ids.
     */
    private static final String REPLIES = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":["
            + "{\"id\":\"r1\",\"item_type\":\"0\",\"content\":\"我也这么觉得\",\"reply_time\":\"3分钟前\","
            + "\"user\":[{\"user_id\":\"7\",\"nickname\":\"小红\"}],"
            + "\"post\":{\"id\":\"q1\",\"type\":\"1\",\"content\":\"物理怎么学\"," + OWNER + "}},"
            + "{\"id\":\"r2\",\"item_type\":\"1\",\"content\":\"同意\",\"reply_time\":\"1小时前\","
            + "\"user\":[{\"user_id\":\"8\",\"nickname\":\"小刚\"}],"
            + "\"reply_reply\":{\"id\":\"r0\",\"content\":\"我的看法\"," + OWNER + "},"
            + "\"post\":{\"id\":\"p2\",\"type\":\"0\",\"content\":\"周末去哪\"," + OWNER + "}}]}";

    @Before
    public void setUp() {
        // Runs before each test, ahead of any activity build, so every request the activity makes
        // goes to ApiStub.
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    @Test
    public void listsRepliesAndOpensThePostAtTheReply() {
        ApiStub.reply("pull-reply-debug-0", REPLIES);
        UserReplyActivity activity = Robolectric.buildActivity(UserReplyActivity.class).setup().get();
        assertEquals("100", ApiStub.awaitRequest("pull-reply-debug-0").params.get("uid"));
        ListView list = (ListView) activity.findViewById(R.id.lvMessageReply);
        // The response arrives off the main thread, so the test idles the looper until both rows
        // reach the adapter before touching any views.
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);
        // Makes the ListView create its child rows so that getChildAt returns views during a
        // Robolectric test.
        shadowOf(list).populateItems();
        View first = list.getChildAt(0);
        assertEquals("小红", ((TextView) first.findViewById(R.id.tvReplyName)).getText().toString());
        assertEquals("物理怎么学", ((TextView) first.findViewById(R.id.tvPostContent)).getText().toString());
        // For a reply to a comment, the row shows the commented reply's text ("我的看法") rather than
        // the post's content.
        assertEquals("我的看法", ((TextView) list.getChildAt(1).findViewById(R.id.tvPostContent)).getText().toString());

        list.performItemClick(first, 0, 0);
        Intent question = shadowOf(activity).getNextStartedActivity();
        assertEquals(HandleQuestionActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("q1", question.getStringExtra("post_id"));
        assertEquals("r1", question.getStringExtra("intentReplyId"));
        // When a reply has no reply_reply, the intent still carries intentReplyReplyId, with the
        // literal "zero".
        assertEquals("zero", question.getStringExtra("intentReplyReplyId"));

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityPostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("p2", post.getStringExtra("post_id"));
        // For a reply to a comment, intentReplyId holds the commented reply r0 and
        // intentReplyReplyId holds the reply r2 itself, the reverse of the first row, where
        // intentReplyId is the reply.
        assertEquals("r0", post.getStringExtra("intentReplyId"));
        assertEquals("r2", post.getStringExtra("intentReplyReplyId"));
    }

    @Test
    public void aLoadMoreRefusedOrTriedOfflineAsksForTheSamePageAgain() {
        ApiStub.reply("pull-reply-debug-0", REPLIES);
        UserReplyActivity activity = Robolectric.buildActivity(UserReplyActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lvMessageReply);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);

        ApiStub.reply("pull-reply-debug-0", "{\"errcode\":\"1\",\"errmsg\":\"稍后再试\"}");
        activity.onLoadMore();
        ApiStub.idleUntil(() -> "稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored after the offline attempt.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.onLoadMore();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.onLoadMore();
        // Four loads run in all (the first page and three load-more calls), but only three
        // requests are expected, so the offline call must send nothing.
        ApiStub.idleUntil(() -> ApiStub.requests("pull-reply-debug-0").size() == 3);
        // The third request must carry break_count "30", which by this test's name is the same
        // page the refused load-more asked for, so neither the refusal nor the offline attempt
        // moved the paging offset.
        assertEquals("30", ApiStub.requests("pull-reply-debug-0").get(2).params.get("break_count"));
    }

    @Test
    public void aRecycledRowOfAReplyWhoseCommentIsGoneShowsItAsNotFound() {
        // Cuts the closing "]}" (two characters) off REPLIES and appends a third reply, r3, with
        // item_type 1 but no user, post or reply_reply, then closes the array again.
        ApiStub.reply("pull-reply-debug-0", REPLIES.substring(0, REPLIES.length() - 2)
                + ",{\"id\":\"r3\",\"item_type\":\"1\",\"content\":\"顶\",\"reply_time\":\"2小时前\"}]}");
        UserReplyActivity activity = Robolectric.buildActivity(UserReplyActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lvMessageReply);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 3);
        // Builds row 0 first and passes it as the convertView for row 2, the way ListView recycles
        // rows. The fields r3 lacks must then be reset, not left over from row 0.
        View row = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvPostNotFind).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.llPostContent).getVisibility());
    }

    @Test
    public void noRepliesShowsTheEmptyView() {
        ApiStub.reply("pull-reply-debug-0", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[]}");
        UserReplyActivity activity = Robolectric.buildActivity(UserReplyActivity.class).setup().get();
        // Waits for the request to be sent before polling for the empty layout.
        ApiStub.awaitRequest("pull-reply-debug-0");
        ApiStub.idleUntil(() -> activity.findViewById(R.id.llEmptyMessageLayout).getVisibility() == View.VISIBLE);
    }
}
