/*
 * Drives the voice-answer player through the question screen. setUp loads a post whose only reply
 * carries one teacher answer with a 12-second clip, then opens HandleQuestionActivity on that
 * post. It keeps the answer row's time label and sound area for the tests. Each test taps the
 * sound area, advances the main looper's clock and checks AudioPlayer's singleton against the
 * label. The label text read before the first tap is the reference for the stopped state.
 */
package com.jalsaza.audio;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.HandleQuestionActivity;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The voice player, through the teacher's voice answers of a live question. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /**
     * The same string is both the answer's audio_content in the reply JSON and the data source the
     * shadow media player knows, so playback has media info only while the two match.
     */
    private static final String VOICE = "http://cdn.example/answer-r1.mp3";

    private TextView time;
    private View sound;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
        // Registers a 12000 ms duration with no preparation delay; the tests' idle times of 5 and
        // 13 seconds are measured against this length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOICE), new ShadowMediaPlayer.MediaInfo(12000, 0));
        ApiStub.reply("post-info", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"info\":{\"id\":\"p9\",\"title\":\"答疑\","
                + "\"start_time\":\"2020-01-01 00:00:00\",\"end_time\":\"2020-01-02 00:00:00\",\"price\":\"1\","
                + "\"user\":[{\"user_id\":\"t1\",\"nickname\":\"王老师\"}]},\"reply\":[{\"id\":\"r1\",\"post_id\":\"p9\","
                + "\"content\":\"怎么填志愿\",\"reply_time\":\"2020-01-01 12:00:00\",\"listen_acl\":1,\"post\":{\"listen_price\":\"1\"},"
                + "\"user\":[{\"user_id\":\"100\",\"nickname\":\"小明\"}],\"reply\":[{\"id\":\"a1\",\"post_id\":\"p9\","
                + "\"reply_id\":\"r1\",\"audio_content\":\"" + VOICE + "\",\"audio_length\":\"12\",\"user\":[{\"user_id\":\"t1\"}]}]}]}}");
        HandleQuestionActivity activity = Robolectric.buildActivity(HandleQuestionActivity.class,
                new Intent().putExtra("post_id", "p9")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.src_data);
        // Row 1 is read below, so the adapter must hold more than one row, which happens only
        // after the post-info reply has been parsed.
        ApiStub.idleUntil(() -> list.getAdapter().getCount() > 1);
        // Builds row 1 fresh, with no convertView, and takes the first child of its teacher-answer
        // container, the single answer in the reply.
        View answer = ((ViewGroup) list.getAdapter().getView(1, null, list).findViewById(R.id.llTeacherAnswerList)).getChildAt(0);
        time = (TextView) answer.findViewById(R.id.tv_time);
        sound = answer.findViewById(R.id.layout_sound);
    }

    @Test
    public void aVoiceAnswerPlaysCountsDownAndStopsOnASecondTap() {
        String full = time.getText().toString();
        sound.performClick();
        // Five seconds of looper time lets the countdown tick several times while staying well
        // short of the 12-second clip, so the label must differ from the full length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(AudioPlayer.getInstance().isPlaying(VOICE));
        assertNotEquals(full, time.getText().toString());

        // A second tap on the answer that is playing stops it, and the label must go back to the
        // full length captured before the first tap.
        sound.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AudioPlayer.getInstance().isPlaying(VOICE));
        assertEquals(full, time.getText().toString());
    }

    @Test
    public void theAnswerResetsWhenItHasPlayedToTheEnd() {
        String full = time.getText().toString();
        sound.performClick();
        // Thirteen seconds runs past the 12000 ms duration, so the completion path must stop
        // playback, restore the label and leave the sound area enabled for another tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertFalse(AudioPlayer.getInstance().isPlaying(VOICE));
        assertEquals(full, time.getText().toString());
        assertTrue(sound.isEnabled());
    }
}
