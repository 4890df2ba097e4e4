/*
 * Drives the enrollment-line lookup screen under Robolectric with a stubbed API. setUp starts the
 * stub, stores a user whose province id is 44 and builds the screen. pickSchool runs the real
 * selection round trip: it taps the school field, builds the search screen from the captured
 * intent, returns one stubbed result and taps it, so a test begins with a chosen school. The tests
 * check the parameters of the line request and how its reply fills the row list or the empty view.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolEnrollActivityTest {

    private SchoolEnrollActivity activity;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.prov_id = "44";
        user.prov_name = "广东";
        // This province id is what the line request must later carry as prov_id.
        AppPrefs.setUserInfo(user);
        activity = Robolectric.buildActivity(SchoolEnrollActivity.class).setup().get();
    }

    private void pickSchool() {
        activity.findViewById(R.id.tvSchoolName).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The enrollment screen launches search with optType 1; the test pins that mode.
        assertEquals(1, pick.getIntExtra("optType", 0));
        SearchSchool search = Robolectric.buildActivity(SearchSchool.class, pick).setup().get();
        // The reply is registered before the search click, because the click is what sends the
        // request.
        ApiStub.reply("api-search", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"school_list\":[{\"uni_id\":\"88\",\"uni_name\":\"中山大学\"}]}}");
        ((EditText) search.findViewById(R.id.etKeyWord)).setText("中山");
        search.findViewById(R.id.tv_search).performClick();
        ListView results = (ListView) search.findViewById(R.id.lvSearchSchoolList);
        // The reply arrives asynchronously, so the helper waits for the adapter; one school_list
        // entry gives exactly one row.
        ApiStub.idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        shadowOf(results).performItemClick(0);
        // Tapping the result must close the search screen; the caller then expects the school name
        // on the enrollment screen.
        assertTrue(search.isFinishing());
    }

    @Test
    public void picksASchoolAndShowsItsLines() {
        pickSchool();
        assertEquals("中山大学", ((TextView) activity.findViewById(R.id.tvSchoolName)).getText().toString());

        ApiStub.reply("api-tool_school_line", "{\"errcode\":\"0\",\"res\":{\"list\":[{\"year\":\"2016\",\"avg\":\"620\",\"low\":\"600\",\"batch\":\"一批\"},{\"year\":\"2015\",\"avg\":\"610\"}]}}");
        // Tapping tvLi makes the request carry subtype 2; emptyLinesShowTheEmptyView shows that
        // the default is 1.
        activity.findViewById(R.id.tvLi).performClick();
        activity.findViewById(R.id.tvSearch).performClick();
        ApiStub.Request request = ApiStub.awaitRequest("api-tool_school_line");
        assertEquals("44", request.params.get("prov_id"));
        assertEquals("2", request.params.get("subtype"));
        assertEquals("88", request.params.get("uni_id"));
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.llList);
        // Two list entries give two rows, even though the second entry has no low or batch field.
        ApiStub.idleUntil(() -> rows.getChildCount() == 2);
        assertEquals("620", ((TextView) rows.getChildAt(0).findViewById(R.id.tvAvg)).getText().toString());
    }

    @Test
    public void searchWithoutASchoolIsRefused() {
        activity.findViewById(R.id.tvSearch).performClick();
        // With no school picked, a toast refuses the search and no request is recorded.
        assertEquals("请输入正确的学校！", ShadowToast.getTextOfLatestToast());
        assertTrue(ApiStub.requests("api-tool_school_line").isEmpty());
    }

    @Test
    public void emptyLinesShowTheEmptyView() {
        pickSchool();
        ApiStub.reply("api-tool_school_line", "{\"errcode\":\"0\",\"res\":{\"list\":[]}}");
        activity.findViewById(R.id.tvSearch).performClick();
        // tvLi is not tapped here, so subtype keeps its default of 1.
        assertEquals("1", ApiStub.awaitRequest("api-tool_school_line").params.get("subtype"));
        // An empty list must make rlEmpty visible rather than leave an empty row area.
        ApiStub.idleUntil(() -> activity.findViewById(R.id.rlEmpty).getVisibility() == View.VISIBLE);
    }
}
