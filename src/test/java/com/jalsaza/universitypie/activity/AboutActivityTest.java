/*
 * Covers AboutActivity's intro text, agreement link and hidden version tap. setUp starts ApiStub
 * and overwrites the interface cache entry for appAboutPath, so each test begins without a
 * remembered intro. The first test shows that a fetched intro is written back to that cache. A
 * later screen then shows it at once, and still shows it after its own request is handled.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() {
        ApiStub.start();
        AppDatabaseHelper.getInstance().saveInterfaceCache(UrlConstants.appAboutPath, "");
    }

    private static String intro(AboutActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void theIntroComesFromTheServerAndIsKeptForNextTime() {
        ApiStub.reply("app-about", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"一款升学工具\"}");
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The intro is fetched with GET; the text then appears only after the reply has been
        // delivered on the main looper.
        assertEquals("GET", ApiStub.awaitRequest("app-about").method);
        ApiStub.idleUntil(() -> "一款升学工具".equals(intro(screen)));

        ApiStub.start();
        // This screen is built after ApiStub.start again, with no new reply registered. The intro
        // it shows at once, before its request is even awaited, must come from what the first
        // screen kept.
        AboutActivity offline = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("一款升学工具", intro(offline));
        ApiStub.awaitRequest("app-about");
        // An always-true condition just lets pending callbacks run, so the next check sees the
        // text after the second request has been handled.
        ApiStub.idleUntil(() -> true);
        assertEquals("一款升学工具", intro(offline));
    }

    @Test
    public void theAgreementOpensAndTheVersionHidesTheChannel() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Only the version number shows at first; the channel stays hidden until the taps below.
        assertEquals("版本号:1.0", ((TextView) screen.findViewById(R.id.ll_app_versin)).getText().toString());
        screen.findViewById(R.id.tv_xieyi).performClick();
        Intent agreement = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(UrlConstants.userAgreementUrl, agreement.getStringExtra("BROWSER_URL_INFO"));
        // Twenty-four taps raise no toast, and the 25th shows a toast starting with "come from: ",
        // so the channel first appears on the 25th tap.
        for (int i = 0; i < 24; i++) {
            screen.findViewById(R.id.ll_app_versin).performClick();
        }
        assertNull(ShadowToast.getLatestToast());
        screen.findViewById(R.id.ll_app_versin).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("come from: "));
    }
}
