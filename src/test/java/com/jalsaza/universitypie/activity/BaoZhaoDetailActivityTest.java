/*
 * Drives BaoZhaoDetailActivity under Robolectric, with ApiStub answering its server calls from
 * canned JSON. The scoring test checks three things: choosing a score sends it, the score count
 * updates and the rating locks, and finishing the screen posts a String on the default EventBus.
 * The other tests cover a push-opened post across login and a lifecycle restart, and pressing the
 * more button before the post has loaded. Every test starts ApiStub before building the activity,
 * because the activity sends its post-info request during setup. The test object itself subscribes
 * to EventBus only while the screen finishes, collecting events through onEvent.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.page.CommunityHomePagerTest;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaoZhaoDetailActivityTest {

    /**
     * Filled only between register and unregister in the scoring test, so it holds just the events
     * posted while the screen is finishing.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The de.greenrobot EventBus finds subscriber methods by the public name onEvent and the
     * parameter type, so this receives every String posted while the test is registered.
     */
    public void onEvent(String event) {
        events.add(event);
    }

    @Test
    public void scoringThePhotoLocksItAndIsToldOnLeaving() {
        ApiStub.start();
        CommunityHomePagerTest.login();
        // The reply must be queued before buildActivity, because setup already sends post-info. It
        // holds one reply item, and its ext_grade total_num of 23 is what tv_mark_nums must show.
        ApiStub.reply("post-info", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"info\":{\"id\":\"1003\",\"content\":\"晒一下我们班的黑板报\","
                + "\"good_num\":\"0\",\"reply_num\":\"0\",\"ext_do\":-1,\"img\":[\"img/thumb/a.jpg\"],\"user\":[{\"user_id\":\"2003\",\"nickname\":\"七班宣传委员\"}],"
                + "\"ext_grade\":[{\"total_num\":23,\"avg_score\":8.1}]},"
                + "\"reply\":[{\"id\":\"r9\",\"reply_id\":\"0\",\"user_id\":\"2001\",\"to_user_id\":\"2003\",\"content\":\"好看\",\"user\":[{\"user_id\":\"2001\",\"nickname\":\"晨读的小林\"}]}]}}");
        BaoZhaoDetailActivity activity = Robolectric.buildActivity(BaoZhaoDetailActivity.class,
                new Intent().putExtra("post_id", "1003")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_vote_replys);
        // A count of 2 is the single list header plus the one stubbed reply, so this waits until
        // the reply list has been filled from the response.
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("23", ((TextView) activity.findViewById(R.id.tv_mark_nums)).getText().toString());

        // Queued before the radio button is checked, because checking it sends post-dograde at
        // once. The reply's total_num of 24 is what the counter must change to, from 23.
        ApiStub.reply("post-dograde", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"avg_score\":\"8.2\",\"total_num\":24}}");
        ((RadioButton) activity.findViewById(R.id.rb_source_10)).setChecked(true);
        ApiStub.Request request = ApiStub.awaitRequest("post-dograde");
        // pid comes from the post_id extra 1003 and score from the chosen rb_source_10 button, so
        // both show which post and which value the activity sent.
        assertEquals("1003", request.params.get("pid"));
        assertEquals("10", request.params.get("score"));
        TextView marks = (TextView) activity.findViewById(R.id.tv_mark_nums);
        ApiStub.idleUntil(() -> "24".equals(marks.getText().toString()));
        // After a successful score the first button in rg_sources is disabled, so the photo can't
        // be scored a second time.
        assertFalse(((RadioGroup) activity.findViewById(R.id.rg_sources)).getChildAt(0).isEnabled());

        // Registered only now, so that events posted while loading and scoring are not counted.
        // The try/finally unregisters even if finishing throws, so the shared default bus does not
        // keep this test object for later tests.
        EventBus.getDefault().register(this, 100);
        try {
            activity.finish();
            // Advancing the main looper by 500 ms runs anything posted or delayed while the
            // activity finishes, before events is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(events.contains("baozhao"));
    }

    @Test
    public void aPushOpenedWhileLoggedOutLoadsAsTheUserWhoLogsIn() {
        ApiStub.start();
        // Clears the stored user so the screen opens as if a push arrived while logged out.
        AppPrefs.setUserInfo(null);
        AppPrefs.getUserInfo();
        ActivityController<BaoZhaoDetailActivity> controller = Robolectric.buildActivity(BaoZhaoDetailActivity.class,
                new Intent().putExtra("post_id", "1003").putExtra("isPush", true)).setup();
        String uid = CommunityHomePagerTest.login().user_id;
        // The full pause, stop, restart, start and resume sequence stands for returning to the
        // screen after logging in. The post-info request must then carry the uid of the user who
        // just logged in.
        controller.pause().stop().restart().start().resume();
        assertEquals(uid, ApiStub.awaitRequest("post-info").params.get("uid"));
    }

    @Test
    public void returningToAPushOpenedPostKeepsOneHeader() {
        ApiStub.start();
        CommunityHomePagerTest.login();
        ActivityController<BaoZhaoDetailActivity> controller = Robolectric.buildActivity(BaoZhaoDetailActivity.class,
                new Intent().putExtra("post_id", "1003").putExtra("isPush", true)).setup();
        // The same return sequence as the logged-out test, here with a user already stored. It
        // must not add a second header to the reply list.
        controller.pause().stop().restart().start().resume();
        ListView list = (ListView) controller.get().findViewById(R.id.lv_vote_replys);
        assertEquals(1, list.getHeaderViewsCount());
    }

    @Test
    public void theMoreButtonWorksBeforeThePostHasLoaded() {
        ApiStub.start();
        CommunityHomePagerTest.login();
        BaoZhaoDetailActivity activity = Robolectric.buildActivity(BaoZhaoDetailActivity.class,
                new Intent().putExtra("post_id", "1003")).setup().get();
        // No post-info reply is queued, so the post is still unloaded when right_image is clicked.
        // The click must neither crash nor close the screen.
        activity.findViewById(R.id.right_image).performClick();
        assertFalse(activity.isFinishing());
    }
}
