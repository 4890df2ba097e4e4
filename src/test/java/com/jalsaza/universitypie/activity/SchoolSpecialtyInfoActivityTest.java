/*
 * Drives a school's majors screen against a stubbed API. The test queues a canned major-list reply
 * and launches the activity with a school id and name. It then checks that the id reached the
 * request and waits for the expandable list to fill and expand its first group. Finally it clicks
 * the first child row and checks which screen opens and which major id it carries.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolSpecialtyInfoActivityTest {

    @Test
    public void listsTheMajorsAndOpensOne() {
        ApiStub.start();
        // Two top-level groups with one child each: 理学 holds 数学 (id 71) and 工学 holds 土木 (id 81).
        // The group count asserted below is therefore 2.
        ApiStub.reply("api-school_major_list", "{\"errcode\":\"0\",\"res\":{\"title\":\"北京大学专业\",\"major_list\":[{\"major_name\":\"理学\","
                + "\"child_major_list\":[{\"major_id\":\"71\",\"major_name\":\"数学\",\"major_rank\":\"1\"}]},"
                + "{\"major_name\":\"工学\",\"child_major_list\":[{\"major_id\":\"81\",\"major_name\":\"土木\",\"major_rank\":\"0\"}]}]}}");
        SchoolSpecialtyInfoActivity activity = Robolectric.buildActivity(SchoolSpecialtyInfoActivity.class,
                new Intent().putExtra("UNI_ID_FLAG", "5").putExtra("UNI_NAME_FLAG", "北京大学")).setup().get();
        assertEquals("5", ApiStub.awaitRequest("api-school_major_list").params.get("uni_id"));
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.elvList);
        // The wait also requires group 0 to be expanded. Only then is flat position 1 the child
        // 数学, not the header of the second group, and the click lands on major 71.
        ApiStub.idleUntil(() -> list.getExpandableListAdapter() != null && list.isGroupExpanded(0));
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        list.layout(0, 0, 480, 800);
        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MajorQueryInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("71", next.getStringExtra("major_id"));
    }
}
