/*
 * Checks the daily image pager. A first load opens on the last image, and moving toward the front
 * loads the next page and puts it in front of the current items. An overlay appears only on the
 * first visit, and a failed load shows the empty view. setUp only starts the stub, so a test
 * without a reply sees the request fail.
 */
package com.jalsaza.universitypie.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SchoolInfoEverydayActivityTest {

    @Before
    public void setUp() {
        ApiStub.start();
    }

    @Test
    public void opensOnTheLastImageAndLoadsMoreInFront() {
        ApiStub.reply("api-jitang", "{\"errcode\":\"0\",\"res\":{\"total\":\"60\",\"list\":"
                + "[{\"img_url\":\"u1\",\"img_title\":\"一\"},{\"img_url\":\"u2\",\"img_title\":\"二\"},{\"img_url\":\"u3\",\"img_title\":\"三\"}]}}");
        SchoolInfoEverydayActivity activity = Robolectric.buildActivity(SchoolInfoEverydayActivity.class).setup().get();
        assertEquals("0", ApiStub.awaitRequest("api-jitang").params.get("break_count"));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_imgs);
        ApiStub.idleUntil(() -> pager.getAdapter() != null);
        // With three items, the pager opens on index 2, the last one.
        assertEquals(2, pager.getCurrentItem());
        // Moving to index 1, near the front, starts loading the next page.
        pager.setCurrentItem(1);
        ApiStub.idleUntil(() -> pager.getAdapter().getCount() == 6);
        assertEquals("30", ApiStub.awaitRequest("api-jitang").params.get("break_count"));
        // The second page's three items are inserted in front, so the viewed item moves from index
        // 1 to 1 + 3 = 4 and stays on screen.
        assertEquals(4, pager.getCurrentItem());
    }

    @Test
    public void overlayShowsOnTheFirstVisitOnly() {
        // The first build sees the flag set; the second build must see it already cleared by the
        // first.
        AppPrefs.setFirstOpenEveryday(true);
        SchoolInfoEverydayActivity first = Robolectric.buildActivity(SchoolInfoEverydayActivity.class).setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.ibBg).getVisibility());
        SchoolInfoEverydayActivity second = Robolectric.buildActivity(SchoolInfoEverydayActivity.class).setup().get();
        assertEquals(View.GONE, second.findViewById(R.id.ibBg).getVisibility());
    }

    @Test
    public void failedLoadShowsTheEmptyView() {
        // No reply is registered, so the load fails.
        SchoolInfoEverydayActivity activity = Robolectric.buildActivity(SchoolInfoEverydayActivity.class).setup().get();
        View noData = activity.findViewById(R.id.tv_no_data);
        ApiStub.idleUntil(() -> noData.getVisibility() == View.VISIBLE);
        // On failure the pager is hidden, not shown empty.
        assertEquals(View.GONE, activity.findViewById(R.id.vp_imgs).getVisibility());
    }
}
