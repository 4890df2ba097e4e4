/*
 * Tests OrderListActivity, which lists the user's orders from user-record-list, 30 per page, paged
 * by a break_count offset. setUp stores user 1001 and waits for the two ORDERS rows. The unpaid A1
 * exercises paying and cancelling; load more, refresh and failed loads check the offset.
 */
package com.jalsaza.universitypie.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.EventBusModel.PayResultModel;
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

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    /**
     * A1 is unpaid (pay_status "0") with price 19.9 and a buy_time; A2 is paid and has no
     * buy_time.
     */
    private static final String ORDERS = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":["
            + "{\"order_no\":\"A1\",\"remark\":\"志愿填报卡\",\"true_price\":\"19.9\",\"pay_status\":\"0\",\"type\":\"4\","
            + "\"buy_time\":\"2026-03-01 12:30:00\"},"
            + "{\"order_no\":\"A2\",\"remark\":\"专家一对一\",\"true_price\":\"99\",\"pay_status\":\"1\",\"type\":\"5\"}]}";

    private OrderListActivity screen;
    private ListView list;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        AppPrefs.setUserInfo(user);
        ApiStub.reply("user-record-list", ORDERS);
        screen = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        list = (ListView) screen.findViewById(R.id.swipe_target);
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    /**
     * Builds a fresh row view from the adapter on each call, so it reflects the list as it is now.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersAreListedAndAnUnpaidOneCanBePaid() {
        ApiStub.Request request = ApiStub.awaitRequest("user-record-list");
        assertEquals("0", request.params.get("break_count"));
        assertEquals("30", request.params.get("pagesize"));
        View unpaid = row(0);
        assertEquals("A1", text(unpaid, R.id.tv_order_no));
        assertEquals("志愿填报卡", text(unpaid, R.id.tv_title));
        // Price is shown with a ¥ prefix; only the unpaid row shows tv_go_pay.
        assertEquals("¥19.9", text(unpaid, R.id.tv_price));
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.tv_go_pay).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.tv_go_pay).getVisibility());

        unpaid.findViewById(R.id.tv_go_pay).performClick();
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayChooseActivity.class.getName(), pay.getComponent().getClassName());
        // Paying an order opens PayChooseActivity with type 3 and its order_no, the path that
        // re-signs an existing order in PayChooseActivityTest.
        assertEquals(3, pay.getIntExtra("type", -1));
        assertEquals("A1", pay.getStringExtra("order_no"));

        // A paid PayResultModel of type 3 makes the screen reload its list, seen as a second
        // request.
        PayResultModel paid = new PayResultModel();
        paid.status = 1;
        paid.type = 3;
        EventBus.getDefault().post(paid);
        ApiStub.idleUntil(() -> ApiStub.requests("user-record-list").size() == 2);
    }

    @Test
    public void anUnpaidOrderCanBeCancelled() {
        // Cancelling goes through a confirm dialog, then paicard-pay-close with orderno A1. On
        // success the row leaves the list, A2 moves to row 0, and a toast confirms.
        ApiStub.reply("paicard-pay-close", "{\"errcode\":\"0\",\"state\":\"1\"}");
        row(0).findViewById(R.id.tv_cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("A1", ApiStub.awaitRequest("paicard-pay-close").params.get("orderno"));
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        assertEquals("A2", text(row(0), R.id.tv_order_no));
    }

    @Test
    public void moreOrdersLoadPageByPageAndARefreshStartsOver() {
        ApiStub.reply("user-record-list", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":["
                + "{\"order_no\":\"A3\",\"remark\":\"测评\",\"pay_status\":\"1\",\"type\":\"1\"}]}");
        // Load more appends the one-order reply at offset 30, giving 3 rows. Refresh restarts at
        // break_count "0" and replaces the list with that reply's single row.
        screen.onLoadMore();
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("30", ApiStub.requests("user-record-list").get(1).params.get("break_count"));
        assertEquals("A3", text(row(2), R.id.tv_order_no));
        screen.onRefresh();
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("0", ApiStub.requests("user-record-list").get(2).params.get("break_count"));
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() {
        // After ApiStub.start(), load more ends in the connection-error toast. The retry still
        // asks for break_count "30", so a failure does not advance the page.
        ApiStub.start();
        screen.onLoadMore();
        ApiStub.idleUntil(() -> "连接服务器失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        screen.onLoadMore();
        ApiStub.idleUntil(() -> ApiStub.requests("user-record-list").size() == 2);
        assertEquals("30", ApiStub.requests("user-record-list").get(1).params.get("break_count"));
    }
}
