/*
 * Robolectric tests for HandleQuestionActivity, the screen for one question post, opened with
 * post_id p9 and fed the post-info reply built by post(). Start and end times are made relative to
 * the current clock, so one helper produces a live post (started a day ago, ending in a day) or an
 * ended one. open() must run first in each test: it restarts ApiStub, stores the user, registers
 * the reply, builds the activity and idles until the reply row is bound. The tests cover the
 * header and ask button, the pay-to-listen flow through a real PayChooseActivity, and the guest
 * redirect to login.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ipaynow.plugin.PayPlugin;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HandleQuestionActivityTest {

    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000. It is a long so that sums such as 2
     * * DAY and currentTimeMillis() + offset stay in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Formats the current time plus offset with the same yyyy-MM-dd HH:mm:ss pattern the reply
     * uses, in the default time zone, so time(-DAY) is exactly 24 hours ago.
     */
    private static String time(long offset) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offset));
    }

    /**
     * Builds the post-info JSON for post p9, priced 1, by teacher t1. It holds one reply r1 by
     * user 100 with listen_acl 0 and listen_price 1, and r1 holds one audio answer a1 by t1.
     * teacherReply() reads that nested answer.
     */
    private static String post(long start, long end) {
        return "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"info\":{\"id\":\"p9\",\"title\":\"志愿填报答疑\",\"content\":\"内容\","
                + "\"start_time\":\"" + time(start) + "\",\"end_time\":\"" + time(end) + "\",\"price\":\"1\","
                + "\"active_orderno\":\"\",\"user\":[{\"user_id\":\"t1\",\"nickname\":\"王老师\"}],"
                + "\"live_subject\":[{\"name\":\"数学\"}]},"
                + "\"reply\":[{\"id\":\"r1\",\"post_id\":\"p9\",\"content\":\"怎么填志愿\",\"reply_time\":\"2017-03-01 12:00:00\","
                + "\"listen_acl\":0,\"post\":{\"listen_price\":\"1\"},\"user\":[{\"user_id\":\"100\",\"nickname\":\"小明\"}],"
                + "\"reply\":[{\"id\":\"a1\",\"post_id\":\"p9\",\"reply_id\":\"r1\",\"audio_content\":\"http://a/1.mp3\","
                + "\"audio_length\":\"12\",\"user\":[{\"user_id\":\"t1\"}]}]}]}}";
    }

    private HandleQuestionActivity activity;
    private ListView list;

    private void open(String userId, String json) {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = userId;
        AppPrefs.setUserInfo(user);
        ApiStub.reply("post-info", json);
        activity = Robolectric.buildActivity(HandleQuestionActivity.class, new Intent().putExtra("post_id", "p9")).setup().get();
        list = (ListView) activity.findViewById(R.id.src_data);
        // The reply sits at adapter position 1, where teacherReply() reads it, so a count above 1
        // means the reply has been bound.
        ApiStub.idleUntil(() -> list.getAdapter().getCount() > 1);
    }

    /**
     * Builds a fresh view for adapter position 1, the reply r1, and returns the first child of its
     * teacher answer list, the row for audio a1. It rebinds from the adapter on every call, so it
     * reflects the latest listen state after a payment.
     */
    private View teacherReply() {
        View question = list.getAdapter().getView(1, null, list);
        return ((ViewGroup) question.findViewById(R.id.llTeacherAnswerList)).getChildAt(0);
    }

    @Test
    public void livePostShowsRepliesAndLetsAStudentAsk() {
        open("100", post(-DAY, DAY));
        ApiStub.Request request = ApiStub.requests("post-info").get(0);
        assertEquals("POST", request.method);
        assertEquals("p9", request.params.get("post_id"));
        // The first page is requested from break_count 0 with a page size of 30.
        assertEquals("0", request.params.get("break_count"));
        assertEquals("30", request.params.get("pagesize"));
        assertEquals("志愿填报答疑", ((TextView) activity.findViewById(R.id.tv_handlequsttion_title)).getText().toString());
        assertEquals("王老师 | 数学", ((TextView) activity.findViewById(R.id.tv_handlequsttion_desc)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlBottom).getVisibility());
        TextView ask = (TextView) activity.findViewById(R.id.tv_sure);
        // The ask button's label is a fixed prefix followed by the price; only the prefix is
        // checked.
        assertTrue(ask.getText().toString().startsWith("去提问  ¥"));

        ask.performClick();
        // Asking is started for a result, so the intent is read from the for-result queue rather
        // than with getNextStartedActivity.
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AskQuestionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p9", next.getStringExtra("post_id"));
        assertEquals("1", next.getStringExtra("info_price"));

        activity.findViewById(R.id.niv_teacher_icon).performClick();
        assertEquals("t1", shadowOf(activity).getNextStartedActivity().getStringExtra("user_id"));
    }

    @Test
    public void payingToListenUnlocksTheTeachersAnswer() {
        open("100", post(-DAY, DAY));
        View reply = teacherReply();
        // listen_acl 0 is expected to show the pay-to-listen label instead of the play label.
        assertEquals(" 旁听此问题所有回答", ((TextView) reply.findViewById(R.id.tv_name)).getText().toString());
        reply.findViewById(R.id.layout_sound).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayChooseActivity.class.getName(), pay.getComponent().getClassName());
        // PayChooseActivity receives type 1 and reply_id r1, and the sign request below shows it
        // turning these into post_id p9 and reply_id r1.
        assertEquals(1, pay.getIntExtra("type", 0));
        assertEquals("r1", pay.getStringExtra("reply_id"));

        ApiStub.reply("postlisten-pay-sign", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"mhtOrderNo\":\"o1\",\"mhtOrderName\":\"旁听\","
                + "\"mhtOrderAmt\":\"100\",\"mhtOrderStartTime\":\"20170301120000\"}}");
        // The captured intent drives a real PayChooseActivity, so the sign request, order display
        // and payment run end to end.
        PayChooseActivity payScreen = Robolectric.buildActivity(PayChooseActivity.class, pay).setup().get();
        ApiStub.Request sign = ApiStub.awaitRequest("postlisten-pay-sign");
        assertEquals("p9", sign.params.get("post_id"));
        assertEquals("r1", sign.params.get("reply_id"));
        TextView orderId = (TextView) payScreen.findViewById(R.id.tv_order_id);
        ApiStub.idleUntil(() -> "o1".equals(orderId.getText().toString()));

        // Before answerNextPaid is called, the wechat payment does not complete: the pay screen
        // stays open and the rebuilt answer row still shows the locked label.
        payScreen.findViewById(R.id.tv_pay_wechat).performClick();
        ApiStub.idleUntil(() -> true);
        assertTrue(!payScreen.isFinishing());
        assertEquals(" 旁听此问题所有回答", ((TextView) teacherReply().findViewById(R.id.tv_name)).getText().toString());

        // After answerNextPaid is called, the ali payment is expected to succeed. The pay screen
        // then finishes, and the rebuilt answer row switches to the play label.
        PayPlugin.answerNextPaid();
        payScreen.findViewById(R.id.tv_pay_ali).performClick();
        ApiStub.idleUntil(payScreen::isFinishing);
        assertEquals("立即收听", ((TextView) teacherReply().findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void endedPostHidesAskingAndGuestIsSentToLogin() {
        // An empty user id is used as the guest case, and times from two days ago to one day ago
        // make the post ended. The bottom bar is hidden, and tapping ask or the audio still routes
        // to UserLoginActivity.
        open("", post(-2 * DAY, -DAY));
        assertEquals(View.GONE, activity.findViewById(R.id.rlBottom).getVisibility());
        activity.findViewById(R.id.tv_sure).performClick();
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        teacherReply().findViewById(R.id.layout_sound).performClick();
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
