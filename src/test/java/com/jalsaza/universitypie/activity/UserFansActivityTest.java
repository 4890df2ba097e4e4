/*
 * Robolectric test for the fans list. After logging in through CommunityHomePagerTest.login(), it
 * answers focus-myfans with two fans, checks the uid sent, and checks which page each row opens by
 * role.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.page.CommunityHomePagerTest;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserFansActivityTest {

    @Test
    public void fansAreListedAndOpenTheirCenters() {
        ApiStub.start();
        String uid = CommunityHomePagerTest.login().user_id;
        ApiStub.reply("focus-myfans", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":["
                + "{\"user_id\":\"2001\",\"nickname\":\"晨读的小林\",\"role\":\"1\"},{\"user_id\":\"3001\",\"nickname\":\"王老师\",\"role\":\"2\"}]}");
        UserFansActivity activity = Robolectric.buildActivity(UserFansActivity.class).setup().get();
        assertEquals(uid, ApiStub.awaitRequest("focus-myfans").params.get("uid"));
        ListView list = (ListView) activity.findViewById(R.id.lvMessageSeeme);
        // The list fills only after the stubbed reply is handled, so the wait comes before any row
        // access.
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);
        // Rows are built with getView(position, null, list) rather than taken from laid-out
        // children, so no populateItems call is needed.
        assertEquals("晨读的小林", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvFansName)).getText().toString());
        // A fan with role "1" opens CommunityUserCenterActivity with their user_id, while role "2"
        // below opens TeacherCenterActivity2.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityUserCenterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2001", intent.getStringExtra("user_id"));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(TeacherCenterActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
