/*
 * Checks the school list in its two modes. City mode, chosen by the extras SCHOOL_CITY_SEARCH_TYPE
 * and SCHOOL_CITY_ID, calls the area endpoint with city_id. Tag mode calls the tag endpoint with
 * tag_id. The city test loads one page, pulls one more and then checks that paging stops once the
 * reported total is reached. Tapping a row opens the school detail screen with that row's id.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolListBySchoolTagActivityTest {

    /**
     * The reply says total 4 but holds two schools, so the same reply fills two pages and brings
     * the list to exactly the total.
     */
    private static final String PAGE = "{\"errcode\":\"0\",\"res\":{\"total\":\"4\",\"school_list\":"
            + "[{\"uni_id\":\"1\",\"uni_name\":\"甲大学\"},{\"uni_id\":\"2\",\"uni_name\":\"乙大学\"}]}}";

    @Before
    public void setUp() {
        ApiStub.start();
    }

    @Test
    public void listsTheSchoolsOfACityPageByPage() {
        ApiStub.reply("api-area_school", PAGE);
        SchoolListBySchoolTagActivity activity = Robolectric.buildActivity(SchoolListBySchoolTagActivity.class, new Intent()
                .putExtra("SCHOOL_CITY_SEARCH_TYPE", 1).putExtra("SCHOOL_CITY_ID", "4401")
                .putExtra("SCHOOL_CITY_NAME", "广州")).setup().get();
        ApiStub.Request request = ApiStub.awaitRequest("api-area_school");
        assertEquals("4401", request.params.get("city_id"));
        assertEquals("0", request.params.get("break_count"));
        ListView list = (ListView) activity.findViewById(R.id.src_data);
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        ((SwipeToLoadLayout) activity.findViewById(R.id.swipe_load_layout)).setLoadingMore(true);
        // A load-more adds the second page to the first, for 2 + 2 = 4 rows.
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 4);
        // The offset of the second request equals the 2 rows already shown.
        assertEquals("2", ApiStub.awaitRequest("api-area_school").params.get("break_count"));
        ((SwipeToLoadLayout) activity.findViewById(R.id.swipe_load_layout)).setLoadingMore(true);
        // All 4 of the 4 schools are shown, so this load-more must not send a request. The
        // always-true condition only lets queued work run before the count is checked.
        ApiStub.idleUntil(() -> true);
        assertEquals(2, ApiStub.requests("api-area_school").size());

        // Row 3 is the second copy of school 2, so its id "2" is passed on.
        shadowOf(list).performItemClick(3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("UNI_ID_FLAG"));
    }

    @Test
    public void tagModeAsksByTagAndShowsEmpty() {
        // An empty school_list with total 0 must make llEmpty visible.
        ApiStub.reply("api-tag_school", "{\"errcode\":\"0\",\"res\":{\"total\":\"0\",\"school_list\":[]}}");
        SchoolListBySchoolTagActivity activity = Robolectric.buildActivity(SchoolListBySchoolTagActivity.class, new Intent()
                .putExtra("SCHOOL_TAG_ID", "9").putExtra("SCHOOL_TAG_NAME", "985")).setup().get();
        assertEquals("9", ApiStub.awaitRequest("api-tag_school").params.get("tag_id"));
        View empty = activity.findViewById(R.id.llEmpty);
        ApiStub.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
    }
}
