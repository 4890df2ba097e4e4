/*
 * Drives the vote detail screen under Robolectric against the stubbed API, starting every test
 * logged in. The open helper covers the usual start: it queues the canned VOTE reply for post-info
 * and opens the screen with post_id 1002. It then checks that the load request carried that id and
 * waits until the reply list is filled, so each test begins from a loaded screen. The tests then
 * click views and check the requests sent and the views updated. One test also registers the test
 * object on the default EventBus so that onEvent records the String events the screen posts.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.page.CommunityHomePagerTest;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityVoteDetailActivityTest {

    /**
     * A vote post with three options whose result counts 5, 3 and 2 add up to total_num 10, plus
     * one top-level reply, r7, whose reply_id is "0"; the reply test answers r7.
     */
    static final String VOTE = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"info\":{\"id\":\"1002\",\"content\":\"文科生选专业，你们更看重兴趣还是就业？\","
            + "\"good_num\":\"0\",\"reply_num\":\"1\",\"ext_do\":-1,\"img\":[],\"user\":[{\"user_id\":\"2002\",\"nickname\":\"阿哲同学\"}],"
            + "\"ext_vote\":[{\"post_id\":\"1002\",\"total_num\":10,\"item_content\":[\"兴趣\",\"就业\",\"都要\"],\"res_content\":[5,3,2]}]},"
            + "\"reply\":[{\"id\":\"r7\",\"reply_id\":\"0\",\"user_id\":\"2003\",\"to_user_id\":\"2002\",\"content\":\"兴趣\",\"good_num\":\"0\",\"user\":[{\"user_id\":\"2003\",\"nickname\":\"七班宣传委员\"}]}]}}";

    /**
     * Only filled while the test object is registered on the EventBus, which happens just in the
     * leaving-vote test.
     */
    private final List<String> events = new ArrayList<>();

    public void onEvent(String event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        ApiStub.start();
        CommunityHomePagerTest.login();
    }

    private CommunityVoteDetailActivity open(Intent intent) {
        // The reply must be queued before setup, because setup already sends the post-info
        // request.
        ApiStub.reply("post-info", VOTE);
        CommunityVoteDetailActivity activity = Robolectric.buildActivity(CommunityVoteDetailActivity.class,
                intent.putExtra("post_id", "1002")).setup().get();
        assertEquals("1002", ApiStub.awaitRequest("post-info").params.get("post_id"));
        ListView list = (ListView) activity.findViewById(R.id.lv_vote_replys);
        // The list shows one row more than the single reply in VOTE, and the reply test relies on
        // position 1 being the row for r7.
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);
        return activity;
    }

    @Test
    public void votingHereIsToldToTheListsOnLeaving() {
        CommunityVoteDetailActivity activity = open(new Intent());
        ApiStub.reply("post-dovote", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"\"}");
        // The third option view is sent as inum 2, so option numbers in the request are
        // zero-based.
        activity.findViewById(R.id.tv_vote_text03).performClick();
        ApiStub.Request vote = ApiStub.awaitRequest("post-dovote");
        assertEquals("1002", vote.params.get("pid"));
        assertEquals("2", vote.params.get("inum"));
        // The third result bar only becomes visible once the dovote reply has been handled, so
        // this also confirms the vote went through.
        ApiStub.idleUntil(() -> activity.findViewById(R.id.bcv_nums03).getVisibility() == View.VISIBLE);

        // ahead of any screen an earlier test left registered, which would take the event for itself
        EventBus.getDefault().register(this, 100);
        // Unregistering in finally keeps this test object from staying subscribed, and taking
        // events, in later tests if the wait throws.
        try {
            activity.finish();
            // The event is only checked after 500 ms of main-looper time have run following
            // finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(events.contains("voteSuccess"));
    }

    @Test
    public void otherAnswersOpenTheInputAndAReplyToAReplyIsSent() {
        // The edit extra is what puts the focus into the input; the check runs only after 700 ms
        // of main-looper time.
        CommunityVoteDetailActivity activity = open(new Intent().putExtra("edit", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        EditText input = (EditText) activity.findViewById(R.id.etCoummunityContent);
        assertTrue(input.hasFocus());

        ListView list = (ListView) activity.findViewById(R.id.lv_vote_replys);
        // Tapping reply on the r7 row makes r7 the reply target, so the send below carries
        // reply_id r7 instead of answering the post itself.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_click_reply).performClick();
        input.setText("我也选兴趣");
        ApiStub.reply("reply-send", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[{\"id\":\"r8\",\"reply_id\":\"r7\",\"user_id\":\"1\",\"to_user_id\":\"2003\",\"content\":\"我也选兴趣\"}]}");
        activity.findViewById(R.id.iputviewSend).performClick();
        ApiStub.Request send = ApiStub.awaitRequest("reply-send");
        assertEquals("1002", send.params.get("post_id"));
        assertEquals("r7", send.params.get("reply_id"));
        assertEquals("我也选兴趣", send.params.get("content"));
        // The input is emptied once the send reply has been handled, which is the sign that the
        // reply was accepted.
        ApiStub.idleUntil(() -> input.getText().length() == 0);
    }

    @Test
    public void failedLoadShowsTheErrorView() {
        // No post-info reply is queued here, so the load fails; the screen must show its error
        // view and stay open instead of finishing.
        CommunityVoteDetailActivity activity = Robolectric.buildActivity(CommunityVoteDetailActivity.class,
                new Intent().putExtra("post_id", "1002")).setup().get();
        View error = activity.findViewById(R.id.view_error);
        ApiStub.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void pushOpenedPostIsLoadedOnceAcrossAReturnFromAnotherScreen() {
        ApiStub.reply("post-info", VOTE);
        ActivityController<CommunityVoteDetailActivity> controller = Robolectric.buildActivity(
                CommunityVoteDetailActivity.class, new Intent().putExtra("post_id", "1002").putExtra("isPush", true)).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.lv_vote_replys);
        // The adapter may still be null right after setup, hence the null check before counting
        // rows.
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // A full leave-and-return cycle; the single recorded post-info request shows that resuming
        // does not fetch the pushed post again.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, ApiStub.requests("post-info").size());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void pushOpenedWhileLoggedOutLoadsForTheUserWhoLogsIn() {
        // Logged out, the push-opened screen sends the user to login first instead of loading.
        AppPrefs.setUserInfo(null);
        ApiStub.reply("post-info", VOTE);
        ActivityController<CommunityVoteDetailActivity> controller = Robolectric.buildActivity(
                CommunityVoteDetailActivity.class, new Intent().putExtra("post_id", "1002").putExtra("isPush", true)).setup();
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        String uid = CommunityHomePagerTest.login().user_id;
        // After the login, returning to the screen sends the load with the new user's uid.
        controller.pause().stop().restart().start().resume();
        assertEquals(uid, ApiStub.awaitRequest("post-info").params.get("uid"));
        ListView list = (ListView) controller.get().findViewById(R.id.lv_vote_replys);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);
    }
}
