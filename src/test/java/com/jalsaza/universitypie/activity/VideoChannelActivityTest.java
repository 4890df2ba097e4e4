/*
 * Robolectric tests for the paid video list. setUp answers classroom-videocenter with two videos
 * and waits until both rows are laid out in the RecyclerView, so status() can index children by
 * adapter position. The tests check purchase labels, the pay dialog and its success and
 * insufficient-gold outcomes, opening the player, and load-more paging.
 */
package com.jalsaza.universitypie.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.VideoModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoChannelActivityTest {

    /**
     * v1 has permiss 1 and counts as bought. v2 has permiss 0 and a permiss_gold of 30, the price
     * its label and pay dialog show; its svip_gold is never asserted.
     */
    private static final String VIDEOS = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":["
            + "{\"id\":\"v1\",\"name\":\"函数专题\",\"permiss\":\"1\",\"buy_num\":\"88\",\"record_stream\":\"http://cdn.example/v1.mp4\"},"
            + "{\"id\":\"v2\",\"name\":\"导数专题\",\"permiss\":\"0\",\"permiss_gold\":\"30\",\"svip_gold\":\"20\","
            + "\"permiss_alert\":\"购买后可观看\"}]}";

    private VideoChannelActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        AppPrefs.setUserInfo(user);
        ApiStub.reply("classroom-videocenter", VIDEOS);
        activity = Robolectric.buildActivity(VideoChannelActivity.class).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.rv_datas);
        // The adapter is only set once data is bound, so the null check must pass before the child
        // count is read.
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
    }

    /**
     * Indexes children directly, which holds because setUp waits until exactly two rows are on
     * screen.
     */
    private TextView status(int position) {
        return (TextView) list.getChildAt(position).findViewById(R.id.tv_buy_status);
    }

    @Test
    public void aBoughtVideoOpensThePlayer() {
        assertEquals("0", ApiStub.awaitRequest("classroom-videocenter").params.get("break_count"));
        assertEquals("已购买", status(0).getText().toString());
        assertEquals("30金砖", status(1).getText().toString());
        // A bought row opens RecordVideoActivity and passes the whole VideoModel as a serializable
        // extra.
        list.getChildAt(0).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordVideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("v1", ((VideoModel) player.getSerializableExtra("video_model")).id);
    }

    @Test
    public void payingForAVideoMarksItBought() {
        ApiStub.reply("classroomvideo-pay", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"购买成功\"}");
        // Tapping the unbought row shows the pay dialog instead of the player.
        list.getChildAt(1).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("30金砖开通", ((TextView) pay.findViewById(R.id.tvPremissBuy)).getText().toString());
        pay.findViewById(R.id.tvPremissBuy).performClick();
        // The pay request names the video as vid and the buyer as uid.
        ApiStub.Request request = ApiStub.awaitRequest("classroomvideo-pay");
        assertEquals("v2", request.params.get("vid"));
        assertEquals("1001", request.params.get("uid"));
        // On success the row label changes to 已购买 and the reply's res text appears as a toast.
        ApiStub.idleUntil(() -> "已购买".contentEquals(status(1).getText()));
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooLittleGoldOffersARecharge() {
        // errcode 91 with state 0 is the reply that makes the screen offer a recharge.
        ApiStub.reply("classroomvideo-pay", "{\"errcode\":\"91\",\"state\":\"0\"}");
        list.getChildAt(1).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.tvPremissBuy).performClick();
        // The recharge prompt is a separate dialog, so the test waits until the latest dialog is
        // no longer the pay dialog.
        ApiStub.idleUntil(() -> ShadowDialog.getLatestDialog() != pay);
        Dialog recharge = ShadowDialog.getLatestDialog();
        assertEquals("您的金砖数不足，无法完成购买",
                ((TextView) recharge.findViewById(R.id.tv_dialog_content)).getText().toString());
        // Confirming opens BrowserActivity. The row keeps its price label because nothing was
        // bought.
        recharge.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals(BrowserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("30金砖", status(1).getText().toString());
    }

    @Test
    public void loadMoreAppendsTheNextPage() {
        ApiStub.reply("classroom-videocenter", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":["
                + "{\"id\":\"v3\",\"name\":\"数列专题\",\"permiss\":\"1\"}]}");
        ((com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout) activity.findViewById(R.id.swipe_load_layout))
                .setLoadingMore(true);
        // The one new video is appended after the two from setUp, giving 3 items, and its request
        // asks for offset 30.
        ApiStub.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("30", ApiStub.awaitRequest("classroom-videocenter").params.get("break_count"));
    }
}
