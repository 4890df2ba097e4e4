/*
 * Drives MySchoolListActivity against canned replies for the api-myfocus endpoint. It covers the
 * followed-school grid with its trailing add tile, deleting a school in edit mode, and the add
 * view shown when the list is empty. Each test calls open with its own JSON before the activity is
 * built, because the activity requests the list during setup. setUp stores user 340, and the
 * request's uid parameter must carry that id.
 */
package com.jalsaza.universitypie.activity;

import android.view.View;
import android.widget.GridView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MySchoolListActivityTest {

    private MySchoolListActivity activity;
    private GridView grid;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "340";
        AppPrefs.setUserInfo(user);
    }

    /**
     * The reply has to be registered before buildActivity, since setup() sends the list request
     * straight away. The grid field is filled here so that each test's idle conditions can poll
     * it.
     */
    private void open(String json) {
        ApiStub.reply("api-myfocus", json);
        activity = Robolectric.buildActivity(MySchoolListActivity.class).setup().get();
        grid = (GridView) activity.findViewById(R.id.gv_my_schools);
    }

    @Test
    public void showsFollowedSchoolsWithAnAddTile() {
        open("{\"errcode\":\"0\",\"res\":{\"school_list\":[{\"uni_id\":\"5\",\"uni_name\":\"北京大学\"},{\"uni_id\":\"6\",\"uni_name\":\"清华大学\"}]}}");
        assertEquals("340", ApiStub.awaitRequest("api-myfocus").params.get("uid"));
        ApiStub.idleUntil(() -> grid.getAdapter() != null);
        // Two schools give three cells: positions 0 and 1 are the schools and position 2 is the
        // add tile.
        assertEquals(3, grid.getAdapter().getCount());
        // Position 1 is the second school, so the detail intent carries uni_id 6. The add tile at
        // position 2 opens SearchSchool instead.
        grid.performItemClick(null, 1, 1);
        assertEquals("6", shadowOf(activity).getNextStartedActivity().getStringExtra("UNI_ID_FLAG"));
        grid.performItemClick(null, 2, 2);
        assertEquals(SearchSchool.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editModeDeletesASchool() {
        open("{\"errcode\":\"0\",\"res\":{\"school_list\":[{\"uni_id\":\"5\",\"uni_name\":\"北京大学\"},{\"uni_id\":\"6\",\"uni_name\":\"清华大学\"}]}}");
        ApiStub.idleUntil(() -> grid.getAdapter() != null);
        // The right title button switches the grid into edit mode. The count is read only after
        // the switch, because edit mode may change how many cells the adapter reports.
        activity.findViewById(R.id.right_button).performClick();
        int count = grid.getAdapter().getCount();
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.ivDeleteSchool).getVisibility());
        // Deleting the cell at position 0 (uni_id 5) removes one cell at once and sends an
        // api-nofocus request for that id.
        cell.findViewById(R.id.ivDeleteSchool).performClick();
        assertEquals(count - 1, grid.getAdapter().getCount());
        // Position count - 2 is the last cell left after the deletion. While edit mode is on,
        // tapping it must start no activity.
        grid.performItemClick(null, count - 2, count - 2);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("5", ApiStub.awaitRequest("api-nofocus").params.get("uni_id"));
        activity.onBackPressed();
    }

    @Test
    public void noSchoolsShowTheAddView() {
        open("{\"errcode\":\"0\",\"res\":{\"school_list\":[]}}");
        // An empty school_list makes the tvAdd view visible, and that view leads to SearchSchool
        // just as the add tile does.
        ApiStub.idleUntil(() -> activity.findViewById(R.id.tvAdd).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.tvAdd).performClick();
        assertEquals(SearchSchool.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
