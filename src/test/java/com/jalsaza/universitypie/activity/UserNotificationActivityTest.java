/*
 * Tests the system notice screen against "pull-system" answers from ApiStub. Every test logs in a
 * fresh user. The activity sends the highest stored notice id as "max", stores what it pulls in
 * AppDatabaseHelper, and lists the stored rows. Each row's content opens its target: a browser for
 * a URL notice and the post detail for a post notice. Its delete view and the clear-all button
 * remove rows both from the list and from the table.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserNotificationActivityTest {

    /**
     * Static, so the counter keeps rising across tests within one run. The nanoTime suffix, from 0
     * to 99999, varies the ids between runs. For example, the first test with a suffix of 4242
     * gets "n14242".
     */
    private static int nextUser = 1;
    private String userId;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        // A user of its own per test: the message table outlives a test.
        userId = "n" + (nextUser++) + System.nanoTime() % 100000;
        user.user_id = userId;
        AppPrefs.setUserInfo(user);
    }

    /**
     * Two notices, newest id first. Notice 12 has redirect_type "0" and a redirect_url, and notice
     * 11 has redirect_type "1" and a redirect_post. The tests show that these open the browser and
     * the post detail screen respectively.
     */
    private static final String NOTICES = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":["
            + "{\"id\":\"12\",\"title\":\"高考报名开始了\",\"type\":\"2\",\"create_time\":\"2017-03-02 08:00:00\","
            + "\"redirect_type\":\"0\",\"redirect_url\":\"http://news.example/12\"},"
            + "{\"id\":\"11\",\"title\":\"新帖推荐\",\"type\":\"1\",\"create_time\":\"2017-03-01 08:00:00\","
            + "\"redirect_type\":\"1\",\"redirect_post\":\"p5\"}]}";

    /**
     * Returns once the request has been sent, not once the rows are shown, so callers must still
     * idle until the list has children.
     */
    private static RecyclerView openWith(String reply) {
        ApiStub.reply("pull-system", reply);
        UserNotificationActivity activity = Robolectric.buildActivity(UserNotificationActivity.class).setup().get();
        ApiStub.awaitRequest("pull-system");
        return (RecyclerView) activity.findViewById(R.id.rv_my_ntfs);
    }

    @Test
    public void pullsNewNoticesStoresThemAndOpensTheirTargets() {
        ApiStub.reply("pull-system", NOTICES);
        UserNotificationActivity activity = Robolectric.buildActivity(UserNotificationActivity.class).setup().get();
        // The user is new, so nothing is stored yet and the pull asks from "0".
        assertEquals("0", ApiStub.awaitRequest("pull-system").params.get("max"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_my_ntfs);
        ApiStub.idleUntil(() -> list.getChildCount() == 2);
        assertEquals("高考报名开始了", ((TextView) list.getChildAt(0).findViewById(R.id.tv_nitce)).getText().toString());
        // After the pull, the last stored id is 12, the larger of the two notice ids.
        assertEquals(12, AppDatabaseHelper.getInstance().getLastMessageId(userId));
        assertEquals(2, AppDatabaseHelper.getInstance().getUserMessages(userId, 0, 30).size());

        list.getChildAt(0).findViewById(R.id.content).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://news.example/12", web.getStringExtra("BROWSER_URL_INFO"));
        list.getChildAt(1).findViewById(R.id.content).performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityPostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("p5", post.getStringExtra("post_id"));
    }

    @Test
    public void storedNoticesShowAgainAndOnlyNewerOnesArePulled() {
        openWith(NOTICES);
        // ApiStub is restarted, which resets the recorded requests while the message table keeps
        // the notices. get(0) is therefore the second activity's pull.
        ApiStub.start();
        RecyclerView list = openWith("{\"errcode\":\"0\",\"state\":\"1\",\"res\":[]}");
        // The stored last id of 12 is sent as "max", so only newer notices are asked for.
        assertEquals("12", ApiStub.requests("pull-system").get(0).params.get("max"));
        // The answer is empty, yet two rows appear, so they must come from the table.
        ApiStub.idleUntil(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.content).performClick();
        // The list's context is the activity that holds it, which is why the cast works.
        Intent post = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertEquals("p5", post.getStringExtra("post_id"));
    }

    @Test
    public void deletingOneAndClearingAllMarkThemDeleted() {
        RecyclerView list = openWith(NOTICES);
        ApiStub.idleUntil(() -> list.getChildCount() == 2);
        UserNotificationActivity activity = (UserNotificationActivity) list.getContext();

        // Deleting the first row, notice 12, also deletes it from the table, leaving one row and
        // one stored message.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        ApiStub.idleUntil(() -> list.getChildCount() == 1);
        assertEquals("新帖推荐", ((TextView) list.getChildAt(0).findViewById(R.id.tv_nitce)).getText().toString());
        assertEquals(1, AppDatabaseHelper.getInstance().getUserMessages(userId, 0, 30).size());

        // Clearing all shows the toast, empties the list, reveals the empty layout and leaves no
        // stored messages.
        activity.findViewById(R.id.right_button).performClick();
        assertEquals("清空成功！", ShadowToast.getTextOfLatestToast());
        ApiStub.idleUntil(() -> list.getChildCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llEmptyMessageLayout).getVisibility());
        assertEquals(0, AppDatabaseHelper.getInstance().getUserMessages(userId, 0, 30).size());
    }
}
