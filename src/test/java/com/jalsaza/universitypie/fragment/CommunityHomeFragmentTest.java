/*
 * Checks the header actions of the community home fragment on MainActivity's community tab, set up
 * with the same login and six-item feed as the adapter tests. The add menu is a popup whose
 * ll_menu_items children start activities by position. A refresh event posted on EventBus reloads
 * the feed from offset 0, and the ranking icon opens the ranking list.
 */
package com.jalsaza.universitypie.fragment;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.BrilliantActivitiesActivity;
import com.jalsaza.universitypie.activity.CommunityHotTopicActivity;
import com.jalsaza.universitypie.activity.MainActivity;
import com.jalsaza.universitypie.activity.UserRankingListActivity;
import com.jalsaza.universitypie.model.EventBusModel.onCommunityRefreshEvent;
import com.jalsaza.universitypie.page.CommunityHomePagerTest;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityHomeFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        ApiStub.start();
        CommunityHomePagerTest.login();
        ApiStub.reply("post-feedv350", CommunityHomePagerTest.sampleFeed());
        activity = CommunityHomePagerTest.openCommunityTab();
        CommunityHomePagerTest.feedList(activity, 6);
    }

    /**
     * Reopens the add menu on every call and reads the latest popup window, so each item click
     * acts on a freshly shown menu; returns the intent that click started.
     */
    private Intent menuItem(int position) {
        activity.findViewById(R.id.ivAddmenu).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.ll_menu_items)).getChildAt(position).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuOpensPeopleTopicsPicksAndActivities() {
        // The first three items open the same hot-topic screen, with selectIndex equal to the
        // item's position.
        for (int i = 0; i < 3; i++) {
            Intent intent = menuItem(i);
            assertEquals(CommunityHotTopicActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i, intent.getIntExtra("selectIndex", -1));
        }
        assertEquals(BrilliantActivitiesActivity.class.getName(), menuItem(3).getComponent().getClassName());
    }

    @Test
    public void aSentPostRefreshesTheRecommendedFeed() throws Exception {
        // Restarting ApiStub clears the feed request made in setUp, so awaitRequest below sees
        // only the one the event causes; the reply is queued again because start() drops it.
        ApiStub.start();
        ApiStub.reply("post-feedv350", CommunityHomePagerTest.sampleFeed());
        onCommunityRefreshEvent event = new onCommunityRefreshEvent();
        // The event is posted with needRefresh set, and the reload it causes starts at break_count
        // 0.
        event.needRefresh = true;
        EventBus.getDefault().post(event);
        assertEquals("0", ApiStub.awaitRequest("post-feedv350").params.get("break_count"));
    }

    @Test
    public void rankingButtonOpensTheRanking() {
        activity.findViewById(R.id.ivRanking).performClick();
        assertEquals(UserRankingListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
