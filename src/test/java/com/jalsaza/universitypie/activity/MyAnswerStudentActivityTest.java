/*
 * Robolectric tests for MyAnswerStudentActivity, which lists a logged-in student's questions from
 * post-myreply and can switch to the questions they listened to. setUp stores a user and an unread
 * count of 2. The first test checks that this count shows the red dot and that opening a question
 * resets it. The second test checks paging: after a load-more that gets no reply, the next
 * load-more is still sent, with break_count "30".
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAnswerStudentActivityTest {

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        AppPrefs.setUserInfo(user);
        // A non-zero unread count makes myMessageReddot visible; the first test expects the count
        // to be 0 after a question is opened.
        AppPrefs.setUserUnreadNum(2);
    }

    @Test
    public void myQuestionsAndTheOnesIListenedToAreListed() {
        // One unanswered question with an image. Its post_id 12 and id 34 must come back as the
        // post_id and reply_id extras.
        ApiStub.reply("post-myreply", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"reply\":["
                + "{\"id\":\"34\",\"post_id\":\"12\",\"content\":\"数学140分能报哪些学校？\",\"is_answered\":0,"
                + "\"reply_time\":\"2026-03-01 12:30:00\",\"img\":[\"a.jpg\"]}]}}");
        MyAnswerStudentActivity screen = Robolectric.buildActivity(MyAnswerStudentActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.myMessageReddot).getVisibility());
        // The question list is looked up inside layout_fragment, and the first page is requested
        // with break_count "0".
        ListView list = (ListView) screen.findViewById(R.id.layout_fragment).findViewById(R.id.swipe_target);
        assertEquals("0", ApiStub.awaitRequest("post-myreply").params.get("break_count"));
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("数学140分能报哪些学校？", ((TextView) row.findViewById(R.id.tv_question)).getText().toString());
        assertEquals("待回答", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_more).getVisibility());
        // Opening a question also resets the stored unread count, which is checked below.
        row.performClick();
        Intent reply = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReplyDetailActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("12", reply.getStringExtra("post_id"));
        assertEquals("34", reply.getStringExtra("reply_id"));
        assertEquals(0, AppPrefs.getUserUnreadNum());

        // Switching to the listened-to questions changes the fragment. The main looper is idled so
        // that the change takes effect and post-listen-list is sent.
        screen.findViewById(R.id.layout_other_question).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ApiStub.awaitRequest("post-listen-list");
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgain() {
        ApiStub.reply("post-myreply", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"reply\":["
                + "{\"id\":\"34\",\"post_id\":\"12\",\"content\":\"志愿\",\"reply_time\":\"2026-03-01 12:30:00\"}]}}");
        MyAnswerStudentActivity screen = Robolectric.buildActivity(MyAnswerStudentActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.layout_fragment).findViewById(R.id.swipe_target);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 1);
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) screen.findViewById(R.id.layout_fragment).findViewById(R.id.load_layout);
        // Restarting the stub with no reply registered means the next load-more gets no data.
        ApiStub.start();
        swipe.setLoadingMore(true);
        // The test waits until the load-more request is recorded and loading has stopped, before
        // trying again.
        ApiStub.idleUntil(() -> ApiStub.requests("post-myreply").size() == 1 && !swipe.isLoadingMore());
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> ApiStub.requests("post-myreply").size() == 2);
        // Index 0 is the unanswered load-more and index 1 the retry, which asks for break_count
        // "30".
        assertEquals("30", ApiStub.requests("post-myreply").get(1).params.get("break_count"));
    }
}
