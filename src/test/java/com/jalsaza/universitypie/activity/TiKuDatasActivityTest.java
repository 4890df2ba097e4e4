/*
 * Tests for the practice record list, which requests tiku-mytest for the chosen subject and shows
 * each record in a RecyclerView. Rows format the time used and the accuracy from raw fields, and
 * tapping a row opens the question screen for that record. AppPrefs remembers the last tapped row
 * across screens. setUp signs in a user and resets that memory, and the other tests cover subject
 * tabs for arts students, the empty view and paging.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
public class TiKuDatasActivityTest {

    /**
     * One record, where true_rate is a fraction and done_time a count of seconds.
     */
    private static final String RECORDS = "{\"state\":\"1\",\"res\":["
            + "{\"type\":\"1\",\"name\":\"数学练习\",\"true_rate\":\"0.856\",\"create_time\":\"2017-03-01 10:20:30\","
            + "\"done_time\":\"125\",\"record_id\":\"r1\"}]}";

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
        // Storing -1 under this key leaves no row marked as last tapped when each test starts,
        // which remembersTheLastTappedRecord depends on.
        AppPrefs.setInt("TiKuDatas0", -1);
    }

    @Test
    public void showsRecordsAndOpensTappedOne() {
        ApiStub.reply("tiku-mytest", RECORDS);
        TiKuDatasActivity activity = Robolectric.buildActivity(TiKuDatasActivity.class).setup().get();

        // With no tab chosen the first request uses subject 0.
        assertEquals("0", ApiStub.awaitRequest("tiku-mytest").params.get("subject"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_datas);
        ApiStub.idleUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // done_time 125 seconds is 2 minutes 5 seconds and shows as 2:05. true_rate 0.856 shows as
        // 85.6%.
        assertEquals("用时2:05", ((TextView) row.findViewById(R.id.tv_time_used)).getText().toString());
        assertEquals("正确率85.6%", ((TextView) row.findViewById(R.id.tv_zhengquelv)).getText().toString());

        row.findViewById(R.id.rl_tiku_data).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForecastTestPointQuestionActivity2.class.getName(), next.getComponent().getClassName());
        // The record_id travels in the date extra, alongside pareType "2" and pareShowType 1.
        assertEquals("r1", next.getStringExtra("date"));
        assertEquals("2", next.getStringExtra("pareType"));
        assertEquals(1, next.getIntExtra("pareShowType", 0));
    }

    @Test
    public void remembersTheLastTappedRecord() {
        ApiStub.reply("tiku-mytest", RECORDS);
        TiKuDatasActivity first = Robolectric.buildActivity(TiKuDatasActivity.class).setup().get();
        RecyclerView list = (RecyclerView) first.findViewById(R.id.rv_datas);
        ApiStub.idleUntil(() -> list.getChildCount() == 1);
        // The marker is hidden before any tap. A fresh screen built after the tap shows it on that
        // row, so the choice outlives the activity.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.view_tag).getVisibility());
        list.getChildAt(0).findViewById(R.id.rl_tiku_data).performClick();

        TiKuDatasActivity again = Robolectric.buildActivity(TiKuDatasActivity.class).setup().get();
        RecyclerView reopened = (RecyclerView) again.findViewById(R.id.rv_datas);
        ApiStub.idleUntil(() -> reopened.getChildCount() == 1);
        assertEquals(View.VISIBLE, reopened.getChildAt(0).findViewById(R.id.view_tag).getVisibility());
    }

    @Test
    public void artsStudentsGetTheArtsSubjectCodes() {
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        // subtype "1" switches the tabs to arts subjects: tab 04 reads 历史 and tab 01 sends subject
        // 2.
        user.subtype = "1";
        AppPrefs.setUserInfo(user);
        ApiStub.reply("tiku-mytest", RECORDS);
        TiKuDatasActivity activity = Robolectric.buildActivity(TiKuDatasActivity.class).setup().get();
        ApiStub.awaitRequest("tiku-mytest");

        assertEquals("历史", ((TextView) activity.findViewById(R.id.tv_subject_04)).getText().toString());
        activity.findViewById(R.id.tv_subject_01).performClick();
        // Tapping a tab reloads the list, so the second recorded request carries the new subject.
        ApiStub.idleUntil(() -> ApiStub.requests("tiku-mytest").size() == 2);
        assertEquals("2", ApiStub.requests("tiku-mytest").get(1).params.get("subject"));
    }

    @Test
    public void emptyRecordsShowTheEmptyView() {
        ApiStub.reply("tiku-mytest", "{\"state\":\"1\",\"res\":[]}");
        TiKuDatasActivity activity = Robolectric.buildActivity(TiKuDatasActivity.class).setup().get();
        ApiStub.awaitRequest("tiku-mytest");

        // An empty res array hides the list and shows the no-data view.
        View empty = activity.findViewById(R.id.tv_no_data);
        ApiStub.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.rv_datas).getVisibility());
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() {
        ApiStub.reply("tiku-mytest", RECORDS);
        TiKuDatasActivity activity = Robolectric.buildActivity(TiKuDatasActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_datas);
        ApiStub.idleUntil(() -> list.getChildCount() == 1);
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) activity.findViewById(R.id.swipe_load_layout);

        // Restarting the stub clears both the reply and the recorded requests. The first load-more
        // therefore fails and is request number 1.
        ApiStub.start();
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> ApiStub.requests("tiku-mytest").size() == 1 && !swipe.isLoadingMore());
        // Once a reply is registered the retry becomes request 2 and still asks for offset 30, so
        // a failed page is fetched again rather than skipped.
        ApiStub.reply("tiku-mytest", RECORDS);
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> ApiStub.requests("tiku-mytest").size() == 2 && !swipe.isLoadingMore());
        assertEquals("30", ApiStub.requests("tiku-mytest").get(1).params.get("break_count"));
    }
}
