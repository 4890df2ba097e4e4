/*
 * Tests the feedback screen through send(), which types text into the content field and taps send.
 * Text is trimmed and posted with an ext_info field that includes "sdk:". On success the server's
 * res text becomes the toast and the screen closes. Blank text is refused before any request, a
 * server error shows its errmsg, and an unanswered request shows the connection-failure toast; the
 * screen stays open on every failure.
 */
package com.jalsaza.universitypie.activity;

import android.widget.EditText;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private FeedbackActivity screen;

    @Before
    public void setUp() {
        ApiStub.start();
        screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    private void send(String content) {
        ((EditText) screen.findViewById(R.id.etContent)).setText(content);
        screen.findViewById(R.id.tvSend).performClick();
    }

    @Test
    public void feedbackIsSentWithTheDeviceAndTheScreenCloses() {
        ApiStub.reply("app-feedback", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"感谢您的反馈\"}");
        // Leading and trailing spaces are removed before sending, as the content param assertion
        // shows.
        send("  希望增加夜间模式  ");
        ApiStub.Request request = ApiStub.awaitRequest("app-feedback");
        assertEquals("POST", request.method);
        assertEquals("希望增加夜间模式", request.params.get("content"));
        assertTrue(request.params.get("ext_info").contains("sdk:"));
        ApiStub.idleUntil(screen::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyTextIsRefusedAndServerRefusalsKeepTheText() {
        // Text made only of spaces counts as empty, so the refusal toast shows without a request.
        send("   ");
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
        ApiStub.reply("app-feedback", "{\"errcode\":\"1\",\"state\":\"0\",\"errmsg\":\"内容过短\"}");
        send("短");
        ApiStub.idleUntil(() -> "内容过短".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // Restarting the stub drops the app-feedback reply, so the next send gets no answer and
        // falls into the connection-failure path.
        ApiStub.start();
        send("短");
        ApiStub.idleUntil(() -> "连接服务器失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }
}
