/*
 * Robolectric tests for MyAnswerTeacherActivity, which lists questions for a teacher to answer,
 * loaded from pull-reply. setUp stores a user with role "2" and an unread count that loading the
 * screen resets. Filters live in popup windows opened from layout_status and layout_type; pick
 * opens one and taps an entry, and each choice sends pull-reply again with new answer or livetype
 * params. Other tests check that a failed load-more is retried at the same offset and that a
 * reused row is cleared for a question without a user.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAnswerTeacherActivityTest {

    /**
     * A minimal answered question with no user data. In the paging test, each successful page adds
     * one row.
     */
    private static final String QUESTION = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[{\"id\":\"34\",\"post_id\":\"12\","
            + "\"content\":\"物理怎么提分？\",\"is_answered\":1}]}";

    private MyAnswerTeacherActivity screen;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "9001";
        user.role = "2";
        AppPrefs.setUserInfo(user);
        AppPrefs.setUserUnreadNum(3);
    }

    /**
     * Clicks the filter trigger, takes the latest popup window from the application shadow and
     * clicks the given position in the first ListView it contains. The screen field must be set
     * before this is called.
     */
    private void pick(int id, int position) {
        screen.findViewById(id).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        findList(popup.getContentView()).performItemClick(null, position, position);
    }

    /**
     * Depth-first search that returns the first ListView under view, or null when there is none.
     * This finds the popup's list however its content layout nests it.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void questionsToAnswerAreListedAndFiltered() {
        // An unanswered question with a price and one user whose prov_name is empty and whose
        // subtype is "1".
        ApiStub.reply("pull-reply", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[{\"id\":\"34\",\"post_id\":\"12\","
                + "\"content\":\"物理怎么提分？\",\"is_answered\":0,\"price\":\"9.9\","
                + "\"user\":[{\"nickname\":\"小明\",\"prov_name\":\"\",\"subtype\":\"1\",\"gender\":\"0\"}]}]}");
        screen = Robolectric.buildActivity(MyAnswerTeacherActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.swipe_target);
        ApiStub.Request first = ApiStub.awaitRequest("pull-reply");
        // The default filter sends answer "0" and leaves livetype out entirely.
        assertEquals("0", first.params.get("answer"));
        assertFalse(first.params.containsKey("livetype"));
        // Loading the screen resets the unread count set in setUp to 0.
        assertEquals(0, AppPrefs.getUserUnreadNum());
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小明", ((TextView) row.findViewById(R.id.tvNickName)).getText().toString());
        // The area text is not blank even though prov_name is empty; the exact string asserted
        // here is what the row builds for this user.
        assertEquals("北京   文科", ((TextView) row.findViewById(R.id.tvAreaSubject)).getText().toString());
        // The button text is the price with a ¥ prefix, followed by the answer label.
        assertEquals("¥9.9 去回答", ((TextView) row.findViewById(R.id.tv_sure)).getText().toString());
        row.performClick();
        Intent reply = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReplyDetailActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("34", reply.getStringExtra("reply_id"));

        // Status entry 1 sends the request again with answer "1" and changes the tv_status label.
        pick(R.id.layout_status, 1);
        ApiStub.idleUntil(() -> ApiStub.requests("pull-reply").size() == 2);
        assertEquals("1", ApiStub.requests("pull-reply").get(1).params.get("answer"));
        assertEquals("已回答", ((TextView) screen.findViewById(R.id.tv_status)).getText().toString());
        // Type entry 2 sends the request again with livetype "6", so popup positions are not the
        // livetype values themselves.
        pick(R.id.layout_type, 2);
        ApiStub.idleUntil(() -> ApiStub.requests("pull-reply").size() == 3);
        assertEquals("6", ApiStub.requests("pull-reply").get(2).params.get("livetype"));
        assertEquals("专家一对一", ((TextView) screen.findViewById(R.id.tv_type)).getText().toString());
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() {
        ApiStub.reply("pull-reply", QUESTION);
        screen = Robolectric.buildActivity(MyAnswerTeacherActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.swipe_target);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 1);
        SwipeToLoadLayout loader = (SwipeToLoadLayout) screen.findViewById(R.id.load_layout);
        // Restarting the stub with no reply registered means the next load-more goes unanswered.
        ApiStub.start();
        loader.setLoadingMore(true);
        ApiStub.idleUntil(() -> !ApiStub.requests("pull-reply").isEmpty() && !loader.isLoadingMore());
        // A reply is registered only now, so the retried load-more succeeds and appends a second
        // row.
        ApiStub.reply("pull-reply", QUESTION);
        loader.setLoadingMore(true);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);
        // Index 0 is the failed load-more and index 1 is the retry, which asks for break_count
        // "30".
        assertEquals("30", ApiStub.requests("pull-reply").get(1).params.get("break_count"));
    }

    @Test
    public void aRecycledRowShowsNoUserForAQuestionWithoutOne() {
        // The first question has a user and the second has none.
        ApiStub.reply("pull-reply", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[{\"id\":\"34\",\"post_id\":\"12\","
                + "\"content\":\"物理怎么提分？\",\"is_answered\":1,\"user\":[{\"nickname\":\"小明\"}]},"
                + "{\"id\":\"35\",\"post_id\":\"13\",\"content\":\"化学怎么提分？\",\"is_answered\":1}]}");
        screen = Robolectric.buildActivity(MyAnswerTeacherActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.swipe_target);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小明", ((TextView) row.findViewById(R.id.tvNickName)).getText().toString());
        // Reusing the first row's view for the second question must clear the nickname and area
        // text rather than keep the previous user's.
        list.getAdapter().getView(1, row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.tvNickName)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tvAreaSubject)).getText().toString());
    }
}
