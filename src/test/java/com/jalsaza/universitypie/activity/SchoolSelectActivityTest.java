/*
 * Checks the school ranking list. open stores a user and province, builds the screen and keeps its
 * list view. The first request sends the province as bcid (falling back to 11), offset 0 and page
 * size 30. The tests cover row display and navigation, the area filter popup, following from a row
 * button, and showing the cached first page when offline without sending a new request.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolSelectActivityTest {

    private static final String SCHOOLS = "{\"errcode\":\"0\",\"res\":["
            + "{\"id\":\"101\",\"uni_name\":\"甲大学\",\"is_focus\":\"0\",\"rank_num\":\"3\",\"is_985\":\"1\"},"
            + "{\"id\":\"102\",\"uni_name\":\"乙大学\",\"is_focus\":\"1\",\"rank_num\":\"-\"}]}";

    private SchoolSelectActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        ApiStub.start();
        ApiStub.reply("university-search", SCHOOLS);
    }

    private void open(String uid, String prov) {
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = uid;
        user.prov_id = prov;
        AppPrefs.setUserInfo(user);
        activity = Robolectric.buildActivity(SchoolSelectActivity.class).setup().get();
        // The list is kept in a field so the tests can wait on its adapter.
        list = (ListView) activity.findViewById(R.id.src_data);
    }

    @Test
    public void listsSchoolsAndOpensOne() {
        open("", "0");
        ApiStub.Request request = ApiStub.awaitRequest("university-search");
        // Province "0" is sent as bcid 11.
        assertEquals("11", request.params.get("bcid"));
        assertEquals("0", request.params.get("break_count"));
        assertEquals("30", request.params.get("pagesize"));
        ApiStub.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The row view is built straight from the adapter; rank_num 3 is shown as "NO.3".
        assertEquals("NO.3", ((TextView) row.findViewById(R.id.tvSchoolPosition)).getText().toString());
        // Row 1 passes its "id" field, 102, as the school id.
        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("UNI_ID_FLAG"));
        // The title's right button opens the search screen.
        activity.findViewById(R.id.right_button).performClick();
        assertEquals(SearchSchool.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void areaFilterReloadsWithTheArea() {
        open("", "44");
        // A set province goes straight into bcid.
        assertEquals("44", ApiStub.awaitRequest("university-search").params.get("bcid"));
        activity.findViewById(R.id.llOptMenuArea).performClick();
        // The area filter opens as a popup, found as the application's latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView areas = (ListView) popup.getContentView().findViewById(R.id.lvArea);
        String[] entry = activity.getResources().getStringArray(R.array.area_info)[0].split(",");
        // Item 1 of the popup matches entry 0 of area_info, so the popup list has one row before
        // the array entries.
        shadowOf(areas).performItemClick(1);
        ApiStub.idleUntil(() -> ApiStub.requests("university-search").size() == 2);
        assertEquals(entry[0], ApiStub.awaitRequest("university-search").params.get("cid"));
        // The chosen area's id is sent as cid, and its name becomes the filter label.
        assertEquals(entry[1], ((TextView) activity.findViewById(R.id.tvOptMenuArea)).getText().toString());
    }

    @Test
    public void rowFollowButtonFollows() {
        open("320", "11");
        // The reply is registered after open; only the tap sends the follow request.
        ApiStub.reply("api-focus", "{\"errcode\":\"0\",\"state\":\"1\"}");
        ApiStub.idleUntil(() -> list.getAdapter() != null);
        // The row's follow button is taken from an adapter-built view, so it handles its own
        // click.
        TextView follow = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvAttention);
        follow.performClick();
        assertEquals("101", ApiStub.awaitRequest("api-focus").params.get("uni_id"));
        // The button becomes selected only after the reply, and then its label changes.
        ApiStub.idleUntil(follow::isSelected);
        assertEquals("已关注", follow.getText().toString());
    }

    @Test
    public void offlineShowsTheCachedFirstPage() {
        open("321", "12");
        ApiStub.idleUntil(() -> list.getAdapter() != null);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The second screen is built while offline and must show the two cached rows at once.
        SchoolSelectActivity offline = Robolectric.buildActivity(SchoolSelectActivity.class).setup().get();
        ListView cached = (ListView) offline.findViewById(R.id.src_data);
        assertEquals(2, cached.getAdapter().getCount());
        // Only the first screen's request is recorded, so the offline screen must not send one.
        assertEquals(1, ApiStub.requests("university-search").size());
    }
}
