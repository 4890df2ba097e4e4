/*
 * Tests the user homepage. It requests "api-user_homepage" with seeuid as the page's owner and uid
 * as the logged-in viewer. On someone else's page it follows through "focus-douser" and reports
 * the follow state on back through EventBus. It shows the timeline with one date label per day and
 * opens each entry by its post's kind. On the viewer's own page it offers settings, reloads after
 * editing and opens the fans list. The tests also cover retry after a failed load, and drawing the
 * circle view with seven face tags.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.EventBusModel.onAttentionStateEvent;
import com.jalsaza.universitypie.page.CommunityHomePagerTest;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityUserCenterActivityTest {

    /**
     * Collects the events delivered to onEvent, which EventBus finds by that method name.
     */
    private final List<onAttentionStateEvent> events = new ArrayList<>();
    private String uid;

    public void onEvent(onAttentionStateEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        ApiStub.start();
        uid = CommunityHomePagerTest.login().user_id;
    }

    /**
     * Builds the page reply. Its post_list holds two posts on the same day, followed by a reply
     * (action_type 2) on an earlier day whose nested "post" is the one it opens.
     */
    static String page(String userId, String isFocus) {
        return "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"is_focus\":\"" + isFocus + "\",\"user_info\":{\"user_id\":\"" + userId + "\","
                + "\"nickname\":\"晨读的小林\",\"gender\":\"2\",\"is_nofocususer\":\"0\",\"signature\":\"加油\","
                + "\"stat\":[{\"fans_num\":\"12\",\"home_view_total\":\"30\",\"good_total\":\"5\"}]},\"post_list\":["
                + "{\"id\":\"1001\",\"type\":\"0\",\"action_type\":\"1\",\"action_time\":\"2024-05-02 10:00\",\"content\":\"错题本\"},"
                + "{\"id\":\"1002\",\"type\":\"5\",\"action_type\":\"1\",\"action_time\":\"2024-05-02 08:00\",\"content\":\"选专业\"},"
                + "{\"id\":\"r5\",\"action_type\":\"2\",\"action_time\":\"2024-05-01 20:00\",\"content\":\"回复\","
                + "\"post\":{\"id\":\"1003\",\"type\":\"4\",\"content\":\"黑板报\"}}]}}";
    }

    private CommunityUserCenterActivity open(String userId, String isFocus, Intent intent) {
        // The reply is queued before setup because the page request is sent during setup.
        ApiStub.reply("api-user_homepage", page(userId, isFocus));
        CommunityUserCenterActivity activity = Robolectric.buildActivity(CommunityUserCenterActivity.class, intent).setup().get();
        ApiStub.Request request = ApiStub.awaitRequest("api-user_homepage");
        assertEquals(userId, request.params.get("seeuid"));
        assertEquals(uid, request.params.get("uid"));
        ListView list = (ListView) activity.findViewById(R.id.lvCommunityDetailList);
        // A count of 4 is one more than the three timeline entries, so timeline rows start at
        // position 1.
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return activity;
    }

    @Test
    public void othersPageIsFollowedAndTheListIsToldOnBack() {
        CommunityUserCenterActivity activity = open("2001", "0",
                new Intent().putExtra("user_id", "2001").putExtra("attentionPosition", 3));
        assertEquals("晨读的小林", ((TextView) activity.findViewById(R.id.tvNickname)).getText().toString());
        // The signature is shown inside curly quotes.
        assertEquals("“加油”", ((TextView) activity.findViewById(R.id.tvSignature)).getText().toString());
        TextView follow = (TextView) activity.findViewById(R.id.tag_first);
        // On another user's page this tag view serves as the follow button.
        assertEquals("关注", follow.getText().toString());
        activity.findViewById(R.id.tvFansNumber).performClick();
        // Tapping the fan count on another user's page opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ApiStub.reply("focus-douser", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"\"}");
        follow.performClick();
        // fuid is the id of the user being followed.
        assertEquals("2001", ApiStub.awaitRequest("focus-douser").params.get("fuid"));
        ApiStub.idleUntil(follow::isSelected);
        assertEquals("已关注", follow.getText().toString());

        // This EventBus registers with priority 100, and higher-priority subscribers are handed an
        // event first.
        EventBus.getDefault().register(this, 100);
        try {
            activity.onBackPressed();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, events.size());
        // One event carries back the position from the intent and focus state 1.
        assertEquals(3, events.get(0).attentionPosition);
        assertEquals(1, events.get(0).attentionIsFocus);
    }

    @Test
    public void timelineShowsEachDayOnceAndOpensPostsByKind() {
        CommunityUserCenterActivity activity = open("2001", "1", new Intent().putExtra("user_id", "2001"));
        ListView list = (ListView) activity.findViewById(R.id.lvCommunityDetailList);
        // The first timeline row shows the month and day from action_time, joined by a dot.
        TextView first = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvNewReplyTime);
        assertEquals("05.02", first.getText().toString());
        assertTrue(first.getVisibility() == View.VISIBLE);
        // Row 2 is on the same day as row 1, so its date label is hidden. Row 3 starts a new day,
        // so its label is shown again.
        assertTrue(list.getAdapter().getView(2, null, list).findViewById(R.id.tvNewReplyTime).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.tvNewReplyTime).getVisibility());

        // Row 2 is a type 5 post, which opens the vote detail.
        list.getAdapter().getView(2, null, list).findViewById(R.id.llItemRoot).performClick();
        assertEquals(CommunityVoteDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        list.getAdapter().getView(3, null, list).findViewById(R.id.llItemRoot).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaoZhaoDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Row 3 is a reply. The kind of its nested post picks the activity, and post_id is the
        // nested post's id, not the reply's own id.
        assertEquals("1003", intent.getStringExtra("post_id"));
    }

    @Test
    public void ownPageOffersSettingsAndReloadsAfterEditing() {
        // Passing the viewer's own uid as the owner and giving no user_id extra makes this the
        // viewer's own page.
        CommunityUserCenterActivity activity = open(uid, "0", new Intent());
        TextView right = (TextView) activity.findViewById(R.id.right_button);
        assertEquals("设置", right.getText().toString());
        right.performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCompletePersonalInfoActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is started with from_type 1.
        assertEquals(1, edit.getIntExtra("from_type", 0));
        // Counting the page requests first lets the test see that the RESULT_OK from the editor
        // sends a new one. No reply is queued, because only the request is checked.
        int before = ApiStub.requests("api-user_homepage").size();
        shadowOf(activity).receiveResult(edit, android.app.Activity.RESULT_OK, null);
        ApiStub.idleUntil(() -> ApiStub.requests("api-user_homepage").size() > before);

        activity.findViewById(R.id.tvFansNumber).performClick();
        Intent fans = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserFansActivity.class.getName(), fans.getComponent().getClassName());
        // On the viewer's own page the fan count opens UserFansActivity with type 1.
        assertEquals(1, fans.getIntExtra("type", 0));
    }

    @Test
    public void retryAfterAFailedLoadShowsThePage() {
        // No reply is queued, so the first load fails and the error view appears.
        CommunityUserCenterActivity activity = Robolectric.buildActivity(CommunityUserCenterActivity.class,
                new Intent().putExtra("user_id", "2001")).setup().get();
        View error = activity.findViewById(R.id.view_error);
        ApiStub.idleUntil(() -> error.getVisibility() == View.VISIBLE);

        ApiStub.reply("api-user_homepage", page("2001", "0"));
        error.performClick();
        ListView list = (ListView) activity.findViewById(R.id.lvCommunityDetailList);
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // After a successful retry the list layout is visible again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swipe_load_layout).getVisibility());
    }

    @Test
    public void sevenFaceTagsDrawWithoutCrashing() {
        // Adds seven myface_tags right after the signature, which keeps the rest of the reply
        // unchanged.
        ApiStub.reply("api-user_homepage", page("2001", "0").replace("\"signature\":\"加油\"",
                "\"signature\":\"加油\",\"myface_tags\":[\"勤奋\",\"开朗\",\"细心\",\"幽默\",\"专注\",\"热情\",\"耐心\"]"));
        CommunityUserCenterActivity activity = Robolectric.buildActivity(CommunityUserCenterActivity.class,
                new Intent().putExtra("user_id", "2001")).setup().get();
        TextView nickname = (TextView) activity.findViewById(R.id.tvNickname);
        // The nickname appearing shows that the reply, tags included, has been applied.
        ApiStub.idleUntil(() -> "晨读的小林".equals(nickname.getText().toString()));
        View circle = activity.findViewById(R.id.mViewCommunityCircle);
        // Measuring and laying out by hand gives the circle view a real size, so its drawing code
        // runs with all seven tags. The test passes if draw throws nothing.
        circle.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(780, View.MeasureSpec.EXACTLY));
        circle.layout(0, 0, 1080, 780);
        circle.draw(new Canvas(Bitmap.createBitmap(1080, 780, Bitmap.Config.ARGB_8888)));
    }
}
