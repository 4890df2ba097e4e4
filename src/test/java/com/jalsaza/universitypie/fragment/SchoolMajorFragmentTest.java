/*
 * Checks that the majors tab of a school's detail screen loads that school's majors into an
 * expandable list and opens a major's info page. One group with two children is stubbed, and the
 * second child is then clicked.
 */
package com.jalsaza.universitypie.fragment;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.MajorQueryInfoActivity;
import com.jalsaza.universitypie.activity.SchoolDetailActivity;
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
public class SchoolMajorFragmentTest {

    @Test
    public void listsTheMajorsAndOpensOne() {
        ApiStub.start();
        // An empty user is stored so the screen opens as a guest.
        AppPrefs.setUserInfo(new UserInfoModelNew());
        ApiStub.reply("api-school_major_list", "{\"errcode\":\"0\",\"res\":{\"major_list\":[{\"major_name\":\"理学\","
                + "\"child_major_list\":[{\"major_id\":\"71\",\"major_name\":\"数学\",\"major_rank\":\"0\"},{\"major_id\":\"72\",\"major_name\":\"物理\",\"major_rank\":\"3\"}]}]}}");
        SchoolDetailActivity activity = Robolectric.buildActivity(SchoolDetailActivity.class,
                new Intent().putExtra("UNI_ID_FLAG", "5")).setup().get();
        // The majors request carries the UNI_ID_FLAG value from the starting intent as uni_id.
        assertEquals("5", ApiStub.awaitRequest("api-school_major_list").params.get("uni_id"));
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.elvList);
        ApiStub.idleUntil(() -> list.getExpandableListAdapter() != null);
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // The list must be laid out before performItemClick can map flat positions to groups and
        // children.
        list.layout(0, 0, 480, 800);
        // With group 0 expanded, flat position 0 is the group header, 1 is "71" and 2 is "72". The
        // id passed is that child's id from the adapter.
        list.performItemClick(null, 2, list.getExpandableListAdapter().getChildId(0, 1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MajorQueryInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("72", next.getStringExtra("major_id"));
    }
}
