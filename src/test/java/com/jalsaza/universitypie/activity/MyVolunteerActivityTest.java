/*
 * Tests MyVolunteerActivity's list of saved volunteer tables, served from serve-mywishlist for
 * user 100. It covers row formatting, paging through load-more until an empty page stops further
 * requests, the empty view when loading fails, and a closing page with no list field. Paging is
 * driven by calling setLoadingMore(true) on the SwipeToLoadLayout and then waiting until it is no
 * longer loading. Request counts read from ApiStub show whether a page was asked for.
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
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyVolunteerActivityTest {

    /**
     * One row per page, with total 2. The same reply serves every request until it is replaced, so
     * the first two pages both hold w1.
     */
    private static final String PAGE = "{\"errcode\":\"0\",\"res\":{\"total\":\"2\",\"list\":["
            + "{\"id\":\"w1\",\"date\":\"2017-06-25\",\"score\":\"600\",\"school\":[\"甲大学\",\"乙大学\"]}]}}";

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    @Test
    public void listsSavedTablesPagesToTheEndAndOpensOne() {
        ApiStub.reply("serve-mywishlist", PAGE);
        MyVolunteerActivity activity = Robolectric.buildActivity(MyVolunteerActivity.class).setup().get();
        ApiStub.Request first = ApiStub.awaitRequest("serve-mywishlist");
        assertEquals("100", first.params.get("uid"));
        assertEquals("0", first.params.get("break_count"));
        ListView list = (ListView) activity.findViewById(R.id.lv_my_volunteers);
        ApiStub.idleUntil(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        // Row labels are numbered from 1 by position ("志愿表" + 1). The score gets the unit "分", and
        // every school name is followed by a space, so two schools end with a trailing space.
        assertEquals("志愿表1", ((TextView) row.findViewById(R.id.tv_index)).getText().toString());
        assertEquals("600分", ((TextView) row.findViewById(R.id.tv_source)).getText().toString());
        assertEquals("甲大学 乙大学 ", ((TextView) row.findViewById(R.id.tv_datas)).getText().toString());

        SwipeToLoadLayout swipe = (SwipeToLoadLayout) activity.findViewById(R.id.swipe_load_layout);
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);
        // The second request starts at offset 30, not 1. The offset moves forward by the page size
        // even though the first page held only one row.
        assertEquals("30", ApiStub.requests("serve-mywishlist").get(1).params.get("break_count"));
        // From here on the reply is empty with total 0. The third load-more gets it, and the
        // fourth must not send any request, so exactly three requests are counted.
        ApiStub.reply("serve-mywishlist", "{\"errcode\":\"0\",\"res\":{\"total\":\"0\",\"list\":[]}}");
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> !swipe.isLoadingMore());
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> !swipe.isLoadingMore());
        assertEquals(3, ApiStub.requests("serve-mywishlist").size());

        // Position 1 is the second copy of w1, so the result screen receives volunteer_id w1.
        list.performItemClick(row, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RobotRecommendResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("w1", next.getStringExtra("volunteer_id"));
    }

    @Test
    public void failedLoadShowsEmptyView() {
        // No reply is registered for serve-mywishlist here, and the test expects tv_no_data to
        // become visible.
        MyVolunteerActivity activity = Robolectric.buildActivity(MyVolunteerActivity.class).setup().get();
        ApiStub.idleUntil(() -> activity.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aLastPageWithoutAListKeepsTheRows() {
        ApiStub.reply("serve-mywishlist", PAGE);
        MyVolunteerActivity activity = Robolectric.buildActivity(MyVolunteerActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_my_volunteers);
        ApiStub.idleUntil(() -> list.getAdapter() != null);
        // This closing page has a total but no list key. After the load ends, the one row already
        // shown must still be there.
        ApiStub.reply("serve-mywishlist", "{\"errcode\":\"0\",\"res\":{\"total\":\"0\"}}");
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) activity.findViewById(R.id.swipe_load_layout);
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> ApiStub.requests("serve-mywishlist").size() == 2 && !swipe.isLoadingMore());
        assertEquals(1, list.getAdapter().getCount());
    }
}
