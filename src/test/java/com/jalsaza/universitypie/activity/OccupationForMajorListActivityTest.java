/*
 * Tests OccupationForMajorListActivity, which requests career-joblist with the occupation id from
 * its intent and lists the jobs. setUp opens the screen for occupation 7 and waits until the
 * one-row PAGE list is shown. Further pages are asked for by the break_count offset when
 * SwipeToLoadLayout starts loading more.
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
public class OccupationForMajorListActivityTest {

    /**
     * One job, j1; PAGE serves every career-joblist request until a test registers a new reply.
     */
    private static final String PAGE = "{\"errcode\":\"0\",\"res\":{\"list\":["
            + "{\"job_id\":\"j1\",\"job_name\":\"Java工程师\",\"salary_avg\":\"12000\"}]}}";

    private OccupationForMajorListActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        ApiStub.start();
        AppPrefs.setUserInfo(new UserInfoModelNew());
        ApiStub.reply("career-joblist", PAGE);
        Intent intent = new Intent().putExtra("occupation_id", "7").putExtra("occupation_name", "互联网");
        activity = Robolectric.buildActivity(OccupationForMajorListActivity.class, intent).setup().get();
        assertEquals("7", ApiStub.awaitRequest("career-joblist").params.get("id"));
        list = (ListView) activity.findViewById(R.id.lvMessageSeeme);
        // The list is filled asynchronously; this waits until the adapter holds exactly the single
        // row.
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void listsJobsAndOpensTappedOne() {
        // The row is built through the adapter. Clicking it opens OccupationForMajorInfoActivity
        // with the job's id and name.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Java工程师", ((TextView) row.findViewById(R.id.tvOccupationName)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OccupationForMajorInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("j1", next.getStringExtra("job_id"));
        assertEquals("Java工程师", next.getStringExtra("job_name"));
    }

    @Test
    public void loadMoreAppendsNextPageUntilAnEmptyOne() {
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) activity.findViewById(R.id.swipe_load_layout);
        // Loading more gets the same one-job reply, giving 2 rows. The second request carries
        // break_count "30": the page size, not the 1 row received.
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("30", ApiStub.requests("career-joblist").get(1).params.get("break_count"));

        // An empty page stops the loading and the layout stays visible. Another load more still
        // sends a request (3 in all), but the row count stays at 2.
        ApiStub.reply("career-joblist", "{\"errcode\":\"0\",\"res\":{\"list\":[]}}");
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> !swipe.isLoadingMore());
        assertEquals(View.VISIBLE, swipe.getVisibility());
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> !swipe.isLoadingMore());
        assertEquals(3, ApiStub.requests("career-joblist").size());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aRefusedLoadMoreAsksForTheSamePageAgain() {
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) activity.findViewById(R.id.swipe_load_layout);
        // An errcode "1" reply is refused. The retry again asks for break_count "30", so the
        // offset does not advance on a refusal.
        ApiStub.reply("career-joblist", "{\"errcode\":\"1\",\"errmsg\":\"稍后再试\"}");
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> !swipe.isLoadingMore());
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> ApiStub.requests("career-joblist").size() == 3);
        assertEquals("30", ApiStub.requests("career-joblist").get(2).params.get("break_count"));
    }
}
