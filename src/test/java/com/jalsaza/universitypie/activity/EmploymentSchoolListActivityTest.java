/*
 * Tests the school list screen that pages through serve-jiuyexuanxuexiao results. The first
 * request is sent with break_count 0 and no city_code. Tapping a row opens SchoolDetailActivity
 * with that row's uni_id. Picking a city from the popup fetches the list again with that city's
 * code and puts the city's name on the right button. popupList and findList find the city popup by
 * searching every shown window root, depth first, for a large list, since the popup is not inside
 * the activity's own view tree. A second test checks that a reopened screen shows the cached first
 * page at once.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmploymentSchoolListActivityTest {

    /**
     * Two schools, the second without yuexin5year; row 1 is uni_id 6, which the click check
     * expects.
     */
    private static final String PAGE = "{\"errcode\":\"0\",\"res\":["
            + "{\"uni_id\":\"5\",\"uni_name\":\"北京大学\",\"jiuyedengji\":\"A+\",\"yuexin5year\":\"1200000\"},"
            + "{\"uni_id\":\"6\",\"uni_name\":\"清华大学\",\"jiuyedengji\":\"A+\"}]}";

    @Before
    public void setUp() {
        ApiStub.start();
        ApiStub.reply("serve-jiuyexuanxuexiao", PAGE);
    }

    private static ListView popupList() {
        // The window roots include the activity's own window and any popups; roots that are not
        // shown are skipped.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown()) {
                ListView list = findList(root);
                if (list != null) {
                    return list;
                }
            }
        }
        // Throwing here makes a popup that never appeared fail the test with a clear message
        // instead of a null pointer later.
        throw new AssertionError("no popup list");
    }

    private static ListView findList(View view) {
        // The more-than-30 threshold tells the city list apart from the two-row school list, which
        // is also a ListView with an adapter.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null
                && ((ListView) view).getAdapter().getCount() > 30) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsSchoolsAndFiltersByCity() {
        EmploymentSchoolListActivity activity = Robolectric.buildActivity(EmploymentSchoolListActivity.class).setup().get();
        ApiStub.Request first = ApiStub.awaitRequest("serve-jiuyexuanxuexiao");
        assertEquals("0", first.params.get("break_count"));
        assertNull(first.params.get("city_code"));
        ListView list = (ListView) activity.findViewById(R.id.swipe_target);
        ApiStub.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("6", next.getStringExtra("UNI_ID_FLAG"));

        activity.findViewById(R.id.right_button).performClick();
        ListView cities = popupList();
        // Each area_info entry holds a code and a name split by a comma; clicking popup position 1
        // is expected to pick entry 0, so the popup has one row before the array's entries.
        String[] entry = activity.getResources().getStringArray(R.array.area_info)[0].split(",");
        shadowOf(cities).performItemClick(1);
        // Waiting for a second request makes sure the request read next is the city-filtered one,
        // not the first load.
        ApiStub.idleUntil(() -> ApiStub.requests("serve-jiuyexuanxuexiao").size() == 2);
        assertEquals(entry[0], ApiStub.awaitRequest("serve-jiuyexuanxuexiao").params.get("city_code"));
        assertEquals(entry[1], ((TextView) activity.findViewById(R.id.right_button)).getText().toString());
    }

    @Test
    public void firstPageIsShownFromTheCacheAtOnce() {
        EmploymentSchoolListActivity first = Robolectric.buildActivity(EmploymentSchoolListActivity.class).setup().get();
        ListView list = (ListView) first.findViewById(R.id.swipe_target);
        ApiStub.idleUntil(() -> list.getAdapter() != null);
        // The stub now returns an empty page, so the two rows on the new screen can only come from
        // the cached first page.
        ApiStub.reply("serve-jiuyexuanxuexiao", "{\"errcode\":\"0\",\"res\":[]}");
        EmploymentSchoolListActivity again = Robolectric.buildActivity(EmploymentSchoolListActivity.class).setup().get();
        assertEquals(2, ((ListView) again.findViewById(R.id.swipe_target)).getAdapter().getCount());
    }
}
