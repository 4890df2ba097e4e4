/*
 * Covers the major score-line search. The user's stored province is the default area, and an area
 * picked in SelectAreaActivity replaces it. tvSearch sends the area, the subject and the typed
 * major name to api-tool_major_line. Each returned row is inflated into the llList LinearLayout
 * with clickable major and school names, and an empty name is refused both from the button and
 * from pull-to-refresh.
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
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolSpecialtyActivityTest {

    private ToolSpecialtyActivity activity;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.prov_id = "11";
        user.prov_name = "北京";
        AppPrefs.setUserInfo(user);
        activity = Robolectric.buildActivity(ToolSpecialtyActivity.class).setup().get();
    }

    @Test
    public void searchesPickedAreaAndTypeAndOpensRows() {
        // Clicking the area label starts SelectAreaActivity. The test builds that screen from the
        // started intent, and picking a row there updates this screen's label.
        activity.findViewById(R.id.tvSelectArea).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        SelectAreaActivity select = Robolectric.buildActivity(SelectAreaActivity.class, pick).setup().get();
        ListView areas = (ListView) select.findViewById(R.id.lvList);
        // Each area_info entry is an id and a name joined by a comma. The name part is what the
        // label shows and the id part is sent as prov_id, as the later checks on entries[1]
        // confirm.
        String[] entries = select.getResources().getStringArray(R.array.area_info);
        areas.performItemClick(null, 1, 1);
        assertEquals(entries[1].split(",")[1], ((TextView) activity.findViewById(R.id.tvSelectArea)).getText().toString());

        ApiStub.reply("api-tool_major_line", "{\"errcode\":\"0\",\"res\":{\"total\":\"1\",\"list\":[{\"uni_id\":\"u1\","
                + "\"uni_name\":\"北京大学\",\"major_id\":\"m1\",\"major_name\":\"法学\",\"avg\":\"650\",\"year\":\"2016\",\"batch\":\"一批\"}]}}");
        ((EditText) activity.findViewById(R.id.etSpecialtyName)).setText("法学");
        activity.findViewById(R.id.tvLi).performClick();
        activity.findViewById(R.id.tvSearch).performClick();

        ApiStub.Request request = ApiStub.awaitRequest("api-tool_major_line");
        assertEquals(entries[1].split(",")[0], request.params.get("prov_id"));
        assertEquals("2", request.params.get("subtype"));
        assertEquals("法学", request.params.get("major_name"));
        // A fresh search sends break_count 0.
        assertEquals("0", request.params.get("break_count"));
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.llList);
        // Rows are added to llList as plain child views rather than through an adapter, so the
        // wait is on its child count.
        ApiStub.idleUntil(() -> rows.getChildCount() == 1);

        View row = rows.getChildAt(0);
        assertEquals("650", ((TextView) row.findViewById(R.id.tvAvg)).getText().toString());
        // The major name opens a screen with the row's major_id, and the school name opens
        // SchoolInfoActivity with uni_id under UNI_ID_FLAG.
        row.findViewById(R.id.tvMajor_name).performClick();
        assertEquals("m1", shadowOf(activity).getNextStartedActivity().getStringExtra("major_id"));
        row.findViewById(R.id.tvUni_name).performClick();
        Intent school = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolInfoActivity.class.getName(), school.getComponent().getClassName());
        assertEquals("u1", school.getStringExtra("UNI_ID_FLAG"));
    }

    @Test
    public void emptyNameIsRefusedAndNoResultShowsEmptyView() {
        activity.findViewById(R.id.tvSearch).performClick();
        // An empty name stops at a toast and sends nothing.
        assertEquals("请输入专业名称", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ApiStub.requests("api-tool_major_line").size());

        ApiStub.reply("api-tool_major_line", "{\"errcode\":\"0\",\"res\":{\"total\":\"0\",\"list\":[]}}");
        ((EditText) activity.findViewById(R.id.etSpecialtyName)).setText("无此专业");
        activity.findViewById(R.id.tvSearch).performClick();
        // Without a tvLi press the subject goes out as subtype 1. A total of 0 with an empty list
        // shows rlEmpty.
        assertEquals("1", ApiStub.awaitRequest("api-tool_major_line").params.get("subtype"));
        ApiStub.idleUntil(() -> activity.findViewById(R.id.rlEmpty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void refreshWithAnEmptyNameStopsTheSpinner() {
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) activity.findViewById(R.id.swipe_load_layout);
        // Setting the layout to refreshing runs the refresh path at once. With no name it shows
        // the same toast and turns refreshing back off.
        swipe.setRefreshing(true);
        assertEquals("请输入专业名称", ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
    }
}
