/*
 * Checks that the class-room members screen asks the stubbed API for the group of the teacher
 * passed in the intent, then lists every member the API returns. The logged-in user is stored and
 * the reply is queued before the activity is built, because setup() is what sends the request.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.widget.ListView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ClassRoomMembersActivityTest {

    @Test
    public void theGroupsMembersAreListed() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        AppPrefs.setUserInfo(user);
        ApiStub.reply("classroom-groupuser", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":["
                + "{\"user_id\":\"t1\",\"nickname\":\"王老师\",\"role\":\"2\",\"manager\":\"1\"},"
                + "{\"user_id\":\"1001\",\"nickname\":\"小红\"}]}");
        ClassRoomMembersActivity activity = Robolectric.buildActivity(ClassRoomMembersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassRoomMembersActivity.class).putExtra("teacher_id", "t1"))
                .setup().get();
        // The teacher_id extra reaches the server as the tid parameter.
        assertEquals("t1", ApiStub.awaitRequest("classroom-groupuser").params.get("tid"));
        ListView list = (ListView) activity.findViewById(R.id.lv_members);
        ApiStub.idleUntil(() -> list.getAdapter() != null);
        // Two rows are expected: the teacher t1 and the user 1001 stored above.
        assertEquals(2, list.getAdapter().getCount());
    }
}
