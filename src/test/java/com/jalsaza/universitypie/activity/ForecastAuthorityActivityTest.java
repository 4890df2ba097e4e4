/*
 * Robolectric tests that launch ForecastAuthorityActivity against a canned tiku-getKpInfo reply
 * through ApiStub. Each test reads the recorded request to check kid and uid. It then waits with
 * ApiStub.idleUntil for the asynchronous reply before checking the header, the trend chart and the
 * expandable list of past years. setUp must store the user before launch because its id is sent as
 * uid.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RatingBar;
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForecastAuthorityActivityTest {

    /**
     * Two years of history: 2016 holds two province entries with q_type 1 and 0, and 2015 holds
     * one with q_type 3. The list assertions below index into this order.
     */
    private static final String INFO = "{\"errcode\":\"0\",\"res\":{\"kp_id\":\"k1\",\"kp_name\":\"函数\","
            + "\"kp_difficulty\":\"4\",\"kp_attendance_rate\":\"92\",\"kp_familiar_type\":\"2\","
            + "\"kp_trend\":[{\"year\":\"2016\",\"count\":\"9\"},{\"year\":\"2015\",\"count\":\"5\"},{\"year\":\"2014\",\"count\":\"7\"}],"
            + "\"kp_previous_type\":[{\"year\":\"2016\",\"detail\":[{\"q_type\":\"1\",\"province_name\":\"北京\"},"
            + "{\"q_type\":\"0\",\"province_name\":\"上海\"}]},{\"year\":\"2015\",\"detail\":[{\"q_type\":\"3\",\"province_name\":\"全国\"}]}]}}";

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    @Test
    public void showsForecastHeaderTrendAndYearsByProvince() {
        ApiStub.reply("tiku-getKpInfo", INFO);
        ForecastAuthorityActivity activity = Robolectric.buildActivity(ForecastAuthorityActivity.class,
                new Intent().putExtra("kp_id", "k1")).setup().get();
        ApiStub.Request request = ApiStub.awaitRequest("tiku-getKpInfo");
        assertEquals("k1", request.params.get("kid"));
        assertEquals("100", request.params.get("uid"));

        TextView name = (TextView) activity.findViewById(R.id.kpName);
        // The name is filled only once the reply is handled, so it serves as the signal that the
        // header is ready for the assertions that follow.
        ApiStub.idleUntil(() -> "函数".equals(name.getText().toString()));
        assertEquals("问答题", ((TextView) activity.findViewById(R.id.tvForecastQuestionType)).getText().toString());
        assertEquals(4, ((RatingBar) activity.findViewById(R.id.ratingBar1)).getProgress());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.rlLineChart)).getChildCount());

        ExpandableListView list = findList(activity);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        // Group 0 is 2016 and child 1 is its second entry, whose q_type 0 gives the type label
        // checked below.
        View child = adapter.getChildView(0, 1, false, null, list);
        assertEquals("上海", ((TextView) child.findViewById(R.id.adapter_time_child_name)).getText().toString());
        assertEquals("填空题", ((TextView) child.findViewById(R.id.adapter_time_child_type)).getText().toString());
        // Group 1 (2015) has a single child; passing isLastChild true hides its bottom connector
        // line.
        View last = adapter.getChildView(1, 0, true, null, list);
        assertEquals("写作题", ((TextView) last.findViewById(R.id.adapter_time_child_type)).getText().toString());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.forecast_authority_child_line_bottom).getVisibility());
    }

    @Test
    public void missingPointAsksForPointOne() {
        // With no kp_id extra the activity falls back to kid 1; only the request is checked, so no
        // reply is stubbed.
        Robolectric.buildActivity(ForecastAuthorityActivity.class).setup();
        assertEquals("1", ApiStub.awaitRequest("tiku-getKpInfo").params.get("kid"));
    }

    /**
     * Climbs from kpName to its ExpandableListView ancestor; the loop has no other exit, so kpName
     * must sit inside the list.
     */
    private static ExpandableListView findList(ForecastAuthorityActivity activity) {
        View view = activity.findViewById(R.id.kpName);
        while (!(view instanceof ExpandableListView)) {
            view = (View) view.getParent();
        }
        return (ExpandableListView) view;
    }
}
