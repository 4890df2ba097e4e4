/*
 * Tests the score lookup screen AstScoreSearch against the tool_score_query reply held in QUERY.
 * setUp stores a user in province 44, which the screen sends as prov_id. The first test checks the
 * countdown label, the hidden phone row, the single admission-date row and the intents the lookup
 * links fire. The second empties date_list to bring up the empty view, then picks another province
 * through SelectAreaActivity. It checks that the screen queries again with the new id and shows
 * its dates.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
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
public class AstScoreSearchTest {

    /**
     * default_phone has an empty way, which the first test expects to hide tvPhoneSearch.
     * other_list holds a link entry of type 1 and then a dial entry of type 2, in that order.
     */
    private static final String QUERY = "{\"errcode\":\"0\",\"res\":{\"year\":\"2017\",\"lastday\":\"12\",\"publish_date\":\"6月23日\","
            + "\"default_url\":{\"name\":\"官网查分\",\"way\":\"http://query.exam-portal.example\"},"
            + "\"default_phone\":{\"name\":\"电话\",\"way\":\"\"},"
            + "\"other_list\":[{\"type\":\"1\",\"name\":\"短信查分\",\"way\":\"http://sms.exam-portal.example\"},{\"type\":\"2\",\"way\":\"160160\"}],"
            + "\"date_list\":[{\"batch\":\"本科一批\",\"range\":\"7月10日\"}]}}";

    private AstScoreSearch activity;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.prov_id = "44";
        user.prov_name = "广东";
        AppPrefs.setUserInfo(user);
    }

    @Test
    public void showsWaysToCheckTheScoreAndOpensThem() {
        ApiStub.reply("api-tool_score_query", QUERY);
        activity = Robolectric.buildActivity(AstScoreSearch.class).setup().get();
        assertEquals("44", ApiStub.awaitRequest("api-tool_score_query").params.get("prov_id"));
        TextView lastDay = (TextView) activity.findViewById(R.id.tvLastday);
        // lastday 12 is shown with a day suffix, so this label reading that text marks the reply
        // as applied.
        ApiStub.idleUntil(() -> "12天".equals(lastDay.getText().toString()));
        assertEquals(View.GONE, activity.findViewById(R.id.tvPhoneSearch).getVisibility());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.llLuquList)).getChildCount());

        activity.findViewById(R.id.tvUrlSearch).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://query.exam-portal.example", view.getDataString());
        LinearLayout others = (LinearLayout) activity.findViewById(R.id.llOtherSearch);
        // Child 1 of llOtherSearch is tapped for the type 2 entry. It opens a dial intent carrying
        // the entry's number as a tel: URI, which fills the dialer rather than placing a call.
        others.getChildAt(1).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:160160", dial.getDataString());
    }

    @Test
    public void areaPickReloadsAndEmptyDatesSwapTheList() {
        // The replace swaps the single date_list entry for an empty array, which the screen
        // answers by showing rlEmpty.
        ApiStub.reply("api-tool_score_query", QUERY.replace("[{\"batch\":\"本科一批\",\"range\":\"7月10日\"}]", "[]"));
        activity = Robolectric.buildActivity(AstScoreSearch.class).setup().get();
        ApiStub.idleUntil(() -> activity.findViewById(R.id.rlEmpty).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.tvSelectArea).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The picker receives the current province id 44 as its preselection; 0 would mean the
        // extra was missing.
        assertEquals(44, pick.getIntExtra("SELECT_AREA_SELECTID", 0));
        // The full QUERY is registered again before picking, so the reload that follows returns
        // date rows.
        ApiStub.reply("api-tool_score_query", QUERY);
        SelectAreaActivity area = Robolectric.buildActivity(SelectAreaActivity.class, pick).setup().get();
        // area_info entries are comma-separated, with the province id first and the display name
        // second; entry 1 is the row clicked below.
        String[] entry = area.getResources().getStringArray(R.array.area_info)[1].split(",");
        shadowOf((ListView) area.findViewById(R.id.lvList)).performItemClick(1);
        // Waits for a recorded query whose prov_id matches the picked entry, since the first
        // request carried 44.
        ApiStub.idleUntil(() -> !ApiStub.requests("api-tool_score_query").isEmpty()
                && entry[0].equals(ApiStub.awaitRequest("api-tool_score_query").params.get("prov_id")));
        assertEquals(entry[1], ((TextView) activity.findViewById(R.id.tvSelectArea)).getText().toString());
        // With dates back, the list shows again and the empty view is hidden.
        ApiStub.idleUntil(() -> activity.findViewById(R.id.llLuquList).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.rlEmpty).getVisibility());
    }
}
