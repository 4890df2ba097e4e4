/*
 * Drives the volunteer-table result screen under Robolectric against a stubbed API and checks both
 * ways it loads a table. A score extra posts to serve-zhiyuanbiao, and a volunteer_id extra asks
 * serve-mywishdetail. Each test registers the canned reply before building the activity. It then
 * waits with ApiStub.idleUntil for the list adapter or a visibility change, because the answer
 * arrives after setup returns. Rows are built directly from the adapter so their texts and click
 * targets can be checked.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RobotRecommendResultActivityTest {

    /**
     * One wish entry with two majors and a batch given as the string "null". The tests read weici
     * 1234, year 2016 and uni_id u1 from here. The second test adds another school to the wish
     * list by replacing the closing brackets.
     */
    private static final String RESULT = "{\"state\":\"1\",\"res\":{\"my_info\":{\"score\":\"600\",\"weici\":\"1234\","
            + "\"batch\":\"null\",\"date\":\"2017-06-25\",\"year\":\"2016\"},\"wish_list\":[{\"uni_id\":\"u1\","
            + "\"uni_name\":\"江南科技大学\",\"low\":\"590\",\"plan_num\":\"20\",\"major_rate\":\"80%\","
            + "\"major_list\":[\"法学\",\"软件工程\"]}]}}";

    @Before
    public void setUp() {
        ApiStub.start();
        // The screen needs a user with a user_id; the last test shows that without one the screen
        // finishes at once.
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    private RobotRecommendResultActivity open(Intent intent) {
        return Robolectric.buildActivity(RobotRecommendResultActivity.class, intent).setup().get();
    }

    @Test
    public void byScoreShowsMyInfoAndWishesAndOpensSchool() {
        ApiStub.reply("serve-zhiyuanbiao", RESULT);
        RobotRecommendResultActivity activity = open(new Intent().putExtra("score", "600"));

        ApiStub.Request request = ApiStub.awaitRequest("serve-zhiyuanbiao");
        assertEquals("POST", request.method);
        assertEquals("600", request.params.get("score"));
        ListView list = (ListView) activity.findViewById(R.id.lv_volunteer_results);
        ApiStub.idleUntil(() -> list.getAdapter() != null);
        assertEquals("1234", ((TextView) activity.findViewById(R.id.tv_myvolunteer_index)).getText().toString());
        // The batch string "null" is shown as " - " instead of being printed.
        assertEquals(" - ", ((TextView) activity.findViewById(R.id.tv_myvolunteer_pici)).getText().toString());

        // Adapter position 1 holds the first wish. The year 2016 feeds the last-year label, and
        // majors are numbered from 1, so the second major reads "2.软件工程". The third major slot
        // stays GONE when only two majors exist.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("江南科技大学", ((TextView) row.findViewById(R.id.tv_rank_name)).getText().toString());
        assertEquals("2016年录取分：", ((TextView) row.findViewById(R.id.tv_last_year_desc)).getText().toString());
        assertEquals("2.软件工程", ((TextView) row.findViewById(R.id.tv_major02)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.tv_major03).getVisibility());
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u1", next.getStringExtra("UNI_ID_FLAG"));
    }

    @Test
    public void aRecycledRowOfASchoolWithoutMajorsOpensNothing() {
        ApiStub.reply("serve-zhiyuanbiao", RESULT.replace("]}]}}", "]},{\"uni_id\":\"u2\",\"uni_name\":\"北方大学\"}]}}"));
        RobotRecommendResultActivity activity = open(new Intent().putExtra("score", "600"));
        ListView list = (ListView) activity.findViewById(R.id.lv_volunteer_results);
        ApiStub.idleUntil(() -> list.getAdapter() != null);

        // The row built for u1 is passed back as the convertView for a school that has a uni_id
        // but no majors. Whatever click behaviour that row had for u1 must not survive the rebind,
        // so a click starts nothing.
        View row = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
        assertEquals("北方大学", ((TextView) row.findViewById(R.id.tv_rank_name)).getText().toString());
        row.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedTableLoadsById() {
        ApiStub.reply("serve-mywishdetail", RESULT);
        RobotRecommendResultActivity activity = open(new Intent().putExtra("volunteer_id", "w9"));
        assertEquals("w9", ApiStub.awaitRequest("serve-mywishdetail").params.get("id"));
        ListView list = (ListView) activity.findViewById(R.id.lv_volunteer_results);
        ApiStub.idleUntil(() -> list.getAdapter() != null);
        // Loading by id must not also send the score request.
        assertEquals(0, ApiStub.requests("serve-zhiyuanbiao").size());
    }

    @Test
    public void refusalShowsNoResultAndGuestIsTurnedAway() {
        ApiStub.reply("serve-zhiyuanbiao", "{\"state\":\"0\",\"errmsg\":\"分数有误\"}");
        RobotRecommendResultActivity activity = open(new Intent().putExtra("score", "600"));
        ApiStub.idleUntil(() -> activity.findViewById(R.id.tv_no_res).getVisibility() == View.VISIBLE);
        assertEquals("分数有误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_volunteer_results).getVisibility());

        // A user object without a user_id counts as a guest, and a guest's screen finishes during
        // setup.
        AppPrefs.setUserInfo(new UserInfoModelNew());
        assertTrue(open(new Intent().putExtra("score", "600")).isFinishing());
    }
}
