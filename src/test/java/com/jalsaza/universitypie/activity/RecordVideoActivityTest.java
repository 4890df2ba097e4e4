/*
 * Opens the recorded-video screen with a VideoModel parsed from JSON and passed as the
 * "video_model" extra. It checks what the screen shows from that model and how the like button
 * talks to the teacher-good endpoint. setUp builds a fresh screen with a logged-in user for every
 * test.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.VideoModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.RequestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecordVideoActivityTest {

    private RecordVideoActivity activity;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        AppPrefs.setUserInfo(user);
        // teacher_id feeds the like request, and teach_stat[0].good_total gives the starting like
        // count of 7.
        VideoModel video = RequestManager.getInstance().fromJson("{\"id\":\"v1\",\"teacher_id\":\"t1\",\"name\":\"函数专题\","
                + "\"permiss\":\"1\",\"play_status\":\"0\",\"record_stream\":\"http://cdn.example/v1.mp4\","
                + "\"teach_stat\":[{\"good_total\":\"7\"}]}", VideoModel.class);
        activity = Robolectric.buildActivity(RecordVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordVideoActivity.class).putExtra("video_model", video))
                .setup().get();
    }

    @Test
    public void theRecordingPlaysWithItsTitle() {
        View loading = activity.findViewById(R.id.pb_progressbar);
        // Waits for the loading bar to hide before reading the labels filled from the model.
        ApiStub.idleUntil(() -> loading.getVisibility() == View.GONE);
        assertEquals("函数专题", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals("7", ((TextView) activity.findViewById(R.id.tv_good_nums)).getText().toString());
    }

    @Test
    public void likingTheTeacherCountsUpAndAFailureSaysSo() {
        TextView likes = (TextView) activity.findViewById(R.id.tv_good_nums);
        ApiStub.reply("teacher-good", "{\"errcode\":\"0\",\"state\":\"1\"}");
        likes.performClick();
        ApiStub.Request request = ApiStub.awaitRequest("teacher-good");
        assertEquals("t1", request.params.get("tid"));
        // A single click sends gnum "1".
        assertEquals("1", request.params.get("gnum"));
        // A reply with state "1" raises the shown count from 7 to 8.
        ApiStub.idleUntil(() -> "8".contentEquals(likes.getText()));

        // State "0" counts as a failure: the screen shows a toast and the count stays at 8.
        ApiStub.reply("teacher-good", "{\"errcode\":\"0\",\"state\":\"0\"}");
        likes.performClick();
        ApiStub.idleUntil(() -> "点赞失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("8", likes.getText().toString());
    }
}
