/*
 * Robolectric tests for a teacher's lesson list, loaded from classroomvideo-list with the tid from
 * the intent. Each lesson's play_status and permiss decide what a tap does. It opens the
 * recording, opens the class group chat, or shows a dialog to unlock a paid lesson.
 */
package com.jalsaza.universitypie.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.VideoModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XiaozuListActivityTest {

    /**
     * v1 is recorded (play_status 0), v2 is live (1) and v3 is locked (permiss 0, price 30). The
     * teacher's first classroom carries group g-x1.
     */
    private static final String LESSONS = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"teacher_info\":{\"user_id\":\"t1\","
            + "\"classroom\":[{\"group_id\":\"g-x1\"}]},\"video_list\":["
            + "{\"id\":\"v1\",\"name\":\"函数录播\",\"permiss\":\"1\",\"play_status\":\"0\",\"permiss_alert\":\"\"},"
            + "{\"id\":\"v2\",\"name\":\"今晚直播\",\"permiss\":\"1\",\"play_status\":\"1\",\"permiss_alert\":\"\"},"
            + "{\"id\":\"v3\",\"name\":\"付费课\",\"play_status\":\"2\",\"permiss\":\"0\",\"permiss_gold\":\"30\",\"permiss_alert\":\"开通后可看\"}]}}";

    private XiaozuListActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        AppPrefs.setUserInfo(user);
        ApiStub.reply("classroomvideo-list", LESSONS);
        activity = Robolectric.buildActivity(XiaozuListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XiaozuListActivity.class).putExtra("tid", "t1")).setup().get();
        list = (ListView) activity.findViewById(R.id.swipe_target);
        // Waiting for the adapter is enough, because all three lessons come in one reply.
        ApiStub.idleUntil(() -> list.getAdapter() != null);
    }

    @Test
    public void lessonsOpenTheRecordingOrTheGroupChat() {
        assertEquals("t1", ApiStub.awaitRequest("classroomvideo-list").params.get("tid"));
        assertEquals(3, list.getAdapter().getCount());
        // A null view is passed, so the click handler must choose the lesson by position alone.
        list.performItemClick(null, 0, 0);
        Intent recording = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordVideoActivity.class.getName(), recording.getComponent().getClassName());
        assertEquals("v1", ((VideoModel) recording.getSerializableExtra("video_model")).id);
        list.performItemClick(null, 1, 1);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        // The live lesson opens ClassRoomChatActivity with the group_id of the teacher's first
        // classroom as groupId.
        assertEquals(ClassRoomChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g-x1", chat.getStringExtra("groupId"));
    }

    @Test
    public void aLockedLessonOffersToUnlockIt() {
        // The locked lesson shows its permiss_alert and its price in a dialog and starts no
        // activity.
        list.performItemClick(null, 2, 2);
        Dialog locked = ShadowDialog.getLatestDialog();
        assertEquals("开通后可看", ((TextView) locked.findViewById(R.id.tvPremissNotice)).getText().toString());
        assertEquals("30金砖开通", ((TextView) locked.findViewById(R.id.tvPremissBuy)).getText().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
