/*
 * Checks the question-bank ranking screen. It requests tiku-rank with type 0 for the count
 * ranking, and with type 1 for the accuracy ranking once the second tab is tapped. Each ranking's
 * ListView sits as a child of fl_root_content and is found by index. Switching tabs hides the
 * first fragment instead of removing it. The first row of each list is the user's own place from
 * myrank, and the rest come from rank. A ranking that loaded once is shown again when a later
 * request fails.
 */
package com.jalsaza.universitypie.activity;

import android.view.View;
import android.view.ViewGroup;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TiKuRankActivityTest {

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        user.nickname = "小明";
        AppPrefs.setUserInfo(user);
    }

    /**
     * Builds a reply in which the user's own place is myRank, with 20 answered and a rate of
     * 0.856. It also holds two others: rank 1 with 99 answered, and rank 4 with a count of "0".
     */
    private static String ranks(int myRank) {
        return "{\"state\":\"1\",\"res\":{\"myrank\":[{\"user_id\":\"100\",\"nickname\":\"我\",\"rank_num\":" + myRank
                + ",\"total_num\":\"20\",\"true_rate\":0.856}],\"rank\":[{\"user_id\":\"7\",\"nickname\":\"学霸\","
                + "\"rank_num\":1,\"total_num\":\"99\",\"true_rate\":0.9},{\"user_id\":\"8\",\"nickname\":\"学神\","
                + "\"rank_num\":4,\"total_num\":\"0\",\"true_rate\":0.8}]}}";
    }

    private static ListView list(TiKuRankActivity activity, int index) {
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.fl_root_content);
        return (ListView) content.getChildAt(index);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCountRankingWithMyPlaceAndSwitchesToRate() {
        ApiStub.reply("tiku-rank", ranks(3));
        TiKuRankActivity activity = Robolectric.buildActivity(TiKuRankActivity.class).setup().get();

        assertEquals("0", ApiStub.awaitRequest("tiku-rank").params.get("type"));
        ListView counts = list(activity, 0);
        // Three rows: the user's own head row and the two ranked users.
        ApiStub.idleUntil(() -> counts.getAdapter() != null && counts.getAdapter().getCount() == 3);
        shadowOf(counts).populateItems();
        View head = counts.getChildAt(0);
        assertEquals("第3名", text(head, R.id.tv_rank_myindex));
        assertEquals("20道", text(head, R.id.tv_rank_mydata));
        assertEquals("学霸", text(counts.getChildAt(1), R.id.tv_rank_name));
        assertEquals("99道", text(counts.getChildAt(1), R.id.tv_rank_data));
        // A count of "0" shows "-" instead of "0道".
        assertEquals("-", text(counts.getChildAt(2), R.id.tv_rank_data));
        assertEquals("4", text(counts.getChildAt(2), R.id.rankNum));

        activity.findViewById(R.id.tv_tiku_tops02).performClick();
        ApiStub.idleUntil(() -> ApiStub.requests("tiku-rank").size() == 2);
        assertEquals("1", ApiStub.requests("tiku-rank").get(1).params.get("type"));
        ListView rates = list(activity, 1);
        ApiStub.idleUntil(() -> rates.getAdapter() != null && rates.getAdapter().getCount() == 3);
        shadowOf(rates).populateItems();
        // Rates are printed as percentages without trailing zeros: 0.856 gives 85.6% and 0.9 gives
        // 90%.
        assertEquals("85.6%对", text(rates.getChildAt(0), R.id.tv_rank_mydata));
        assertEquals("90%对", text(rates.getChildAt(1), R.id.tv_rank_data));
        assertEquals(true, activity.getSupportFragmentManager().getFragments().get(0).isHidden());
    }

    @Test
    public void aRecreatedScreenShowsOneRankList() {
        ApiStub.reply("tiku-rank", ranks(3));
        // After recreate only one list is attached, so restored fragments are not stacked on new
        // ones.
        TiKuRankActivity activity = Robolectric.buildActivity(TiKuRankActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fl_root_content)).getChildCount());
    }

    @Test
    public void rankBeyondFiftyShowsNoPlace() {
        ApiStub.reply("tiku-rank", ranks(51));
        TiKuRankActivity activity = Robolectric.buildActivity(TiKuRankActivity.class).setup().get();
        ListView counts = list(activity, 0);
        ApiStub.idleUntil(() -> counts.getAdapter() != null);
        shadowOf(counts).populateItems();
        // Rank 51 lies past the shown range, so the head row reads as unranked.
        assertEquals("无排名", text(counts.getChildAt(0), R.id.tv_rank_myindex));
    }

    @Test
    public void failedRequestReplaysTheLastGoodRanking() {
        ApiStub.reply("tiku-rank", ranks(2));
        TiKuRankActivity online = Robolectric.buildActivity(TiKuRankActivity.class).setup().get();
        ListView first = list(online, 0);
        ApiStub.idleUntil(() -> first.getAdapter() != null);

        // Restarting the stub leaves no reply for tiku-rank, so the second screen's request fails.
        // The second place it shows can only come from the ranking stored by the first screen.
        ApiStub.start();
        TiKuRankActivity offline = Robolectric.buildActivity(TiKuRankActivity.class).setup().get();
        ApiStub.awaitRequest("tiku-rank");
        ListView replayed = list(offline, 0);
        ApiStub.idleUntil(() -> replayed.getAdapter() != null);
        shadowOf(replayed).populateItems();
        assertEquals("第2名", text(replayed.getChildAt(0), R.id.tv_rank_myindex));
    }
}
