/*
 * Robolectric tests that drive BrowserActivity through its WebView. Each test opens the activity
 * with an Intent carrying an address under "BROWSER_URL_INFO", then acts as the page would,
 * through the shadow WebViewClient, the JavaScript bridge or the "local_obj" interface. It then
 * checks the loaded URL, the script evaluated back, or the next started activity. pageCalls plays
 * one bridge round trip: a wvjbscheme queue URL makes the app evaluate the fetch-queue script, and
 * the test feeds that script's callback a JSON array of messages. Before each test, ApiStub is
 * started and the stored user is cleared, so tests are logged out until login().
 */
package com.jalsaza.universitypie.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.EventBusModel.PayResultModel;
import com.jalsaza.universitypie.model.usuallyModel.TaskShareBean;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.widget.FailreView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Loopback port 9 with a query already present, so the expected loaded URL appends the user
     * parameters with '&' rather than '?'.
     */
    private static final String PAGE = "http://127.0.0.1:9/page?x=1";

    private BrowserActivity browser;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() {
        // Runs before each test: ApiStub.start() first, then the stored user is cleared, so every
        // test starts logged out.
        ApiStub.start();
        AppPrefs.setUserInfo(null);
    }

    /**
     * Stores a user whose only set field is user_id "1001". Loaded URLs and bridge answers are
     * expected to carry that id, and AppUtils.md5("1001") as gkptoken.
     */
    private static void login() {
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        AppPrefs.setUserInfo(user);
    }

    /**
     * setup() runs the activity through create, start and resume. findViewById can return null
     * when the activity finishes during setup, as with no address, so client is then left null.
     */
    private void open(Intent intent) {
        browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        webView = (WebView) browser.findViewById(R.id.webview);
        client = webView == null ? null : shadowOf(webView).getWebViewClient();
    }

    private void open() {
        open(new Intent().putExtra("BROWSER_URL_INFO", PAGE));
    }

    /**
     * Runs the tasks posted to the main looper; bridge scripts and EventBus-driven scripts are
     * checked only after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every evaluateJavascript call replaces this value, so it only shows the latest script the
     * app sent.
     */
    private String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The page sends one bridge message; returns the script the app answered with. */
    private String pageCalls(String message) {
        // Loading this URL is the page's signal that messages are queued. The app must answer by
        // evaluating the fetch-queue script, as asserted below.
        client.shouldOverrideUrlLoading(webView, "wvjbscheme://__WVJB_QUEUE_MESSAGE__");
        idle();
        assertEquals("WebViewJavascriptBridge._fetchQueue();", lastScript());
        // The page's queue arrives as a JSON array. Wrapping the message in brackets sends a queue
        // of exactly one message.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("[" + message + "]");
        idle();
        return lastScript();
    }

    /**
     * Pops the next started Intent and names it by component class, or by action for implicit
     * intents such as ACTION_VIEW; returns null when nothing was started. Each call consumes one
     * intent, so checks must follow the order in which screens start.
     */
    private String nextScreen() {
        Intent next = shadowOf(browser).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void thePageLoadsWithTheUserAndTheBridgeAnswersIt() {
        login();
        open();
        // For user 1001 the page is loaded as PAGE + "&uid=1001&gkptoken=" + md5("1001").
        assertEquals(PAGE + "&uid=1001&gkptoken=" + AppUtils.md5("1001"), shadowOf(webView).getLastLoadedUrl());
        // A message with callbackId cb_1 must come back in a _handleMessageFromNative call with
        // responseId cb_1 and the user id.
        String user = pageCalls("{\"handlerName\":\"userinfoFn\",\"callbackId\":\"cb_1\"}");
        assertTrue(user, user.startsWith("WebViewJavascriptBridge._handleMessageFromNative("));
        assertTrue(user, user.contains("\"responseId\":\"cb_1\"") && user.contains("1001"));
        String app = pageCalls("{\"handlerName\":\"appinfoFn\",\"data\":{},\"callbackId\":\"cb_2\"}");
        assertTrue(app, app.contains("\"responseId\":\"cb_2\"") && app.contains("GKAPPTYPE"));

        // A plain "finishLogin" string, and later a PayResultModel, posted on the default EventBus
        // make the app push loginFn and payFn messages to the page without being asked.
        EventBus.getDefault().post("finishLogin");
        idle();
        assertTrue(lastScript(), lastScript().contains("\"handlerName\":\"loginFn\"") && lastScript().contains("1001"));
        PayResultModel paid = new PayResultModel();
        paid.status = 1;
        paid.orderNo = "P100";
        EventBus.getDefault().post(paid);
        idle();
        assertTrue(lastScript(), lastScript().contains("\"handlerName\":\"payFn\"") && lastScript().contains("P100"));
    }

    @Test
    public void theBridgeOpensNativeScreens() {
        login();
        open();
        // With no callbackId, payFn opens PayChooseActivity with type 4 and passes send_url
        // through; PayChooseActivityTest covers how type 4 uses it.
        pageCalls("{\"handlerName\":\"payFn\",\"data\":{\"send_url\":\"vip-pay-sign\",\"send_data\":\"a=1\"}}");
        Intent pay = shadowOf(browser).getNextStartedActivity();
        assertEquals(PayChooseActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(4, pay.getIntExtra("type", -1));
        assertEquals("vip-pay-sign", pay.getStringExtra("send_url"));
        pageCalls("{\"handlerName\":\"teacherFn\",\"data\":{\"user_id\":\"9001\"},\"callbackId\":\"cb_3\"}");
        assertEquals(TeacherCenterActivity2.class.getName(), nextScreen());
        pageCalls("{\"handlerName\":\"universityFn\",\"data\":{\"uni_id\":\"5\"}}");
        // Only the "UNI_ID_FLAG" extra is checked here, not the class of the started screen.
        assertEquals("5", shadowOf(browser).getNextStartedActivity().getStringExtra("UNI_ID_FLAG"));
        pageCalls("{\"handlerName\":\"answerFn\",\"data\":{\"post_id\":\"77\"}}");
        assertEquals(HandleQuestionActivity.class.getName(), nextScreen());
        // outLinkFn leaves the app through an implicit ACTION_VIEW intent, while openUrlFn below
        // loads the address in the same WebView.
        pageCalls("{\"handlerName\":\"outLinkFn\",\"data\":{\"url\":\"http://shop.example/x\"}}");
        assertEquals(Intent.ACTION_VIEW, nextScreen());
        pageCalls("{\"handlerName\":\"openUrlFn\",\"data\":{\"url\":\"http://127.0.0.1:9/next\"}}");
        assertEquals("http://127.0.0.1:9/next", shadowOf(webView).getLastLoadedUrl());
        pageCalls("{\"handlerName\":\"loginFn\"}");
        assertEquals(UserLoginActivity.class.getName(), nextScreen());
        pageCalls("{\"handlerName\":\"nativeSCUFn\"}");
        assertEquals(SelectSchoolScoreActivity.class.getName(), nextScreen());
        // After nativeSCUFn starts the score-selection screen, the browser is expected to be
        // finishing.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aShareAskedByThePageReportsBackToItsCallback() {
        login();
        open();
        // shareFn answers at once with responseId cb_5 and 200, before any share target is chosen.
        // shareCallback lies under UrlConstants.baseUrl, so the later callback request reaches
        // ApiStub.
        String answer = pageCalls("{\"handlerName\":\"shareFn\",\"callbackId\":\"cb_5\",\"data\":{\"shareTitle\":\"志愿攻略\","
                + "\"sharedsc\":\"三步填好志愿\",\"shareurl\":\"http://m.example/s\",\"shareCallback\":\""
                + com.jalsaza.universitypie.UrlConstants.baseUrl + "/share-done?id=3\"}}");
        assertTrue(answer, answer.contains("\"responseId\":\"cb_5\"") && answer.contains("200"));
        // The reply is registered before the tap. Choosing QQ in the share dialog makes the app
        // call share-done with id 3, taken from the callback URL's query, and then toast success.
        ApiStub.reply("share-done", "{\"errcode\":\"0\",\"state\":\"1\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.qq).performClick();
        assertEquals("3", ApiStub.awaitRequest("share-done").params.get("id"));
        assertTrue(ShadowToast.showedToast("分享成功"));
    }

    @Test
    public void aLinkThatNeedsALoginReloadsWithTheUser() {
        // Logged out here: a same-host link with needlogin=1 first sends the user to the login
        // screen.
        open();
        client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:9/vip?needlogin=1");
        assertEquals(UserLoginActivity.class.getName(), nextScreen());
        login();
        Robolectric.buildActivity(UserLoginActivity.class).setup();
        EventBus.getDefault().post("finishLogin");
        assertEquals("http://127.0.0.1:9/vip?needlogin=1&uid=1001&gkptoken=" + AppUtils.md5("1001"),
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aLinkToAnotherSiteThatNeedsALoginReloadsWithoutTheUser() {
        open();
        // For a link on a different host, the reload after login keeps the address unchanged, so
        // the user id and token are not appended.
        client.shouldOverrideUrlLoading(webView, "http://other.example/vip?needlogin=1");
        login();
        Robolectric.buildActivity(UserLoginActivity.class).setup();
        EventBus.getDefault().post("finishLogin");
        assertEquals("http://other.example/vip?needlogin=1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aFailedPageCanBeRetriedAndBackWalksTheHistory() {
        open(new Intent().putExtra("BROWSER_URL_INFO", PAGE).putExtra("isPush", true));
        // A load error is expected to add a FailreView as the last child of fl_root and show it.
        // Clicking it hides the view and reloads the WebView exactly once.
        client.onReceivedError(webView, -2, "offline", PAGE);
        ViewGroup root = (ViewGroup) browser.findViewById(R.id.fl_root);
        FailreView fail = (FailreView) root.getChildAt(root.getChildCount() - 1);
        assertEquals(View.VISIBLE, fail.getVisibility());
        fail.performClick();
        assertEquals(View.GONE, fail.getVisibility());
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // While the WebView can go back, back walks its history. With no history left, and the
        // intent marked isPush, back starts MainActivity and finishes.
        shadowOf(webView).setCanGoBack(true);
        browser.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        browser.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void withoutAnAddressTheScreenClosesAndEventsCloseIt() {
        // With no address, setup toasts and finishes. The string event "finishBrowser" closes a
        // browser opened normally.
        open(new Intent());
        assertEquals("网络地址不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(browser.isFinishing());
        open();
        EventBus.getDefault().post("finishBrowser");
        assertTrue(browser.isFinishing());
    }

    @Test
    public void thePagesShareMetaOffersASharePaidBackAsATask() throws Exception {
        login();
        TaskShareBean task = new TaskShareBean();
        task.id = "T1";
        task.type = "moments";
        // shareParams carries the TaskShareBean whose id and type come back in the share callback
        // below.
        open(new Intent().putExtra("BROWSER_URL_INFO", PAGE).putExtra("shareParams", task));
        View share = browser.findViewById(R.id.right_image);
        // The page calls the app through the JavaScript interface registered as "local_obj". The
        // test calls its showSource by reflection, and setAccessible lets the call through even if
        // the class is not public.
        Object page = shadowOf(webView).getJavascriptInterface("local_obj");
        Method showSource = page.getClass().getMethod("showSource",
                String.class, String.class, String.class, String.class, String.class);
        showSource.setAccessible(true);
        // With "no" as the last argument the share button stays hidden; with a share URL and "yes"
        // it is shown.
        showSource.invoke(page, "标题", "描述", "", "", "no");
        idle();
        assertEquals(View.GONE, share.getVisibility());
        showSource.invoke(page, "标题", "描述", "", "http://m.example/s", "yes");
        idle();
        assertEquals(View.VISIBLE, share.getVisibility());

        share.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Picking wechat_circle reports the share to user-taskcallback with the task id as
        // callback_id, the task type and the user id, then toasts success.
        sheet.findViewById(R.id.wechat_circle).performClick();
        ApiStub.Request callback = ApiStub.awaitRequest("user-taskcallback");
        assertEquals("T1", callback.params.get("callback_id"));
        assertEquals("moments", callback.params.get("type"));
        assertEquals("1001", callback.params.get("uid"));
        assertTrue(ShadowToast.showedToast("分享成功"));
    }
}
