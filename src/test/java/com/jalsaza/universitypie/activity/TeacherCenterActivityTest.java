/*
 * Robolectric tests for the teacher homepage screen, which is fed canned JSON that ApiStub serves
 * under endpoint names. Each test stores a signed-in user in setUp and registers the homepage
 * reply. open() then builds the activity and waits until the teacher's nickname is bound, the sign
 * that the response has been rendered. Tests then click views and check the request the stub
 * recorded, the next started Intent or the latest dialog. The follow state goes back to the caller
 * in an EventBus event posted on back press, which EventCatcher records.
 */
package com.jalsaza.universitypie.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.widget.BuyVipDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeacherCenterActivityTest {

    /**
     * Builds a homepage response with one live, one video, one classroom and one news item.
     * userActive is spliced in raw as a JSON array: "[]" gives a non-member and a one-element
     * array gives a member. videoPermiss is quoted: "1" marks an owned video and "0" one that must
     * be bought. The teach plan is HTML-escaped, the same form the plan screen's own test shows
     * being unescaped.
     */
    private static String page(String userActive, String videoPermiss) {
        return "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"is_focus\":\"0\",\"user_active\":" + userActive + ","
                + "\"user_info\":{\"user_id\":\"t1\",\"nickname\":\"王老师\",\"is_nofocususer\":\"0\",\"teach_subject\":\"数学\","
                + "\"teach_plan\":\"&lt;p&gt;暑期计划&lt;/p&gt;\",\"classroom\":[{\"group_id\":\"g1\",\"price\":\"5\","
                + "\"price_discount\":\"4\",\"teacher_id\":\"t1\",\"desc\":\"每天答疑\"}]},"
                + "\"live\":[{\"post_id\":\"p1\",\"type\":\"1\",\"title\":\"直播\",\"start_time\":\"2024-06-25 19:00:00\","
                + "\"end_time\":\"2024-06-25 20:00:00\"}],"
                + "\"video\":[{\"id\":\"v1\",\"name\":\"函数专题\",\"permiss\":\"" + videoPermiss + "\",\"play_status\":\"0\","
                + "\"permiss_alert\":\"\",\"permiss_gold\":\"30\"}],"
                + "\"news\":[{\"id\":\"n1\",\"title\":\"新闻\",\"create_time\":\"2024-06-01\"}]}}";
    }

    /**
     * Set by open() or by the offline test, so each test works on the instance it built most
     * recently.
     */
    private TeacherCenterActivity activity;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        AppPrefs.setUserInfo(user);
    }

    /**
     * The reply is registered before the build because the homepage request goes out during
     * setup(). The intent carries the teacher id, which is sent as seeuid, and attentionPosition
     * 4, which comes back in the attention event. Waiting on the name text rather than on the
     * request makes sure the views are filled before any assertion runs.
     */
    private void open(String json) {
        ApiStub.reply("api-user_homepage", json);
        activity = Robolectric.buildActivity(TeacherCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeacherCenterActivity.class)
                        .putExtra("user_id", "t1").putExtra("attentionPosition", 4)).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.tvTeacherName);
        ApiStub.idleUntil(() -> "王老师".contentEquals(name.getText()));
    }

    @Test
    public void thePageShowsTheTeacherWithLivesVideosAndNews() {
        // With userActive "[]" the join button reads 加入, and with is_focus "0" the follow button
        // reads 关注. Each of the three content lists gets one child per item in the JSON.
        open(page("[]", "1"));
        assertEquals("t1", ApiStub.awaitRequest("api-user_homepage").params.get("seeuid"));
        assertEquals("关注", ((TextView) activity.findViewById(R.id.right_button)).getText().toString());
        assertEquals("加入", ((TextView) activity.findViewById(R.id.tv_buy_rebuy)).getText().toString());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.llLiveContent)).getChildCount());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.llXiaozuContent)).getChildCount());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.llNewsContent)).getChildCount());

        ((LinearLayout) activity.findViewById(R.id.llLiveContent)).getChildAt(0).performClick();
        // Each getNextStartedActivity call consumes one Intent, so every assertion reads the
        // Intent started by the click just before it.
        assertEquals("p1", shadowOf(activity).getNextStartedActivity().getStringExtra("post_id"));
        ((LinearLayout) activity.findViewById(R.id.llXiaozuContent)).getChildAt(0).performClick();
        assertEquals(RecordVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The plan screen receives the teacher's nickname as its title.
        activity.findViewById(R.id.tv_teach_plan).performClick();
        Intent plan = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherPlanActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("王老师", plan.getStringExtra("title"));
    }

    @Test
    public void followThenUnfollowAfterConfirmingAndReportBack() {
        open(page("[]", "1"));
        TextView follow = (TextView) activity.findViewById(R.id.right_button);
        // Registered before the click so that the follow request finds an answer.
        ApiStub.reply("focus-douser", "{\"errcode\":\"0\",\"state\":\"1\"}");
        follow.performClick();
        assertEquals("t1", ApiStub.awaitRequest("focus-douser").params.get("fuid"));
        // A successful follow marks the button selected and switches its text to 已关注.
        ApiStub.idleUntil(follow::isSelected);
        assertEquals("已关注", follow.getText().toString());

        ApiStub.reply("focus-undouser", "{\"errcode\":\"0\",\"state\":\"1\"}");
        follow.performClick();
        // Unfollowing asks for confirmation first, and no request is sent until the dialog's
        // confirm view is clicked.
        assertTrue(ApiStub.requests("focus-undouser").isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        ApiStub.awaitRequest("focus-undouser");
        ApiStub.idleUntil(() -> !follow.isSelected());

        // The catcher is registered only around onBackPressed, so it records the event posted
        // while leaving. That event carries back position 4 from the intent and focus state 0
        // after the unfollow.
        EventCatcher catcher = new EventCatcher();
        de.greenrobot.event.EventBus.getDefault().register(catcher);
        activity.onBackPressed();
        de.greenrobot.event.EventBus.getDefault().unregister(catcher);
        assertEquals(4, catcher.event.attentionPosition);
        assertEquals(0, catcher.event.attentionIsFocus);
    }

    @Test
    public void anUnboughtVideoAsksToPayAndTooLittleGoldSaysSo() {
        // With permiss "0", tapping the video opens a pay dialog instead of starting a screen. The
        // dialog's button text is permiss_gold 30 followed by 金砖开通. When the pay endpoint answers
        // with errcode 91, a second dialog says the gold bricks are not enough.
        open(page("[]", "0"));
        ApiStub.reply("classroomvideo-pay", "{\"errcode\":\"91\",\"state\":\"0\"}");
        ((LinearLayout) activity.findViewById(R.id.llXiaozuContent)).getChildAt(0).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("30金砖开通", ((TextView) pay.findViewById(R.id.tvPremissBuy)).getText().toString());
        pay.findViewById(R.id.tvPremissBuy).performClick();
        assertEquals("v1", ApiStub.awaitRequest("classroomvideo-pay").params.get("vid"));
        // Waits until a dialog other than the pay dialog is showing, because the error dialog
        // appears only after the pay response is handled.
        ApiStub.idleUntil(() -> ShadowDialog.getLatestDialog() != pay && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("您的金砖数不足，无法完成购买", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_dialog_content)).getText().toString());
    }

    @Test
    public void joiningOpensTheBuyDialogAndAMemberEntersTheGroup() {
        open(page("[]", "1"));
        // For a non-member the join button opens a BuyVipDialog rather than starting an activity.
        activity.findViewById(R.id.tv_buy_rebuy).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BuyVipDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Opening again with one user_active entry rebuilds the screen as a member, and the reply
        // registered by this open replaces the earlier one. The description keeps only the date
        // parts of start_time and expire_time, turns their dashes into dots and joins them with a
        // hyphen.
        open(page("[{\"expire_day\":\"12\",\"start_time\":\"2024-06-01 00:00:00\",\"expire_time\":\"2024-07-01 00:00:00\"}]", "1"));
        TextView enter = (TextView) activity.findViewById(R.id.tv_buy_rebuy);
        assertEquals("进组", enter.getText().toString());
        assertEquals("2024.06.01-2024.07.01", ((TextView) activity.findViewById(R.id.tv_buy_desc)).getText().toString());
        // A member's button opens the group chat with the classroom's group_id and leaves the
        // homepage open.
        enter.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassRoomChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g1", chat.getStringExtra("groupId"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineWithNoCachedPageTheTeachPlanLabelDoesNothing() {
        // With no active network and no page cached for this teacher the screen has no data, so
        // tapping the plan label starts nothing.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(TeacherCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeacherCenterActivity.class)
                        .putExtra("user_id", "t1")).setup().get();
        activity.findViewById(R.id.tv_teach_plan).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Receives the attention event through greenrobot EventBus's onEvent method convention. The
     * field holds the last event posted while the catcher was registered and stays null if none
     * was.
     */
    public static class EventCatcher {
        com.jalsaza.universitypie.model.EventBusModel.onAttentionStateEvent event;

        public void onEvent(com.jalsaza.universitypie.model.EventBusModel.onAttentionStateEvent event) {
            this.event = event;
        }
    }
}
