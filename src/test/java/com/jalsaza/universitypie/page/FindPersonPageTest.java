/*
 * Robolectric tests for the find-person tab of CommunityHotTopicActivity. setUp signs in, serves
 * two people, opens the tab and waits until the list holds one header row plus the two people. The
 * tests then cover opening a user's centre from a row, the header buttons that open
 * FindPersonActivity, the shuffle button that reloads with a random flag, and the follow button
 * that sends "focus-douser".
 */
package com.jalsaza.universitypie.page;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.CommunityHotTopicActivity;
import com.jalsaza.universitypie.activity.CommunityUserCenterActivity;
import com.jalsaza.universitypie.activity.FindPersonActivity;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindPersonPageTest {

    /**
     * The first person is not followed and the second is, so the follow button starts in different
     * states on the two rows.
     */
    static final String PERSONS = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":["
            + "{\"user_id\":\"2001\",\"nickname\":\"晨读的小林\",\"avatar\":\"a.jpg\",\"is_focus\":\"0\",\"match_num\":\"3\"},"
            + "{\"user_id\":\"2002\",\"nickname\":\"阿哲同学\",\"is_focus\":\"1\",\"match_num\":\"5\"}]}";

    private CommunityHotTopicActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        ApiStub.start();
        CommunityHomePagerTest.login();
        ApiStub.reply("find-user-index", PERSONS);
        activity = Robolectric.buildActivity(CommunityHotTopicActivity.class,
                new Intent().putExtra("selectIndex", 0)).setup().get();
        ApiStub.Request request = ApiStub.awaitRequest("find-user-index");
        // The first load sends rand 0. The shuffle button later sends 1.
        assertEquals("0", request.params.get("rand"));
        assertEquals("0", request.params.get("break_count"));
        list = (ListView) activity.findViewById(R.id.swipe_target);
        // the header row comes first
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void rowOpensTheUserCenterWithItsPosition() {
        // Position 2 is the second person, because position 0 is the header.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("阿哲同学", ((TextView) row.findViewById(R.id.tv_user_icon)).getText().toString());
        list.performItemClick(row, 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityUserCenterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2002", intent.getStringExtra("user_id"));
        // The header is not counted, so list position 2 becomes attentionPosition 1.
        assertEquals(1, intent.getIntExtra("attentionPosition", -1));
    }

    @Test
    public void headerOpensConstellationAndCityMatchesAndShuffles() {
        activity.findViewById(R.id.rl_right_signs).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindPersonActivity.class.getName(), intent.getComponent().getClassName());
        // Each side of the header passes its own type code to FindPersonActivity: 9998 for
        // rl_right_signs and 9999 for rl_left_area.
        assertEquals(9998, intent.getIntExtra("type", 0));
        activity.findViewById(R.id.rl_left_area).performClick();
        assertEquals(9999, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));

        // Restarting the stub lets awaitRequest return the shuffle request rather than the first
        // load.
        ApiStub.start();
        ApiStub.reply("find-user-index", PERSONS);
        activity.findViewById(R.id.tv_changeAll).performClick();
        assertEquals("1", ApiStub.awaitRequest("find-user-index").params.get("rand"));
        // The wait lasts until the loading dialog shown for the shuffle has closed.
        ApiStub.idleUntil(() -> !activity.getLoadingDialog().isShowing());
    }

    @Test
    public void followButtonFollowsAndTurnsToFollowed() {
        // Row 1 is the first person, whose is_focus is 0.
        View row = list.getAdapter().getView(1, null, list);
        TextView follow = (TextView) row.findViewById(R.id.tv_attention);
        assertEquals("+关注", follow.getText().toString());
        ApiStub.reply("focus-douser", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"\"}");
        follow.performClick();
        // fuid carries the followed user's id.
        assertEquals("2001", ApiStub.awaitRequest("focus-douser").params.get("fuid"));
        // Selection is set once the follow reply has been handled, and the button text changes
        // with it.
        ApiStub.idleUntil(follow::isSelected);
        assertEquals("已关注", follow.getText().toString());
    }
}
