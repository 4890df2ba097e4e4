/*
 * Tests the forecast knowledge-point list for subject id 2, named 数学. setUp logs in user 100,
 * clears the stored schedule and the per-subject click map in AppPrefs, and stubs tiku-getKpList
 * with two points. rows() waits until both point rows exist under llItemContent. The tests cover
 * request params, row labels and navigation, the remembered last tap across new instances,
 * fetching the schedule only until it is stored, and showing the cached list when offline.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForecastActivityTest {

    /**
     * Two points: k1 with kp_ctype 1 and k2 with kp_ctype 0; the second row is labelled 填空题.
     */
    private static final String KPS = "{\"state\":\"1\",\"res\":["
            + "{\"kp_id\":\"k1\",\"kp_name\":\"函数\",\"kp_sub_num\":\"3\",\"kp_ctype\":\"1\"},"
            + "{\"kp_id\":\"k2\",\"kp_name\":\"数列\",\"kp_sub_num\":\"5\",\"kp_ctype\":\"0\"}]}";
    private static final String SCHEDULE = "{\"state\":\"1\",\"res\":{\"begin_period\":[\"12:00\"],\"stop_period\":[\"12:30\"]}}";

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
        // An empty stored schedule makes the screen fetch tiku-getRecommendSchedule; an empty
        // click map means no row has been tapped yet.
        AppPrefs.setRecommendScheduleData("");
        AppPrefs.setForecastClickMap(new HashMap<Integer, Integer>());
        ApiStub.reply("tiku-getKpList", KPS);
    }

    private ActivityController<ForecastActivity> open() {
        // sId becomes the subject param of the point request and the subject id passed on to the
        // next screens.
        Intent intent = new Intent().putExtra("sId", "2").putExtra("sName", "数学");
        return Robolectric.buildActivity(ForecastActivity.class, intent).setup();
    }

    private ViewGroup rows(ForecastActivity activity) {
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.llItemContent);
        ApiStub.idleUntil(() -> rows.getChildCount() == 2);
        return rows;
    }

    @Test
    public void listsPointsAndOpensThem() {
        ForecastActivity activity = open().get();
        ApiStub.Request request = ApiStub.awaitRequest("tiku-getKpList");
        assertEquals("2", request.params.get("subject"));
        assertEquals("100", request.params.get("uid"));
        ViewGroup rows = rows(activity);
        assertEquals("数列", ((TextView) rows.getChildAt(1).findViewById(R.id.kpName)).getText().toString());
        assertEquals("填空题", ((TextView) rows.getChildAt(1).findViewById(R.id.tvQuestionType)).getText().toString());

        // Tapping a whole row opens the point list for that point, for example k2 with subject id
        // 2.
        rows.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForecastTestPointListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("k2", next.getStringExtra("kp_id"));
        assertEquals("2", next.getStringExtra("subject_id"));

        rows.getChildAt(0).findViewById(R.id.authorityForecast).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForecastAuthorityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("k1", next.getStringExtra("kp_id"));

        // The fast-practice button opens the question screen with qType "qk" and the subject id.
        activity.findViewById(R.id.rlFastPractice).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForecastTestPointQuestionActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("qk", next.getStringExtra("qType"));
        assertEquals("2", next.getStringExtra("subjectId"));
    }

    @Test
    public void lastTappedRowIsRememberedPerSubject() {
        ActivityController<ForecastActivity> first = open();
        ViewGroup rows = rows(first.get());
        // With nothing remembered, the first row carries the click flag.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.ivClickFlag).getVisibility());
        rows.getChildAt(1).performClick();
        first.pause().stop().destroy();

        // A fresh instance reads the remembered tap from AppPrefs, so the flag moves from row 0 to
        // row 1.
        rows = rows(open().get());
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.ivClickFlag).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.ivClickFlag).getVisibility());
    }

    @Test
    public void scheduleIsFetchedUntilStored() {
        ApiStub.reply("tiku-getRecommendSchedule", SCHEDULE);
        open();
        ApiStub.idleUntil(() -> SCHEDULE.equals(AppPrefs.getRecommendScheduleData()));

        // Once the schedule is stored, a restarted stub with only the point list stubbed must see
        // no schedule request from a second open.
        ApiStub.start();
        ApiStub.reply("tiku-getKpList", KPS);
        open();
        ApiStub.awaitRequest("tiku-getKpList");
        // A condition that is true at once still runs pending looper work, so a late schedule
        // request would be recorded before the count.
        ApiStub.idleUntil(() -> true);
        assertEquals(0, ApiStub.requests("tiku-getRecommendSchedule").size());
    }

    private static void goOffline() {
        // A null active network makes the screen treat itself as offline.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineListComesFromTheCache() {
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "101";
        AppPrefs.setUserInfo(user);
        // The first open, online, loads and keeps the list for user 101; the second open, offline
        // and with a restarted stub, must show the same two rows without any request.
        rows(open().get());

        ApiStub.start();
        goOffline();
        ViewGroup rows = (ViewGroup) open().get().findViewById(R.id.llItemContent);
        assertEquals(2, rows.getChildCount());
        assertEquals(0, ApiStub.requests("tiku-getKpList").size());
    }
}
