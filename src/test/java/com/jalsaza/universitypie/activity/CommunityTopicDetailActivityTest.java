/*
 * Tests the topic detail screen. It loads "subject-list" for the subject with break_count "0",
 * shows the title wrapped in '#', and follows at once but asks in a dialog before unfollowing. On
 * back it posts an onAttentionStateEvent carrying the caller's attentionPosition and the new
 * follow state. It also covers starting a post in this topic, opening post rows, reloading from
 * the error view, and reusing a row for a post without an author. The test class subscribes to
 * EventBus itself to catch the event.
 */
package com.jalsaza.universitypie.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.EventBusModel.onAttentionStateEvent;
import com.jalsaza.universitypie.page.CommunityHomePagerTest;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityTopicDetailActivityTest {

    /**
     * Builds the page reply with is_focus set by the caller. Its second post has an empty "user"
     * array, which is the anonymous case.
     */
    static String topicPage(String isFocus) {
        return "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"info\":{\"id\":\"302\",\"title\":\"你最想去哪座城市读大学？\","
                + "\"is_focus\":\"" + isFocus + "\",\"fans_num\":\"12\",\"post_num\":\"2\",\"desc\":\"说说理想的城市\",\"img\":\"t.jpg\","
                + "\"join_num\":\"2\",\"join_user\":[{\"user_id\":\"2001\",\"nickname\":\"晨读的小林\"}]},\"post\":["
                + "{\"id\":\"1101\",\"type\":\"0\",\"feed_block_type\":\"0\",\"content\":\"想去成都\",\"user\":[{\"user_id\":\"2001\",\"nickname\":\"晨读的小林\"}]},"
                + "{\"id\":\"1102\",\"type\":\"0\",\"feed_block_type\":\"0\",\"content\":\"想去杭州\",\"user\":[]}]}}";
    }

    /**
     * EventBus finds subscriber methods named onEvent by reflection, so this name and its public
     * access must stay as they are.
     */
    private final List<onAttentionStateEvent> events = new ArrayList<>();
    private String uid;

    public void onEvent(onAttentionStateEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        ApiStub.start();
        // a finger's tap puts a device in touch mode, where the list's header row is never the selected item
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        uid = CommunityHomePagerTest.login().user_id;
    }

    private CommunityTopicDetailActivity open(String isFocus) {
        // The reply is queued before the activity is built because the page request is sent during
        // setup.
        ApiStub.reply("subject-list", topicPage(isFocus));
        CommunityTopicDetailActivity activity = Robolectric.buildActivity(CommunityTopicDetailActivity.class, new Intent()
                .putExtra("subject_id", "302").putExtra("subject_title", "城市").putExtra("attentionPosition", 4)).setup().get();
        ApiStub.Request request = ApiStub.awaitRequest("subject-list");
        assertEquals("302", request.params.get("subject_id"));
        assertEquals("0", request.params.get("break_count"));
        ListView list = (ListView) activity.findViewById(R.id.lvCommunityDetailList);
        // A count of 3 is one header row plus the two posts, which is why the second post sits at
        // position 2.
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 3);
        return activity;
    }

    @Test
    public void topicShowsItsPostsAndFollowingIsToldOnBack() {
        CommunityTopicDetailActivity activity = open("0");
        // The title comes from the response, not from the "subject_title" extra.
        assertEquals("#你最想去哪座城市读大学？#", ((TextView) activity.findViewById(R.id.tvCommunityTitle)).getText().toString());
        TextView follow = (TextView) activity.findViewById(R.id.tvAttention);
        assertEquals("+关注", follow.getText().toString());
        ApiStub.reply("focus-dosubject", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"\"}");
        follow.performClick();
        ApiStub.Request request = ApiStub.awaitRequest("focus-dosubject");
        assertEquals("302", request.params.get("fsid"));
        assertEquals(uid, request.params.get("uid"));
        // The follow view's selected state marks "followed". The test waits for it because the
        // reply is handled asynchronously.
        ApiStub.idleUntil(follow::isSelected);
        assertEquals("已关注", follow.getText().toString());

        // Subscribing only around onBackPressed records just the event sent on leaving. The
        // finally block keeps the shared default bus free of this object even when back throws.
        EventBus.getDefault().register(this);
        try {
            activity.onBackPressed();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Exactly one event is sent. It carries position 4 from the intent and focus state 1 after
        // the follow.
        assertEquals(1, events.size());
        assertEquals(4, events.get(0).attentionPosition);
        assertEquals(1, events.get(0).attentionIsFocus);
    }

    @Test
    public void unfollowAsksFirst() {
        CommunityTopicDetailActivity activity = open("1");
        TextView follow = (TextView) activity.findViewById(R.id.tvAttention);
        assertTrue(follow.isSelected());
        follow.performClick();
        // The first tap only opens a confirmation, so nothing is sent yet.
        assertTrue(ApiStub.requests("focus-undosubject").isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirmation is a LoadingDialog shown on screen.
        assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());
        ApiStub.reply("focus-undosubject", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"\"}");
        // The unfollow request is sent only after the dialog's confirm button is tapped.
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("302", ApiStub.awaitRequest("focus-undosubject").params.get("fsid"));
        ApiStub.idleUntil(() -> !follow.isSelected());
        assertEquals("+关注", follow.getText().toString());
    }

    @Test
    public void postButtonWritesIntoTheTopicAndRowsOpenPosts() {
        CommunityTopicDetailActivity activity = open("0");
        activity.findViewById(R.id.tvSendPost).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunitySendPostActivity2.class.getName(), intent.getComponent().getClassName());
        // topicName is the full title from the response, so the composer's tag matches the topic,
        // not the shorter extra.
        assertEquals("302", intent.getStringExtra("topicId"));
        assertEquals("你最想去哪座城市读大学？", intent.getStringExtra("topicName"));
        ListView list = (ListView) activity.findViewById(R.id.lvCommunityDetailList);
        // Position 2 is the second post. Tapping its root opens that post with its id as post_id.
        list.getAdapter().getView(2, null, list).findViewById(R.id.llItemRoot).performClick();
        assertEquals("1102", shadowOf(activity).getNextStartedActivity().getStringExtra("post_id"));
    }

    @Test
    public void failedLoadShowsTheErrorViewWhoseTapReloads() {
        // No reply is queued and no attentionPosition is passed, so the first load fails and the
        // error view shows.
        CommunityTopicDetailActivity activity = Robolectric.buildActivity(CommunityTopicDetailActivity.class,
                new Intent().putExtra("subject_id", "302").putExtra("subject_title", "城市")).setup().get();
        android.view.View error = activity.findViewById(R.id.view_error);
        ApiStub.idleUntil(() -> error.getVisibility() == android.view.View.VISIBLE);
        ApiStub.reply("subject-list", topicPage("0"));
        // Tapping the error view loads the page again and brings the list layout back into view.
        error.performClick();
        ListView list = (ListView) activity.findViewById(R.id.lvCommunityDetailList);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.swipe_load_layout).getVisibility());
    }

    @Test
    public void aReusedRowOfAPostWithoutAUserShowsNoOneElse() {
        CommunityTopicDetailActivity activity = open("0");
        ListView list = (ListView) activity.findViewById(R.id.lvCommunityDetailList);
        // Row 1 belongs to a post with an author and is handed in as the convert view for row 2.
        // Binding must overwrite the old author, so the row shows the anonymous label and a head
        // tap starts nothing.
        android.view.View row = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
        assertEquals("匿名用户", ((TextView) row.findViewById(R.id.tvCommunityNickName)).getText().toString());
        row.findViewById(R.id.ivHeadView).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
