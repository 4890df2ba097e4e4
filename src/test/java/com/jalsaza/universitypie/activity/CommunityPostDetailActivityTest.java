/*
 * Exercises the post detail screen against the stubbed API: loading a post with its replies,
 * replying, liking, the actions in the more sheet, deleting a reply (which needs VIP), locating a
 * reply, failures, deleted posts and push entry. setUp logs a user in and keeps the id, and post()
 * builds a post-info reply owned by a chosen user. open() queues that reply, builds the activity
 * and idles until the list holds the post and its single reply. When no reply is to be located,
 * the extras intentReplyId and intentReplyReplyId are set to zero.
 */
package com.jalsaza.universitypie.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityPostDetailActivityTest {

    /**
     * Id of the user logged in by setUp. Passing it to post() as the owner makes the viewer the
     * author of the post.
     */
    private String uid;

    @Before
    public void setUp() {
        ApiStub.start();
        uid = CommunityHomePagerTest.login().user_id;
    }

    /**
     * Canned post-info reply for post 1001, with three likes, one liking user and one top-level
     * reply r1 that has one like. ownerId becomes the author's user id.
     */
    static String post(String ownerId) {
        return "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"info\":{\"id\":\"1001\",\"content\":\"数学最后一百天怎么提分？\","
                + "\"good_num\":\"3\",\"reply_num\":\"1\",\"create_time\":\"10分钟前\",\"img\":[],"
                + "\"user\":[{\"user_id\":\"" + ownerId + "\",\"nickname\":\"晨读的小林\"}],"
                + "\"subject_info\":[{\"id\":\"301\",\"title\":\"高考冲刺经验\",\"send_type\":0}],"
                + "\"good_user\":[{\"user_id\":\"2002\",\"nickname\":\"阿哲同学\"}]},"
                + "\"reply\":[{\"id\":\"r1\",\"reply_id\":\"0\",\"content\":\"每天两道压轴题\",\"good_num\":\"1\",\"floor_num\":\"1\","
                + "\"user\":[{\"user_id\":\"2003\",\"nickname\":\"七班宣传委员\"}]}]}}";
    }

    private CommunityPostDetailActivity open(String json, Intent intent) {
        ApiStub.reply("post-info", json);
        CommunityPostDetailActivity activity = Robolectric.buildActivity(CommunityPostDetailActivity.class,
                intent.putExtra("post_id", "1001").putExtra("post_title", "")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lvCommunityDetailList);
        // A count of 2 means the post header row plus reply r1.
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return activity;
    }

    private CommunityPostDetailActivity open(String ownerId) {
        // With zero in both reply extras no reply is located, so the load carries no loc
        // parameter.
        return open(post(ownerId), new Intent().putExtra("intentReplyId", "zero").putExtra("intentReplyReplyId", "zero"));
    }

    @Test
    public void postShowsWithRepliesAndAReplyIsSentAndListed() {
        CommunityPostDetailActivity activity = open("2001");
        ApiStub.Request load = ApiStub.awaitRequest("post-info");
        assertEquals("1001", load.params.get("post_id"));
        assertNull(load.params.get("loc"));
        assertEquals("数学最后一百天怎么提分？", ((TextView) activity.findViewById(R.id.tvCommunitContent)).getText().toString());
        // The topic title is shown wrapped in # signs.
        assertEquals("#高考冲刺经验#", ((TextView) activity.findViewById(R.id.tvTopicTitle)).getText().toString());

        ((EditText) activity.findViewById(R.id.etCoummunityContent)).setText("谢谢分享");
        ApiStub.reply("reply-send", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[{\"id\":\"r2\",\"reply_id\":\"0\",\"content\":\"谢谢分享\","
                + "\"user\":[{\"user_id\":\"" + uid + "\",\"nickname\":\"测试同学\"}]}]}");
        activity.findViewById(R.id.iputviewSend).performClick();
        ApiStub.Request send = ApiStub.awaitRequest("reply-send");
        assertEquals("1001", send.params.get("post_id"));
        // With no reply chosen, reply_id 0 addresses the post itself.
        assertEquals("0", send.params.get("reply_id"));
        assertEquals("谢谢分享", send.params.get("content"));
        ListView list = (ListView) activity.findViewById(R.id.lvCommunityDetailList);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 3);
        // After sending, the new reply is listed, so 2 rows become 3. The reply total goes from
        // the post's reply_num of 1 to 2, and the input is cleared.
        assertEquals("所有评论 2", ((TextView) activity.findViewById(R.id.tv_reply_all_nums)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.etCoummunityContent)).getText().toString());
    }

    @Test
    public void replyToAReplyCarriesItsIdAndLikesCount() {
        CommunityPostDetailActivity activity = open("2001");
        ListView list = (ListView) activity.findViewById(R.id.lvCommunityDetailList);
        // Row 1 is reply r1. Tapping its reply area makes r1 the target of the next send.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.llItemReply).performClick();
        ((EditText) activity.findViewById(R.id.etCoummunityContent)).setText("同意");
        activity.findViewById(R.id.iputviewSend).performClick();
        assertEquals("r1", ApiStub.awaitRequest("reply-send").params.get("reply_id"));

        ApiStub.reply("post-good", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"点赞成功\"}");
        activity.findViewById(R.id.ll_post_zan).performClick();
        ApiStub.Request like = ApiStub.awaitRequest("post-good");
        assertEquals("1001", like.params.get("post_id"));
        // Liking the post sends an empty reply_id, and the like count goes from good_num 3 to 4.
        assertEquals("", like.params.get("reply_id"));
        TextView zan = (TextView) activity.findViewById(R.id.tv_post_zan);
        ApiStub.idleUntil(() -> "4".equals(zan.getText().toString()));

        // ApiStub is started again before the reply like, so the next awaited request is the one
        // for r1 and not the earlier post like.
        ApiStub.start();
        ApiStub.reply("post-good", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"点赞成功\"}");
        row.findViewById(R.id.llAttention).performClick();
        assertEquals("r1", ApiStub.awaitRequest("post-good").params.get("reply_id"));
        TextView replyZan = (TextView) row.findViewById(R.id.tvCommunityItemAttention);
        // The reply's own like count goes from 1 to 2.
        ApiStub.idleUntil(() -> "2".equals(replyZan.getText().toString()));
    }

    /**
     * Opens the more sheet from the title bar and clicks the row whose text equals item. The test
     * fails if no row matches.
     */
    private void sheet(CommunityPostDetailActivity activity, String item) {
        activity.findViewById(R.id.right_image).performClick();
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_sheet_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = (TextView) items.getChildAt(i).findViewById(R.id.tv_sheet_item);
            if (item.equals(text.getText().toString())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    @Test
    public void ownerDeletesThePostAfterConfirming() {
        CommunityPostDetailActivity activity = open(uid);
        sheet(activity, "删除");
        // Choosing delete first opens a confirm dialog, and the request is sent only after its
        // confirm button is clicked.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ApiStub.reply("post-dodelete", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"删除成功\"}");
        confirm.findViewById(R.id.tv_dialog_confirm).performClick();
        ApiStub.Request request = ApiStub.awaitRequest("post-dodelete");
        assertEquals("POST", request.method);
        assertEquals("1001", request.params.get("post_id"));
        // No like request is made on the way to deleting, and the screen closes once the delete
        // succeeds.
        assertTrue(ApiStub.requests("post-good").isEmpty());
        ApiStub.idleUntil(activity::isFinishing);
    }

    @Test
    public void othersReportThePost() {
        CommunityPostDetailActivity activity = open("2001");
        ApiStub.reply("post-report", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"举报成功\"}");
        sheet(activity, "举报");
        ApiStub.Request request = ApiStub.awaitRequest("post-report");
        assertEquals("1001", request.params.get("post_id"));
        // The report carries the post id and the logged-in user's id.
        assertEquals(uid, request.params.get("uid"));
    }

    @Test
    public void deletingAReplyNeedsVip() {
        // The stored user is kept so that VIP info can be added to it later in the test.
        UserInfoModelNew user = AppPrefs.getUserInfo();
        CommunityPostDetailActivity activity = open(uid);
        ListView list = (ListView) activity.findViewById(R.id.lvCommunityDetailList);
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_post_delete).performClick();
        // Without VIP info, a dialog shows and no delete request is sent.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ApiStub.requests("reply-delete").isEmpty());

        // One entry in vip_info is enough. After it is stored, tapping delete again sends
        // reply-delete for r1, and the list drops from 2 rows to 1.
        user.vip_info = new java.util.ArrayList<>();
        user.vip_info.add(new UserInfoModelNew.VipInfoModel());
        AppPrefs.setUserInfo(user);
        ApiStub.reply("reply-delete", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"\"}");
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_post_delete).performClick();
        assertEquals("r1", ApiStub.awaitRequest("reply-delete").params.get("reply_id"));
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void aReplyFromANoticeIsLocated() {
        // A real reply id in intentReplyId is sent as loc.
        open(post("2001"), new Intent().putExtra("intentReplyId", "r1").putExtra("intentReplyReplyId", "zero"));
        assertEquals("r1", ApiStub.awaitRequest("post-info").params.get("loc"));
    }

    @Test
    public void failedLoadShowsTheErrorViewWhoseTapReloads() {
        // No post-info reply is queued, so the load fails, and the screen stays open with the
        // error view showing.
        CommunityPostDetailActivity activity = Robolectric.buildActivity(CommunityPostDetailActivity.class, new Intent()
                .putExtra("post_id", "1001").putExtra("intentReplyId", "zero").putExtra("intentReplyReplyId", "zero")).setup().get();
        View error = activity.findViewById(R.id.view_error);
        ApiStub.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(!activity.isFinishing());
        ApiStub.reply("post-info", post("2001"));
        // Once a reply is queued, tapping the error view reloads and the list fills.
        error.performClick();
        ListView list = (ListView) activity.findViewById(R.id.lvCommunityDetailList);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void deletedPostSaysSoAndCloses() {
        // A reply with errcode 1 makes the screen show errmsg as a toast and then close.
        ApiStub.reply("post-info", "{\"errcode\":\"1\",\"state\":\"0\",\"errmsg\":\"帖子已被删除\"}");
        CommunityPostDetailActivity activity = Robolectric.buildActivity(CommunityPostDetailActivity.class, new Intent()
                .putExtra("post_id", "1001").putExtra("intentReplyId", "zero").putExtra("intentReplyReplyId", "zero")).setup().get();
        ApiStub.idleUntil(activity::isFinishing);
        assertEquals("帖子已被删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushOpensLoginFirstAndBackGoesHome() {
        // An empty stored user counts as logged out, so a push entry opens login first.
        AppPrefs.setUserInfo(new UserInfoModelNew());
        CommunityPostDetailActivity guest = Robolectric.buildActivity(CommunityPostDetailActivity.class, new Intent()
                .putExtra("post_id", "1001").putExtra("isPush", true)).setup().get();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        CommunityHomePagerTest.login();
        CommunityPostDetailActivity activity = open(post("2001"), new Intent().putExtra("isPush", true)
                .putExtra("intentReplyId", "zero").putExtra("intentReplyReplyId", "zero"));
        // Pressing back after a push entry opens the main screen and finishes this one.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushLoadsAsTheUserWhoLoggedIn() {
        AppPrefs.setUserInfo(new UserInfoModelNew());
        ActivityController<CommunityPostDetailActivity> controller = Robolectric.buildActivity(CommunityPostDetailActivity.class,
                new Intent().putExtra("post_id", "1001").putExtra("isPush", true)
                        .putExtra("intentReplyId", "zero").putExtra("intentReplyReplyId", "zero")).setup();
        // The user logs in after the screen was built as a guest. Taking the activity through stop
        // and restart sends the load with the new user's uid.
        String newUid = CommunityHomePagerTest.login().user_id;
        controller.pause().stop().restart().start().resume();
        assertEquals(newUid, ApiStub.awaitRequest("post-info").params.get("uid"));
    }

    @Test
    public void theMoreButtonWorksBeforeThePostHasLoaded() {
        // The post never loads here, and tapping the more button must not close the screen.
        CommunityPostDetailActivity activity = Robolectric.buildActivity(CommunityPostDetailActivity.class, new Intent()
                .putExtra("post_id", "1001").putExtra("intentReplyId", "zero").putExtra("intentReplyReplyId", "zero")).setup().get();
        activity.findViewById(R.id.right_image).performClick();
        assertTrue(!activity.isFinishing());
    }
}
