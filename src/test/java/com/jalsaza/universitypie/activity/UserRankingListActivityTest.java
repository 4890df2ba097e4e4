/*
 * Tests the ranking screen. Both rank endpoints answer with RANKS. Choosing the post ranking tab
 * selects it and asks "post-rankpost" for type "1". The PeriodRankFragment found in the fragment
 * manager lists the ranked posters, and clicking a poster opens their user center. Picking the
 * year period asks again with type "4".
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.fragment.PeriodRankFragment;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserRankingListActivityTest {

    /**
     * Two ranked entries. Rank 1 is user "7" with num "35", which is what the first row and its
     * click are checked against.
     */
    private static final String RANKS = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":["
            + "{\"rank\":\"1\",\"num\":\"35\",\"user\":[{\"user_id\":\"7\",\"nickname\":\"发帖王\",\"role\":\"1\"}]},"
            + "{\"rank\":\"2\",\"num\":\"20\",\"user\":[{\"user_id\":\"100\",\"nickname\":\"小明\",\"role\":\"1\"}]}]}";

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    /**
     * Scans every recorded "post-rankpost" request and returns true if any of them sent the given
     * type. A missing type param is never matched.
     */
    private static boolean requested(String type) {
        for (ApiStub.Request request : ApiStub.requests("post-rankpost")) {
            if (type.equals(request.params.get("type"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void postRankingListsPostersByPeriodAndOpensOne() {
        ApiStub.reply("post-rankgood", RANKS);
        ApiStub.reply("post-rankpost", RANKS);
        UserRankingListActivity activity = Robolectric.buildActivity(UserRankingListActivity.class).setup().get();

        // Clicking the tab marks it selected and sends the type "1" request.
        activity.findViewById(R.id.tvPostRankingName).performClick();
        assertTrue(activity.findViewById(R.id.tvPostRankingName).isSelected());
        ApiStub.idleUntil(() -> requested("1"));
        View period = null;
        // The list lives in the PeriodRankFragment's view. If several are attached, the last one
        // wins. If none is, period stays null and the lookup below throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PeriodRankFragment) {
                period = fragment.getView();
            }
        }
        ListView list = (ListView) period.findViewById(R.id.lv_mypost_list);
        // The adapter is null until the answer is bound, so it is checked before its count.
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        View first = list.getChildAt(0);
        assertEquals("发帖王", ((TextView) first.findViewById(R.id.nickName)).getText().toString());
        assertEquals("35", ((TextView) first.findViewById(R.id.goodNum)).getText().toString());

        // Clicking the first row passes the first user of the first entry, "7", as user_id.
        list.performItemClick(first, 0, 0);
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityUserCenterActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("7", user.getStringExtra("user_id"));

        // Picking the year period sends another request with type "4".
        period.findViewById(R.id.goodYear).performClick();
        ApiStub.idleUntil(() -> requested("4"));
    }
}
