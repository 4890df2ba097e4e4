/*
 * Robolectric tests for IndexSchoolRankActivity, which shows school rankings as ViewPager pages
 * under a heading with left and right arrows. setUp registers an api-ranklist reply with three
 * rankings; ids 1, 2 and 3 hold one, two and one school. open() builds the activity with the
 * wanted ranking id in the RANKID_Falg extra, checks that the list was requested from break_count
 * 0, and idles until the heading is filled. pageOf() locates a page by its first school rather
 * than by child index. The tests cover the initial ranking, arrow wrap-around, paging per ranking,
 * the first-open overlay and a failed load.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.SchoolInfo;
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
public class IndexSchoolRankActivityTest {

    private IndexSchoolRankActivity activity;

    @Before
    public void setUp() {
        ApiStub.start();
        ApiStub.reply("api-ranklist", "{\"errcode\":\"0\",\"res\":{\"rank_list\":["
                + "{\"rank_id\":\"1\",\"rank_name\":\"综合排行\",\"school_list\":[{\"uni_id\":\"11\",\"uni_name\":\"甲一\"}]},"
                + "{\"rank_id\":\"2\",\"rank_name\":\"理工排行\",\"school_list\":[{\"uni_id\":\"21\",\"uni_name\":\"乙一\"},{\"uni_id\":\"22\",\"uni_name\":\"乙二\"}]},"
                + "{\"rank_id\":\"3\",\"rank_name\":\"师范排行\",\"school_list\":[{\"uni_id\":\"31\",\"uni_name\":\"丙一\"}]}]}}");
    }

    private void open(String rankId) {
        activity = Robolectric.buildActivity(IndexSchoolRankActivity.class,
                new Intent().putExtra("RANKID_Falg", rankId)).setup().get();
        // Every build sends its own ranklist request starting from break_count 0.
        assertEquals("0", ApiStub.awaitRequest("api-ranklist").params.get("break_count"));
        // The heading stays empty until the ranklist reply is applied, so a non-empty heading
        // marks the data as loaded; the failure test at the end relies on it staying empty.
        ApiStub.idleUntil(() -> tabName().length() > 0);
    }

    private String tabName() {
        return ((TextView) activity.findViewById(R.id.tvTabName)).getText().toString();
    }

    /**
     * Scans the pager's current children for a ListView whose adapter's first item is a SchoolInfo
     * named firstSchool. Pages whose adapter is null or empty are skipped, and finding no match
     * fails the test.
     */
    private View pageOf(String firstSchool) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpSchoolList);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.swipe_target);
            if (list.getAdapter() != null && list.getAdapter().getCount() > 0
                    && firstSchool.equals(((SchoolInfo) list.getAdapter().getItem(0)).uni_name)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page for " + firstSchool);
    }

    @Test
    public void opensOnTheAskedRankingAndItsSchools() {
        open("2");
        assertEquals("理工排行", tabName());
        ListView list = (ListView) pageOf("乙一").findViewById(R.id.swipe_target);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 of ranking 2 is school 22, whose uni_id must reach SchoolDetailActivity as
        // UNI_ID_FLAG.
        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("22", next.getStringExtra("UNI_ID_FLAG"));
    }

    @Test
    public void arrowsWalkThroughTheRankings() {
        // With no ranking id the first ranking is shown. The arrows wrap around, so pressing left
        // on the first ranking lands on the third.
        open(null);
        assertEquals("综合排行", tabName());
        activity.findViewById(R.id.ivRight).performClick();
        assertEquals("理工排行", tabName());
        activity.findViewById(R.id.ivLeft).performClick();
        assertEquals("综合排行", tabName());
        activity.findViewById(R.id.ivLeft).performClick();
        assertEquals("师范排行", tabName());
    }

    @Test
    public void refreshAndLoadMoreAskByRank() {
        open("3");
        View page = pageOf("丙一");
        ListView list = (ListView) page.findViewById(R.id.swipe_target);
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) page.findViewById(R.id.swipe_load_layout);
        // Both refresh and load-more are answered with these same two schools. Refresh replaces
        // the page's list with the two schools, and load-more appends them again, giving 4 rows.
        ApiStub.reply("api-rank_school_list", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"total\":\"3\",\"school_list\":"
                + "[{\"uni_id\":\"31\",\"uni_name\":\"丙一\"},{\"uni_id\":\"32\",\"uni_name\":\"丙二\"}]}}");
        swipe.setRefreshing(true);
        ApiStub.Request refresh = ApiStub.awaitRequest("api-rank_school_list");
        assertEquals("3", refresh.params.get("rank_id"));
        assertEquals("0", refresh.params.get("break_count"));
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 4);
        // Load-more asks from break_count 2, the number of rows already shown.
        assertEquals("2", ApiStub.awaitRequest("api-rank_school_list").params.get("break_count"));
    }

    @Test
    public void overlayShowsOnTheFirstOpenOnly() {
        // With the first-open flag set, the overlay shows and a tap hides it. The second open()
        // shows it stays hidden, so the flag must be cleared during the first showing.
        AppPrefs.setFirstOpenRanklist(true);
        open("1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibBg).getVisibility());
        activity.findViewById(R.id.ibBg).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ibBg).getVisibility());
        open("1");
        assertEquals(View.GONE, activity.findViewById(R.id.ibBg).getVisibility());
    }

    @Test
    public void leftArrowAfterTheRankingsFailedDoesNothing() {
        // ApiStub is started again, so the ranklist reply registered in setUp no longer applies
        // and the rankings fail to load. The left arrow must then leave the heading empty instead
        // of moving to a ranking.
        ApiStub.start();
        activity = Robolectric.buildActivity(IndexSchoolRankActivity.class, new Intent()).setup().get();
        ApiStub.awaitRequest("api-ranklist");
        activity.findViewById(R.id.ivLeft).performClick();
        assertEquals("", tabName());
    }
}
