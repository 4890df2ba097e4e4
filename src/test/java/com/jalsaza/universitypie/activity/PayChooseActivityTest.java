/*
 * Tests PayChooseActivity, which signs an order through an endpoint chosen by the intent's type,
 * shows it, and on payment posts a PayResultModel on EventBus, then finishes. setUp registers the
 * test on EventBus and tearDown unregisters it, so onEvent collects every posted result in
 * results. Failed signing, refusals and a missing login each close the screen.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.widget.TextView;

import com.ipaynow.plugin.PayPlugin;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.EventBusModel.PayResultModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayChooseActivityTest {

    /**
     * mhtOrderAmt "1990" is expected to show as ¥19.9, i.e. the amount divided by 100.
     */
    private static final String ORDER = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"mhtOrderNo\":\"P100\","
            + "\"mhtOrderName\":\"志愿填报卡\",\"mhtOrderAmt\":\"1990\",\"mhtOrderDetail\":\"一年有效\","
            + "\"mhtOrderStartTime\":\"20260301123000\",\"appId\":\"app\"}}";

    /**
     * Filled only by onEvent, and empty at the start of each test because JUnit builds a new
     * instance per test.
     */
    private final List<PayResultModel> results = new ArrayList<>();

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        AppPrefs.setUserInfo(user);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * This EventBus finds subscriber methods by the name onEvent and the event type of their
     * parameter.
     */
    public void onEvent(PayResultModel result) {
        results.add(result);
    }

    private static PayChooseActivity open(Intent intent) {
        return Robolectric.buildActivity(PayChooseActivity.class, intent).setup().get();
    }

    private static String text(PayChooseActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void anOrderStaysUnpaidUntilTheBillingAnswersPaid() {
        ApiStub.reply("paicard-repay-sign", ORDER);
        // Type 3 with an order_no re-signs that order through paicard-repay-sign, sending it as
        // orderno.
        PayChooseActivity screen = open(new Intent().putExtra("type", 3).putExtra("order_no", "A1"));
        assertEquals("A1", ApiStub.awaitRequest("paicard-repay-sign").params.get("orderno"));
        ApiStub.idleUntil(() -> "P100".equals(text(screen, R.id.tv_order_id)));
        assertEquals("¥19.9", text(screen, R.id.tv_price));
        assertEquals("志愿填报卡", text(screen, R.id.tv_order_name));

        // A WeChat tap with no paid answer posts no result and leaves the screen open. After
        // PayPlugin.answerNextPaid, the Alipay tap posts status 1, type 3 and order P100, then
        // finishes.
        screen.findViewById(R.id.tv_pay_wechat).performClick();
        ApiStub.idleUntil(() -> true);
        assertTrue(results.isEmpty());
        assertFalse(screen.isFinishing());

        PayPlugin.answerNextPaid();
        screen.findViewById(R.id.tv_pay_ali).performClick();
        ApiStub.idleUntil(screen::isFinishing);
        assertEquals(1, results.size());
        assertEquals(1, results.get(0).status);
        assertEquals(3, results.get(0).type);
        assertEquals("P100", results.get(0).orderNo);
    }

    @Test
    public void eachKindOfOrderIsSignedByItsOwnRequest() {
        // Type 1 signs through postlisten-pay-sign with post_id and reply_id; type 2 through
        // paicard-pay-sign with sertype "0".
        open(new Intent().putExtra("type", 1).putExtra("post_id", "5").putExtra("reply_id", "6"));
        ApiStub.Request listen = ApiStub.awaitRequest("postlisten-pay-sign");
        assertEquals("5", listen.params.get("post_id"));
        assertEquals("6", listen.params.get("reply_id"));
        open(new Intent().putExtra("type", 2));
        assertEquals("0", ApiStub.awaitRequest("paicard-pay-sign").params.get("sertype"));
        // Type 4 posts to the send_url endpoint, with send_data split on '&' and '='. "a=1&b=2&c"
        // gives a=1 and b=2, and c, which has no '=', is dropped.
        open(new Intent().putExtra("type", 4).putExtra("send_url", "vip-pay-sign").putExtra("send_data", "a=1&b=2&c"));
        ApiStub.Request custom = ApiStub.awaitRequest("vip-pay-sign");
        assertEquals("1", custom.params.get("a"));
        assertEquals("2", custom.params.get("b"));
        assertFalse(custom.params.containsKey("c"));
    }

    @Test
    public void failuresCloseTheScreenAndALoginIsNeeded() {
        // With no type, signing goes through post-pay-sign; a refusal toasts its errmsg and
        // finishes. A type 2 with no registered reply, and a repay with state "0", also finish.
        ApiStub.reply("post-pay-sign", "{\"errcode\":\"1\",\"state\":\"0\",\"errmsg\":\"已购买\"}");
        PayChooseActivity refused = open(new Intent().putExtra("post_id", "5"));
        ApiStub.idleUntil(refused::isFinishing);
        assertEquals("已购买", ShadowToast.getTextOfLatestToast());
        PayChooseActivity failed = open(new Intent().putExtra("type", 2));
        ApiStub.idleUntil(failed::isFinishing);
        ApiStub.reply("paicard-repay-sign", "{\"errcode\":\"0\",\"state\":\"0\"}");
        PayChooseActivity noOrder = open(new Intent().putExtra("type", 3).putExtra("order_no", "A2"));
        ApiStub.idleUntil(noOrder::isFinishing);

        // Logged out, the screen finishes during setup and starts UserLoginActivity.
        AppPrefs.setUserInfo(null);
        PayChooseActivity loggedOut = open(new Intent().putExtra("type", 2));
        assertTrue(loggedOut.isFinishing());
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
    }
}
