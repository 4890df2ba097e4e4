/*
 * Robolectric tests for GoldDataActivity's monthly gold record screen, driven through ApiStub.
 * Each test registers a canned user-goldrecord reply before building the activity, then idles
 * until the request and the rendered list catch up. setUp starts the stub and stores a user with
 * id 100, so the screen opens as that user. The first test checks the month heading, the disabled
 * forward arrow, the request's date key and the row fields, then steps back one month. The second
 * test checks that an empty month shows the empty view with the pager on its last page.
 */
package com.jalsaza.universitypie.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoldDataActivityTest {

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    /**
     * True if any recorded user-goldrecord request carried exactly this date parameter. The test
     * builds that value as the year followed by the unpadded month, so March 2017 is "20173" and
     * October 2017 is "201710".
     */
    private static boolean requested(String date) {
        for (ApiStub.Request request : ApiStub.requests("user-goldrecord")) {
            if (date.equals(request.params.get("date"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsThisMonthsRecordsAndStepsBack() {
        ApiStub.reply("user-goldrecord", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[{\"id\":\"1\",\"act_desc\":\"每日登录\","
                + "\"act_time\":\"2017-03-01 10:20:30\",\"act_name\":\"+5\"}]}");
        GoldDataActivity activity = Robolectric.buildActivity(GoldDataActivity.class).setup().get();

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        assertEquals(year + "年" + month + "月", ((TextView) activity.findViewById(R.id.tvTabName)).getText().toString());
        // The current month has no later month, so the forward arrow is expected to be disabled
        // until the user steps back.
        assertFalse(activity.findViewById(R.id.ivRight).isEnabled());
        ApiStub.idleUntil(() -> requested("" + year + month));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.swipe_target);
        ApiStub.idleUntil(() -> list.getChildCount() == 1);
        assertEquals("每日登录", ((TextView) list.getChildAt(0).findViewById(R.id.tv_gold_name)).getText().toString());
        assertEquals("+5", ((TextView) list.getChildAt(0).findViewById(R.id.tv_gold_num)).getText().toString());
        // act_time "2017-03-01 10:20:30" is expected to be re-rendered with a different pattern
        // and without seconds, ending at 10:20.
        assertEquals("2017年03月01日 10:20", ((TextView) list.getChildAt(0).findViewById(R.id.tv_gold_desc)).getText().toString());

        activity.findViewById(R.id.ivLeft).performClick();
        // now is moved back one month so the expected heading and date key follow the click;
        // Calendar also rolls the year, so stepping back from January yields December of the
        // previous year.
        now.add(Calendar.MONTH, -1);
        String previous = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月";
        assertEquals(previous, ((TextView) activity.findViewById(R.id.tvTabName)).getText().toString());
        assertTrue(activity.findViewById(R.id.ivRight).isEnabled());
        ApiStub.idleUntil(() -> requested("" + now.get(Calendar.YEAR) + (now.get(Calendar.MONTH) + 1)));
    }

    @Test
    public void monthWithoutRecordsShowsTheEmptyView() {
        ApiStub.reply("user-goldrecord", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[]}");
        GoldDataActivity activity = Robolectric.buildActivity(GoldDataActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_datas);
        ApiStub.awaitRequest("user-goldrecord");
        ApiStub.idleUntil(() -> activity.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE);
        // With no records the pager is expected on its final page, index count minus one.
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
    }
}
