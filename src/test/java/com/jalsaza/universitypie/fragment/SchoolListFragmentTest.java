/*
 * Checks the followed-schools grid that MyAttentionActivity shows on opening, without any tab
 * click. The grid puts the followed schools first, then an add cell that opens school search and
 * an edit cell that turns on delete mode. While in delete mode, clicking a school opens nothing.
 * The test follows one path: list, open a school, add, enter edit mode, delete.
 */
package com.jalsaza.universitypie.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.MyAttentionActivity;
import com.jalsaza.universitypie.activity.SchoolDetailActivity;
import com.jalsaza.universitypie.activity.SearchSchool;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolListFragmentTest {

    @Test
    public void listsFollowedSchoolsEditsAndDeletes() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "350";
        AppPrefs.setUserInfo(user);
        // Two schools are stubbed, so the grid ends with 2 school cells plus the add and edit
        // cells.
        ApiStub.reply("focus-myfocusUniversity", "{\"errcode\":\"0\",\"res\":{\"school_list\":"
                + "[{\"uni_id\":\"5\",\"uni_name\":\"北京大学\"},{\"uni_id\":\"6\",\"uni_name\":\"清华大学\"}]}}");
        MyAttentionActivity activity = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
        // The list request carries the logged-in user's id as uid.
        assertEquals("350", ApiStub.awaitRequest("focus-myfocusUniversity").params.get("uid"));
        GridView grid = (GridView) activity.findViewById(R.id.gv_my_schools);
        ApiStub.idleUntil(() -> grid.getAdapter() != null);
        // Four cells: schools at positions 0 and 1, the add cell at 2 and the edit cell at 3.
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the school's uni_id under UNI_ID_FLAG, here "5" for the first
        // school.
        assertEquals("5", detail.getStringExtra("UNI_ID_FLAG"));
        grid.performItemClick(null, 2, 2);
        assertEquals(SearchSchool.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clicking the edit cell at position 3 turns on delete mode, which shows the delete icon
        // on each school cell.
        grid.performItemClick(null, 3, 3);
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.ivDeleteSchool).getVisibility());
        cell.findViewById(R.id.ivDeleteSchool).performClick();
        // The cell is removed locally at once, without waiting for the server's reply: 4 cells
        // become 3.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        // In delete mode a school click starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // The unfollow request names the deleted second school, uni_id "6".
        assertEquals("6", ApiStub.awaitRequest("api-nofocus").params.get("uni_id"));
    }
}
