/*
 * Checks the school score screen. setUp stubs a reply with two batches. The first batch has two
 * science years and one arts year, and the second batch has only one science year. open stores a
 * province and builds the screen for school 5. The tests cover choosing batches by province and by
 * subject, the fallback to province 11 when none is set, reloading after a new area is picked, and
 * clearing old rows when a reload for another province fails.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.EventBusModel.onSelectAreaChangedEvent;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolScoreInfoActivityTest {

    private SchoolScoreInfoActivity activity;

    @Before
    public void setUp() {
        ApiStub.start();
        ApiStub.reply("api-school_score_list", "{\"errcode\":\"0\",\"res\":{"
                + "\"benkeyipi\":{\"score_list_li\":[{\"year\":\"2016\",\"avg\":\"640\",\"weici\":\"0\"},{\"year\":\"2015\",\"avg\":\"630\"}],"
                + "\"score_list_wen\":[{\"year\":\"2016\",\"avg\":\"620\"}]},"
                + "\"benkeerpi\":{\"score_list_li\":[{\"year\":\"2016\",\"avg\":\"560\"}]}}}");
    }

    /**
     * The province must be stored before the screen is built, because the first request reads it.
     */
    private void open(String provId, String provName) {
        UserInfoModelNew user = new UserInfoModelNew();
        user.prov_id = provId;
        user.prov_name = provName;
        AppPrefs.setUserInfo(user);
        activity = Robolectric.buildActivity(SchoolScoreInfoActivity.class, new Intent()
                .putExtra("UNI_ID_FLAG", "5").putExtra("UNI_NAME_FLAG", "北京大学")).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBatchesOfTheUsersProvince() {
        open("44", "广东");
        ApiStub.Request request = ApiStub.awaitRequest("api-school_score_list");
        assertEquals("5", request.params.get("uni_id"));
        assertEquals("44", request.params.get("prov_id"));
        LinearLayout batches = (LinearLayout) activity.findViewById(R.id.llScroeInfo);
        // In science mode both batches have rows, so there are two batch views; tvThisAvg shows
        // 640 from the first batch's 2016 entry.
        ApiStub.idleUntil(() -> batches.getChildCount() == 2);
        assertEquals("640", text(R.id.tvThisAvg));
        // The first batch lists two science years, so it holds two year rows.
        assertEquals(2, ((LinearLayout) batches.getChildAt(0).findViewById(R.id.llScoreList)).getChildCount());

        // Arts mode keeps only batches that have an arts list, so only the first batch remains,
        // with average 620.
        activity.findViewById(R.id.tvWen).performClick();
        assertEquals(1, batches.getChildCount());
        assertEquals("620", text(R.id.tvThisAvg));
    }

    @Test
    public void noProvinceMeansBeijingAndAPickReloads() {
        // A province id of "0" with no name falls back to id 11, and the label shows that area's
        // name.
        open("0", null);
        assertEquals("11", ApiStub.awaitRequest("api-school_score_list").params.get("prov_id"));
        assertEquals("北京", text(R.id.tvAreaName));
        activity.findViewById(R.id.tvAreaName).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The area picker receives the current area id as an int.
        assertEquals(11, pick.getIntExtra("SELECT_AREA_SELECTID", 0));

        SelectAreaActivity area = Robolectric.buildActivity(SelectAreaActivity.class, pick).setup().get();
        ListView list = (ListView) area.findViewById(R.id.lvList);
        // Each area_info entry is "id,name", so the test splits it to get the expected id and
        // name.
        String[] entries = area.getResources().getStringArray(R.array.area_info);
        shadowOf(list).performItemClick(2);
        // The label changes at once, while the reload with the new id is awaited separately.
        assertEquals(entries[2].split(",")[1], text(R.id.tvAreaName));
        ApiStub.idleUntil(() -> ApiStub.requests("api-school_score_list").stream()
                .anyMatch(r -> entries[2].split(",")[0].equals(r.params.get("prov_id"))));
    }

    @Test
    public void emptyBatchesSayNoData() {
        ApiStub.reply("api-school_score_list", "{\"errcode\":\"0\",\"res\":{}}");
        open("44", "广东");
        TextView noData = (TextView) activity.findViewById(R.id.tvScoreNodate);
        ApiStub.idleUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("该校理科在广东暂无招生或暂无数据", noData.getText().toString());
    }

    @Test
    public void aFailedReloadForAnotherProvinceDropsTheOldScores() {
        open("44", "广东");
        LinearLayout batches = (LinearLayout) activity.findViewById(R.id.llScroeInfo);
        ApiStub.idleUntil(() -> batches.getChildCount() == 2);
        // Restarting the stub drops the registered reply, so the reload after the area change
        // fails.
        ApiStub.start();
        onSelectAreaChangedEvent event = new onSelectAreaChangedEvent();
        event.areaID = 31;
        event.areaName = "上海";
        // Posting the event directly drives the same reload that an area pick would trigger.
        EventBus.getDefault().post(event);
        TextView noData = (TextView) activity.findViewById(R.id.tvScoreNodate);
        ApiStub.idleUntil(() -> noData.getVisibility() == View.VISIBLE);
        // The failed reload must remove the earlier province's batch rows, and the message must
        // name the new province.
        assertEquals(0, batches.getChildCount());
        assertEquals("该校理科在上海暂无招生或暂无数据", noData.getText().toString());
    }
}
