/*
 * Tests the mall web screen by passing URLs straight to the WebViewClient that CreditActivity puts
 * on its webView field. For each URL it checks which screen is started, with which extras, and
 * whether the mall finishes. Each test starts logged out with the stub running. Between setUp and
 * tearDown the test object stays registered on the default EventBus, so its two onEvent overloads
 * record tab-change objects and String events in one list, in the order they arrive.
 */
package com.jalsaza.universitypie.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.EventBusModel.onChangeHomaTabEvent;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreditActivityTest {

    /**
     * One list for both overloads; reading index 0 as a tab event relies on nothing else being
     * posted earlier in the same test.
     */
    private final List<Object> events = new ArrayList<>();

    public void onEvent(onChangeHomaTabEvent event) {
        events.add(event);
    }

    public void onEvent(String event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        ApiStub.start();
        AppPrefs.setUserInfo(null);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static CreditActivity open() {
        // navColor and titleColor are passed as colour resource ids, not as colour values.
        return Robolectric.buildActivity(CreditActivity.class, new Intent().putExtra("url", "http://127.0.0.1:9/mall")
                .putExtra("navColor", R.color.white).putExtra("titleColor", R.color.text_green)).setup().get();
    }

    @Test
    public void theMallsNativeLinksOpenAppScreens() {
        CreditActivity mall = open();
        WebView webView = mall.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // native_control links carry a type code after type=, and extra values such as user_id
        // follow after &.
        client.shouldOverrideUrlLoading(webView, "gaokao://native_control/type=1");
        assertEquals(UserBindPhoneActivity.class.getName(),
                shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
        client.shouldOverrideUrlLoading(webView, "gaokao://native_control/type=6&user_id=9001");
        assertEquals("9001", shadowOf(mall).getNextStartedActivity().getStringExtra("user_id"));
        client.shouldOverrideUrlLoading(webView, "gaokao://native_control/type=3");
        assertEquals(1, shadowOf(mall).getNextStartedActivity().getIntExtra("from_type", 0));
        // A buygoldorder link is split at '?': the part before it becomes send_url, the query
        // becomes send_data, and PayChooseActivity is started with type 4.
        client.shouldOverrideUrlLoading(webView, "http://m.campus.example/app/buygoldorder?goods_id=7&num=2");
        Intent order = shadowOf(mall).getNextStartedActivity();
        assertEquals(PayChooseActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(4, order.getIntExtra("type", 0));
        assertEquals("http://m.campus.example/app/buygoldorder", order.getStringExtra("send_url"));
        assertEquals("goods_id=7&num=2", order.getStringExtra("send_data"));

        // type=7 posts a tab change to index 3 marked isFromOther and finishes the mall.
        client.shouldOverrideUrlLoading(webView, "gaokao://native_control/type=7");
        assertEquals(3, ((onChangeHomaTabEvent) events.get(0)).tabIndex);
        assertTrue(((onChangeHomaTabEvent) events.get(0)).isFromOther);
        assertTrue(mall.isFinishing());

        // A fresh screen is opened because the first one has already finished; type=12 posts
        // "buySuccess" and sets RESULT_OK.
        CreditActivity second = open();
        shadowOf(second.webView).getWebViewClient().shouldOverrideUrlLoading(second.webView, "gaokao://native_control/type=12");
        assertTrue(events.contains("buySuccess"));
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
    }

    @Test
    public void aBackLinkClosesTheMallWithoutLoadingIt() {
        CreditActivity mall = open();
        // A URL containing dbback finishes the mall instead of being loaded, which is why the last
        // loaded URL must differ from it.
        String back = "http://127.0.0.1:9/mall?dbback";
        shadowOf(mall.webView).getWebViewClient().shouldOverrideUrlLoading(mall.webView, back);
        assertTrue(mall.isFinishing());
        assertNotEquals(back, shadowOf(mall.webView).getLastLoadedUrl());
    }
}
