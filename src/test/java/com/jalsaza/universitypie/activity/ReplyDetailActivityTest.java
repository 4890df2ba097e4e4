/*
 * Opens the reply-detail screen for one question, loaded through the reply-intro endpoint, and
 * checks that only a teacher gets the answer box. open logs in through the community pager test
 * helper, sets the role, stubs the question and waits for its text, so each test starts from a
 * loaded screen. The teacher test then checks the length rule on answers and what a sent answer
 * does to the answer list and the input.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.page.CommunityHomePagerTest;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReplyDetailActivityTest {

    /**
     * A loaded question with an empty reply list, so the teacher answer list starts empty.
     */
    private static final String QUESTION = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"id\":\"r1\",\"post_id\":\"p1\",\"content\":\"志愿填报该冲一冲还是稳一稳？\","
            + "\"answer_acl\":1,\"listen_acl\":0,\"user\":[{\"user_id\":\"2001\",\"nickname\":\"晨读的小林\"}],\"reply\":[]}}";

    @Before
    public void setUp() {
        ApiStub.start();
    }

    private ReplyDetailActivity open(boolean teacher) {
        UserInfoModelNew user = CommunityHomePagerTest.login();
        // Role "2" is treated as a teacher here, and "1" as anyone else.
        user.role = teacher ? "2" : "1";
        AppPrefs.setUserInfo(user);
        ApiStub.reply("reply-intro", QUESTION);
        ReplyDetailActivity activity = Robolectric.buildActivity(ReplyDetailActivity.class,
                new Intent().putExtra("post_id", "p1").putExtra("reply_id", "r1")).setup().get();
        // The load request must carry both ids from the intent.
        ApiStub.Request request = ApiStub.awaitRequest("reply-intro");
        assertEquals("p1", request.params.get("post_id"));
        assertEquals("r1", request.params.get("reply_id"));
        TextView content = (TextView) activity.findViewById(R.id.tvCommunitContent);
        ApiStub.idleUntil(() -> content.getText().length() > 0);
        return activity;
    }

    @Test
    public void teacherAnswersInTextOfFifteenCharactersOrMore() {
        ReplyDetailActivity activity = open(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_reply).getVisibility());
        EditText answer = (EditText) activity.findViewById(R.id.et_reply);
        // Eight characters is under the 15-character minimum, so the screen toasts and sends
        // nothing.
        answer.setText("先看位次再定梯度");
        activity.findViewById(R.id.tv_submit_text).performClick();
        assertEquals("提问内容不能小于15个字", ShadowToast.getTextOfLatestToast());
        assertTrue(ApiStub.requests("reply-send").isEmpty());

        // Twenty-one characters passes the length check.
        answer.setText("先看近三年位次，再按冲稳保三档拉开梯度填报");
        ApiStub.reply("reply-send", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[{\"id\":\"r2\",\"reply_id\":\"r1\",\"content\":\"先看近三年位次，再按冲稳保三档拉开梯度填报\","
                + "\"user\":[{\"user_id\":\"3001\",\"nickname\":\"王老师\",\"role\":\"2\"}]}]}");
        activity.findViewById(R.id.tv_submit_text).performClick();
        ApiStub.Request send = ApiStub.awaitRequest("reply-send");
        assertEquals("p1", send.params.get("post_id"));
        assertEquals("r1", send.params.get("reply_id"));
        // A teacher's text answer goes out as replytype "0".
        assertEquals("0", send.params.get("replytype"));
        LinearLayout answers = (LinearLayout) activity.findViewById(R.id.llTeacherAnswerList);
        // The returned reply is added as one row, and the input is then cleared.
        ApiStub.idleUntil(() -> answers.getChildCount() == 1);
        assertEquals("", answer.getText().toString());
    }

    @Test
    public void othersOnlyReadTheQuestion() {
        ReplyDetailActivity activity = open(false);
        // For a non-teacher the answer box is hidden and tv_status is shown instead.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_reply).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_status).getVisibility());
    }
}
