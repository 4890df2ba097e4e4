/*
 * Robolectric tests for MajorQueryActivity, which loads recommended majors when it is created and
 * reloads them when the tab or the chosen subject changes. Each test registers canned JSON for an
 * endpoint with ApiStub before building the activity, because the first request goes out during
 * setup(). It then waits for the recorded request and pumps the main looper with idleUntil until
 * the views reflect the reply. The tests cover the first row and its click-through to the detail
 * screen, the tvZhuan tab's major_type switch, the subject picker's major_list query, and the
 * error toast.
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MajorQueryActivityTest {

    /**
     * A success reply holding one major. The click test expects m1 as the major_id extra of the
     * started intent, and the first row must show this name.
     */
    private static final String MAJORS = "{\"errcode\":\"0\",\"res\":{\"major_list\":["
            + "{\"major_id\":\"m1\",\"major_name\":\"软件工程\",\"employ_rank\":\"3\",\"salary_avg\":\"8000\"}]}}";

    @Before
    public void setUp() {
        // The stub is restarted before every test, so each test starts with no replies and no
        // recorded requests. The stored user has no fields set.
        ApiStub.start();
        AppPrefs.setUserInfo(new UserInfoModelNew());
    }

    @Test
    public void showsRecommendedMajorsAndOpensTappedOne() {
        // The reply must be registered before setup(), since the activity asks for recommendations
        // while it is being created.
        ApiStub.reply("api-major_recommend", MAJORS);
        MajorQueryActivity activity = Robolectric.buildActivity(MajorQueryActivity.class).setup().get();

        // The initial load sends major_type "0"; the tab test below expects "1" after tvZhuan is
        // clicked.
        assertEquals("0", ApiStub.awaitRequest("api-major_recommend").params.get("major_type"));
        ListView list = (ListView) activity.findViewById(R.id.lvMajorList);
        // The reply is applied asynchronously, so the adapter is polled until it holds the single
        // major.
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("软件工程", ((TextView) row.findViewById(R.id.major_list_title)).getText().toString());

        // performItemClick needs a real child view; populateItems lays out the rows so that
        // getChildAt(0) is not null.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MajorQueryInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m1", next.getStringExtra("major_id"));
    }

    @Test
    public void zhuanTabAndSubjectPickLoadTheirLists() {
        ApiStub.reply("api-major_recommend", MAJORS);
        ApiStub.reply("api-major_list", "{\"errcode\":\"0\",\"res\":{\"major_list\":[]}}");
        MajorQueryActivity activity = Robolectric.buildActivity(MajorQueryActivity.class).setup().get();
        ApiStub.awaitRequest("api-major_recommend");

        activity.findViewById(R.id.tvZhuan).performClick();
        // Switching the tab sends a second recommend request. Index 0 is the request made on
        // creation, so index 1 is the one for the new tab.
        ApiStub.idleUntil(() -> ApiStub.requests("api-major_recommend").size() == 2);
        assertEquals("1", ApiStub.requests("api-major_recommend").get(1).params.get("major_type"));

        // Opening the picker must show subjectSelectArea. Choosing its first category and then its
        // first subject sends api-major_list with the parent_id asserted below.
        activity.findViewById(R.id.ll_selectSubject).performClick();
        View index = activity.findViewById(R.id.subjectSelectArea);
        assertEquals(View.VISIBLE, index.getVisibility());
        ListView categories = (ListView) index.findViewById(R.id.lvCategory);
        shadowOf(categories).populateItems();
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        ListView subjects = (ListView) index.findViewById(R.id.lvSubject);
        shadowOf(subjects).populateItems();
        subjects.performItemClick(subjects.getChildAt(0), 0, 0);

        assertEquals("560101", ApiStub.awaitRequest("api-major_list").params.get("parent_id"));
        // The reply's major_list is empty, so the screen must end up showing its empty-state view.
        ApiStub.idleUntil(() -> activity.findViewById(R.id.major_query_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void errorCodeShowsServerMessage() {
        // An errcode other than "0" makes the activity toast the errmsg text instead of filling
        // the list.
        ApiStub.reply("api-major_recommend", "{\"errcode\":\"1\",\"errmsg\":\"服务繁忙\"}");
        Robolectric.buildActivity(MajorQueryActivity.class).setup();
        ApiStub.idleUntil(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
    }
}
