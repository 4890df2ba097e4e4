/*
 * Checks the two-tab photo screen for one school. The first request uses sex 0 and offset 0.
 * Tapping the second tab sends exactly one more request with sex 1, and tapping a photo opens the
 * detail screen with that photo's url.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.widget.GridView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolInfoBeautifulActivityTest {

    @Test
    public void showsBothTabsAndOpensAPhoto() {
        ApiStub.start();
        ApiStub.reply("api-school_huacao", "{\"errcode\":\"0\",\"res\":{\"total\":\"20\",\"list\":"
                + "[{\"img_url\":\"h1.jpg\",\"img_title\":\"一\"},{\"img_url\":\"h2.jpg\",\"img_title\":\"二\"}]}}");
        SchoolInfoBeautifulActivity activity = Robolectric.buildActivity(SchoolInfoBeautifulActivity.class,
                new Intent().putExtra("UNI_ID_FLAG", "5")).setup().get();
        ApiStub.Request first = ApiStub.awaitRequest("api-school_huacao");
        assertEquals("5", first.params.get("uni_id"));
        assertEquals("0", first.params.get("sex"));
        // break_count is the paging offset, and it is 0 for the first page.
        assertEquals("0", first.params.get("break_count"));

        activity.findViewById(R.id.tvCao).performClick();
        // Switching to tvCao sends the second request asynchronously, so the test waits for it to
        // be recorded.
        ApiStub.idleUntil(() -> ApiStub.requests("api-school_huacao").size() == 2);
        assertEquals("1", ApiStub.awaitRequest("api-school_huacao").params.get("sex"));
        // The count must stay at two, so the tab switch must not send a duplicate request.
        assertEquals(2, ApiStub.requests("api-school_huacao").size());

        // The grid is searched for inside the pager, so it is the one on the active page.
        GridView grid = (GridView) activity.findViewById(R.id.vpContent).findViewById(R.id.swipe_target);
        ApiStub.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Position 1 is the second entry, so its url h2.jpg must be passed on.
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolInfoBeautifulInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("h2.jpg", next.getStringExtra("STUDENT_IMAGE_URL_FLAG"));
    }
}
