/*
 * Checks the ranking list screen against a stubbed post-rankgood reply. In that reply each row
 * holds a count and a user array, and the first user of the array is shown and opened on tap. A
 * user with role 1 opens CommunityUserCenterActivity with that user's id, role 2 opens
 * TeacherCenterActivity2, and a row with an empty user array opens nothing. Each test registers
 * its reply before building the activity, because the request is sent during setup.
 */
package com.jalsaza.universitypie.page;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.CommunityUserCenterActivity;
import com.jalsaza.universitypie.activity.TeacherCenterActivity2;
import com.jalsaza.universitypie.activity.UserRankingListActivity;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserRankingFragmentTest {

    /**
     * Id of the user logged in by setUp; the ranking request must send it as uid.
     */
    private String uid;

    @Before
    public void setUp() {
        ApiStub.start();
        uid = CommunityHomePagerTest.login().user_id;
    }

    @Test
    public void hourRankingListsUsersAndOpensTheirCenters() {
        ApiStub.reply("post-rankgood", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":["
                + "{\"num\":\"120\",\"user\":[{\"user_id\":\"2001\",\"nickname\":\"晨读的小林\",\"role\":\"1\"}]},"
                + "{\"num\":\"90\",\"user\":[{\"user_id\":\"3001\",\"nickname\":\"王老师\",\"role\":\"2\"}]}]}");
        UserRankingListActivity activity = Robolectric.buildActivity(UserRankingListActivity.class).setup().get();
        ApiStub.Request request = ApiStub.awaitRequest("post-rankgood");
        // The screen requests type 1 and identifies the caller by the logged-in uid.
        assertEquals("1", request.params.get("type"));
        assertEquals(uid, request.params.get("uid"));
        ListView list = (ListView) activity.findViewById(R.id.lv_mypost_list);
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        // The row shows the nickname of the first user in its user array.
        assertEquals("晨读的小林", ((TextView) first.findViewById(R.id.nickName)).getText().toString());
        list.performItemClick(first, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityUserCenterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2001", intent.getStringExtra("user_id"));
        // The second row's user has role 2, so the tap opens the teacher center rather than the
        // user center.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(TeacherCenterActivity2.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingARowWithoutAUserOpensNothing() {
        // A row whose user array is empty still renders, giving an adapter count of 1.
        ApiStub.reply("post-rankgood", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[{\"num\":\"5\",\"user\":[]}]}");
        UserRankingListActivity activity = Robolectric.buildActivity(UserRankingListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_mypost_list);
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // With no user to open, the tap starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
