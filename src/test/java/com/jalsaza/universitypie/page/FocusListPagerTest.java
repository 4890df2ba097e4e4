/*
 * Robolectric tests for the followed-items list opened from the community tab's tvAttention
 * button. setUp serves the community feed and three "focus-centerV310" entries: a user, a topic
 * and a teacher's question. It opens the tab, checks that the request carries the user id and
 * offset 0, and waits for three rows. The tests cover which screen each row or avatar opens, the
 * buy dialog for the question, the follow request and what a guest sees. One test also covers
 * loading more after a failed first page.
 */
package com.jalsaza.universitypie.page;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.CommunityPostDetailActivity;
import com.jalsaza.universitypie.activity.CommunityTopicDetailActivity;
import com.jalsaza.universitypie.activity.MainActivity;
import com.jalsaza.universitypie.activity.VoteTopicDetailActivity;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FocusListPagerTest {

    private static final String PATH = "focus-centerV310";
    /**
     * Entry types 1, 2 and 3 map to list positions 0, 1 and 2.
     */
    private static final String FOCUS = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"focus_all\":[],\"focus_center\":["
            + "{\"type\":\"1\",\"user_id\":\"2001\",\"is_focus\":\"0\",\"user_info\":[{\"user_id\":\"2001\",\"nickname\":\"晨读的小林\"}],"
            + "\"post_info\":[{\"id\":\"1001\",\"type\":\"0\",\"content\":\"错题本\",\"create_time\":\"\"}]},"
            + "{\"type\":\"2\",\"subject_id\":\"302\",\"is_focus\":\"1\",\"subject_info\":[{\"id\":\"302\",\"title\":\"城市\",\"send_type\":\"1\"}],"
            + "\"post_info\":[{\"id\":\"1010\",\"type\":\"0\",\"content\":\"北京\",\"create_time\":\"\"}]},"
            + "{\"type\":\"3\",\"user_id\":\"3001\",\"is_focus\":\"1\",\"user_info\":[{\"user_id\":\"3001\",\"nickname\":\"王老师\",\"role\":\"2\"}],"
            + "\"post_info\":[{\"id\":\"1020\",\"type\":\"1\",\"vip_level\":\"1\",\"content\":\"志愿怎么填\",\"create_time\":\"\"}]}]}}";

    private MainActivity activity;
    private ListView list;

    /**
     * The signed-in user's id, which the focus and follow requests must carry as uid.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        ApiStub.start();
        uid = CommunityHomePagerTest.login().user_id;
        // MainActivity loads the community feed first, so that reply is queued before the focus
        // list is opened.
        ApiStub.reply("post-feedv350", CommunityHomePagerTest.sampleFeed());
        ApiStub.reply(PATH, FOCUS);
        activity = CommunityHomePagerTest.openCommunityTab();
        activity.findViewById(R.id.tvAttention).performClick();
        ApiStub.Request request = ApiStub.awaitRequest(PATH);
        assertEquals(uid, request.params.get("uid"));
        assertEquals("0", request.params.get("break_count"));
        // The focus list is found by searching the whole pager, because other pages in it may hold
        // lists with the same id.
        list = findFocusList(activity.findViewById(R.id.viewpager));
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }

    /**
     * Depth-first search that returns the first ListView with id swipe_target, or null when there
     * is none.
     */
    private static ListView findFocusList(View root) {
        if (root instanceof ListView && root.getId() == R.id.swipe_target) {
            return (ListView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findFocusList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A new row view is built on each call, so what it shows comes from the adapter's current data
     * and not from an earlier view.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private void tap(int position) {
        // The position is passed both as the item position and as the id.
        list.performItemClick(row(position), position, position);
    }

    @Test
    public void followedRowsOpenTheirLatestPostOrTopic() {
        assertEquals("晨读的小林", ((TextView) row(0).findViewById(R.id.tvAttentionTitle)).getText().toString());
        // A type 1 entry opens the detail screen of the user's post 1001.
        tap(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityPostDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1001", intent.getStringExtra("post_id"));
        // A type 2 entry opens VoteTopicDetailActivity with the subject id.
        tap(1);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoteTopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("302", intent.getStringExtra("subject_id"));
    }

    @Test
    public void svipQuestionOfATeacherAsksANonVipToBuy() {
        // The third entry's post has vip_level 1, and the signed-in user is not a VIP. A dialog is
        // shown instead of a new screen.
        tap(2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void followButtonFollowsTheUserAndHides() {
        View first = row(0);
        TextView follow = (TextView) first.findViewById(R.id.tvAttention);
        assertEquals(View.VISIBLE, follow.getVisibility());
        ApiStub.reply("focus-douser", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"\"}");
        follow.performClick();
        ApiStub.Request request = ApiStub.awaitRequest("focus-douser");
        // The follow request is sent as a POST carrying both fuid and uid.
        assertEquals("POST", request.method);
        assertEquals("2001", request.params.get("fuid"));
        assertEquals(uid, request.params.get("uid"));
        // A freshly built row is checked, so the hidden button must come from updated adapter
        // data.
        ApiStub.idleUntil(() -> row(0).findViewById(R.id.tvAttention).getVisibility() == View.GONE);
    }

    @Test
    public void avatarOfATopicOpensTheTextTopicWithItsRow() {
        // The avatar of a topic row opens CommunityTopicDetailActivity, whereas tapping the row
        // opens VoteTopicDetailActivity.
        row(1).findViewById(R.id.ivAttentionPic).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityTopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("attentionPosition", -1));
    }

    @Test
    public void loadMoreAfterAFailedFirstLoadShowsTheFirstPage() throws Exception {
        ApiStub.start();
        // A new user id keeps this second activity's request URLs apart from those made in setUp.
        CommunityHomePagerTest.login();
        ApiStub.reply("post-feedv350", CommunityHomePagerTest.sampleFeed());
        MainActivity second = CommunityHomePagerTest.openCommunityTab();
        second.findViewById(R.id.tvAttention).performClick();
        // No reply is queued yet, so the first focus load fails.
        ApiStub.awaitRequest(PATH);
        ApiStub.reply(PATH, FOCUS);
        ListView focus = findFocusList(second.findViewById(R.id.viewpager));
        ((SwipeToLoadLayout) focus.getParent()).setLoadingMore(true);
        ApiStub.idleUntil(() -> ApiStub.requests(PATH).size() == 2);
        // A load-more after a failed first page asks for offset 0 again, rather than moving on to
        // the next page.
        assertEquals("0", ApiStub.awaitRequest(PATH).params.get("break_count"));
        ApiStub.idleUntil(() -> focus.getAdapter() != null && focus.getAdapter().getCount() == 3);
    }

    @Test
    public void guestIsAskedToLogInToFollow() {
        // Signing out to a user with no fields set makes the follow tap a guest action.
        AppPrefs.setUserInfo(new UserInfoModelNew());
        row(0).findViewById(R.id.tvAttention).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The guest gets a dialog, and no follow request is sent.
        assertTrue(ApiStub.requests("focus-douser").isEmpty());
    }
}
