/*
 * Robolectric tests for MajorQueryInfoActivity, the major detail screen opened with a major_id
 * extra. The tests show that detail is cached per major id. A first visit sends getnc_key "1". A
 * later visit sends "0" and keeps the stored intro and salary when the reply carries nulls. An
 * offline visit reads the cache and sends nothing, and an earlier error reply does not stop a
 * later fetch. Other tests cover following a major, the related-school tab and the guest login
 * prompt.
 */
package com.jalsaza.universitypie.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MajorQueryInfoActivityTest {

    /**
     * Builds a success reply for major-intro. The intro and salary arguments are spliced in
     * verbatim, so callers pass an already-quoted JSON string or the bare word null.
     */
    private static String intro(String intro, String salary) {
        return "{\"errcode\":\"0\",\"res\":{\"major_id\":\"m\",\"major_name\":\"软件工程\",\"degree\":\"工学学士\","
                + "\"study_time\":\"四年\",\"employ_rank\":\"5\",\"salary_avg\":\"8000\",\"is_focus\":\"0\","
                + "\"job_prospect\":\"软件开发\",\"intro\":" + intro + ",\"major_salary\":" + salary + "}}";
    }

    /**
     * One salary block: an average of 8000, a two-step salary_stair, one city_top row and one
     * salary_ratio row, with empty experience and degree ratios.
     */
    private static final String SALARY = "[{\"salary_avg\":\"8000\",\"salary_stair\":[{\"money\":\"5000\",\"years\":\"1\"},"
            + "{\"money\":\"9000\",\"years\":\"3\"}],\"city_top\":[{\"city\":\"北京\",\"job_num\":\"10\",\"ratio\":\"40%\"}],"
            + "\"salary_ratio\":[{\"salary\":\"8000\",\"ratio\":\"30%\"}],\"experience_ratio\":[],\"degree_ratio\":[]}]";

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        // A non-empty user_id lets the follow tests act as a logged-in user.
        // guestFollowGetsLoginPrompt replaces this user with a blank one.
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    /**
     * Runs the activity through setup(), which is when the detail request is sent, or when the
     * cache is read if the device is offline.
     */
    private MajorQueryInfoActivity open(String majorId) {
        Intent intent = new Intent().putExtra("major_id", majorId);
        return Robolectric.buildActivity(MajorQueryInfoActivity.class, intent).setup().get();
    }

    /**
     * Position 1 of the detail list is the tab strip. A freshly built row is enough here, because
     * clicking one of its tabs changes what the shared adapter returns.
     */
    private View tabRow(MajorQueryInfoActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.major_info_test_list);
        return list.getAdapter().getView(1, null, list);
    }

    @Test
    public void showsDetailAndFollowsMajor() {
        // Both replies are registered before open(), because the detail request is sent during
        // setup().
        ApiStub.reply("major-intro", intro("\"介绍\"", SALARY));
        ApiStub.reply("api-major_focus", "{\"state\":\"1\"}");
        MajorQueryInfoActivity activity = open("m-follow");

        ApiStub.Request request = ApiStub.awaitRequest("major-intro");
        assertEquals("m-follow", request.params.get("major_id"));
        // A first visit to a major sends getnc_key "1"; the cached-visit test below expects "0" on
        // the second visit.
        assertEquals("1", request.params.get("getnc_key"));
        TextView name = (TextView) activity.findViewById(R.id.major_query_detail_major_name);
        ApiStub.idleUntil(() -> "软件工程".equals(name.getText().toString()));

        TextView follow = (TextView) activity.findViewById(R.id.tvMajorAttention);
        // Before following, the button shows the unfollowed label.
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        assertEquals("m-follow", ApiStub.awaitRequest("api-major_focus").params.get("major_id"));
        // The label changes only after the state "1" reply is handled, so it is polled. The button
        // is also expected to become selected.
        ApiStub.idleUntil(() -> "已关注".equals(follow.getText().toString()));
        assertTrue(follow.isSelected());
    }

    @Test
    public void secondVisitAsksWithoutLongFieldsAndKeepsCachedOnes() {
        ApiStub.reply("major-intro", intro("\"缓存的介绍\"", SALARY));
        MajorQueryInfoActivity first = open("m-cache");
        TextView firstName = (TextView) first.findViewById(R.id.major_query_detail_major_name);
        ApiStub.idleUntil(() -> "软件工程".equals(firstName.getText().toString()));

        // Restarting the stub clears the first visit's recorded request, so the awaitRequest call
        // below sees only the second visit's request.
        ApiStub.start();
        // This reply has null intro and null salary, so anything shown in those sections must come
        // from the first visit's cache.
        ApiStub.reply("major-intro", intro("null", "null"));
        MajorQueryInfoActivity activity = open("m-cache");
        assertEquals("0", ApiStub.awaitRequest("major-intro").params.get("getnc_key"));
        TextView name = (TextView) activity.findViewById(R.id.major_query_detail_major_name);
        ApiStub.idleUntil(() -> "软件工程".equals(name.getText().toString()));
        // The intro view is visible even though this reply's intro was null, which shows the
        // cached text was used.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.major_detail_expandable_TextView).getVisibility());

        // tab3 switches the list so that position 2 holds the salary section.
        tabRow(activity).findViewById(R.id.tab3).performClick();
        ListView list = (ListView) activity.findViewById(R.id.major_info_test_list);
        View salary = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, salary.findViewById(R.id.ll_salary_content).getVisibility());
        assertEquals(View.GONE, salary.findViewById(R.id.rlSalaryEmpty).getVisibility());
        // The average shown is the cached salary_avg of 8000 with a ￥ prefix.
        assertEquals("￥8000", ((TextView) salary.findViewById(R.id.salary_chart_average)).getText().toString());
        // The rank area starts collapsed. After tapping the load-more control, the row is rebuilt
        // with getView to read its new state, and the rank area must hold one child.
        assertEquals(View.GONE, salary.findViewById(R.id.ll_rank_area).getVisibility());
        salary.findViewById(R.id.loadmore_salary_rank_area).performClick();
        salary = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, salary.findViewById(R.id.ll_rank_area).getVisibility());
        assertEquals(1, ((android.view.ViewGroup) salary.findViewById(R.id.ll_rank_area)).getChildCount());
    }

    @Test
    public void schoolTabLoadsSchoolsAndOpensTappedOne() {
        ApiStub.reply("major-intro", intro("\"介绍\"", SALARY));
        ApiStub.reply("api-major_related_school", "{\"errcode\":\"0\",\"res\":{\"school_list\":["
                + "{\"uni_id\":\"u1\",\"uni_name\":\"清华大学\",\"is_985\":\"1\",\"is_211\":\"1\",\"is_focus\":\"0\"}]}}");
        MajorQueryInfoActivity activity = open("m-school");
        TextView name = (TextView) activity.findViewById(R.id.major_query_detail_major_name);
        ApiStub.idleUntil(() -> "软件工程".equals(name.getText().toString()));

        // tab2 loads the related schools, and the first page is requested with break_count "0".
        tabRow(activity).findViewById(R.id.tab2).performClick();
        assertEquals("0", ApiStub.awaitRequest("api-major_related_school").params.get("break_count"));
        ListView list = (ListView) activity.findViewById(R.id.major_info_test_list);
        // A count of 3 is two leading rows (the tab strip sits at position 1) plus the one school,
        // so the school is at position 2.
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("清华大学", ((TextView) row.findViewById(R.id.major_query_detail_academy_name)).getText().toString());

        // Following a school uses api-focus keyed by uni_id, not api-major_focus.
        ApiStub.reply("api-focus", "{\"state\":\"1\"}");
        row.findViewById(R.id.tvSchoolAttentionInMajorInfo).performClick();
        assertEquals("u1", ApiStub.awaitRequest("api-focus").params.get("uni_id"));
        // The row is rebuilt on every poll, because the row captured above is not rebound when the
        // follow state changes.
        ApiStub.idleUntil(() -> "已关注".equals(((TextView) list.getAdapter().getView(2, null, list)
                .findViewById(R.id.tvSchoolAttentionInMajorInfo)).getText().toString()));

        // Tapping the school row starts SchoolDetailActivity with the school's uni_id under
        // UNI_ID_FLAG.
        list.performItemClick(row, 2, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u1", next.getStringExtra("UNI_ID_FLAG"));
    }

    @Test
    public void guestFollowGetsLoginPrompt() {
        // A blank user replaces setUp's user, so following must show a login prompt and never send
        // api-major_focus.
        AppPrefs.setUserInfo(new UserInfoModelNew());
        ApiStub.reply("major-intro", intro("\"介绍\"", SALARY));
        MajorQueryInfoActivity activity = open("m-guest");
        TextView name = (TextView) activity.findViewById(R.id.major_query_detail_major_name);
        ApiStub.idleUntil(() -> "软件工程".equals(name.getText().toString()));

        activity.findViewById(R.id.tvMajorAttention).performClick();
        // Confirming the latest dialog must start UserLoginActivity.
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ApiStub.requests("api-major_focus").size());
    }

    /**
     * Clears the active network info, so the activity sees no connection and takes its offline
     * path.
     */
    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineDetailComesFromTheCache() {
        ApiStub.reply("major-intro", intro("\"离线介绍\"", SALARY));
        MajorQueryInfoActivity online = open("m-offline");
        TextView onlineName = (TextView) online.findViewById(R.id.major_query_detail_major_name);
        ApiStub.idleUntil(() -> "软件工程".equals(onlineName.getText().toString()));

        // The stub is restarted with no reply registered, so any request made while offline would
        // show up in requests().
        ApiStub.start();
        goOffline();
        MajorQueryInfoActivity activity = open("m-offline");
        // Offline, the name is already set once setup() returns, so no polling is needed.
        assertEquals("软件工程", ((TextView) activity.findViewById(R.id.major_query_detail_major_name)).getText().toString());
        assertEquals(0, ApiStub.requests("major-intro").size());

        // A major that was never fetched has no cache entry: offline, its name stays blank and no
        // request is sent.
        MajorQueryInfoActivity uncached = open("m-never-seen");
        assertEquals("", ((TextView) uncached.findViewById(R.id.major_query_detail_major_name)).getText().toString());
        assertEquals(0, ApiStub.requests("major-intro").size());
    }

    @Test
    public void aCachedErrorReplyDoesNotStopTheNextVisit() {
        // The first visit gets an error reply, which must produce a toast.
        ApiStub.reply("major-intro", "{\"errcode\":\"1\",\"errmsg\":\"稍后再试\"}");
        open("m-error");
        ApiStub.awaitRequest("major-intro");
        ApiStub.idleUntil(() -> ShadowToast.getLatestToast() != null);

        ApiStub.start();
        ApiStub.reply("major-intro", intro("\"介绍\"", SALARY));
        // The same major id is visited again online. The request is sent and the detail is shown,
        // so the earlier error did not block this visit.
        MajorQueryInfoActivity activity = open("m-error");
        TextView name = (TextView) activity.findViewById(R.id.major_query_detail_major_name);
        ApiStub.idleUntil(() -> "软件工程".equals(name.getText().toString()));
    }
}
