/*
 * Checks the by-province school page and its three grids. The page asks serve for one province's
 * index using the id passed in the intent. It fills a top-school grid, a hot-city grid and a
 * city-count grid from the reply. Each grid's clicks then start a detail or list screen with the
 * tapped item's ids as extras.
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
public class SearchSchoolByAreaTest {

    @Test
    public void gridsOpenSchoolsAndCities() {
        ApiStub.start();
        // The reply holds one top school, one hot city and two city entries with school counts.
        ApiStub.reply("api-area_index", "{\"errcode\":\"0\",\"res\":{"
                + "\"top_school_list\":[{\"uni_id\":\"5\",\"uni_name\":\"中山大学\"}],"
                + "\"hot_city\":[{\"city_id\":\"4401\",\"city_name\":\"广州\"}],"
                + "\"city_school_info\":[{\"city_id\":\"4400\",\"city_name\":\"广东\",\"school_count\":\"80\"},"
                + "{\"city_id\":\"4403\",\"city_name\":\"深圳\",\"school_count\":\"12\"}]}}");
        SearchSchoolByArea activity = Robolectric.buildActivity(SearchSchoolByArea.class, new Intent()
                .putExtra("SEARCHSCHOOLBYAREA_PROV_ID_FLAG", "44").putExtra("SEARCHSCHOOLBYAREA_PROV_NAME_FLAG", "广东")).setup().get();
        assertEquals("44", ApiStub.awaitRequest("api-area_index").params.get("prov_id"));
        GridView top = (GridView) activity.findViewById(R.id.gvTopSchoolList);
        ApiStub.idleUntil(() -> top.getAdapter() != null);
        // The top grid shows 2 cells from one school. The cell after the school carries city id
        // 4400, as the click at position 1 shows.
        assertEquals(2, top.getAdapter().getCount());

        // Position 0 is the school 中山大学, so its uni_id 5 is passed on.
        top.performItemClick(null, 0, 0);
        assertEquals("5", shadowOf(activity).getNextStartedActivity().getStringExtra("UNI_ID_FLAG"));
        top.performItemClick(null, 1, 1);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolListBySchoolTagActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("4400", more.getStringExtra("SCHOOL_CITY_ID"));

        GridView hot = (GridView) activity.findViewById(R.id.gvHotCityList);
        hot.performItemClick(null, 0, 0);
        Intent city = shadowOf(activity).getNextStartedActivity();
        assertEquals("4401", city.getStringExtra("SCHOOL_CITY_ID"));
        // Hot-city clicks also set SCHOOL_CITY_SEARCH_TYPE to 1, beside the city id 4401.
        assertEquals(1, city.getIntExtra("SCHOOL_CITY_SEARCH_TYPE", 0));
        ((GridView) activity.findViewById(R.id.gvCitySchoolInfoList)).performItemClick(null, 1, 1);
        assertEquals("深圳", shadowOf(activity).getNextStartedActivity().getStringExtra("SCHOOL_CITY_NAME"));
    }
}
