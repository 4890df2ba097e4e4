/*
 * Drives the launch screen on Robolectric's paused main looper. A countdown label steps down once
 * per simulated second and opens the main screen when it runs out. Meanwhile an app-start POST may
 * return an ad image and a redirect route. Tapping the ad, or the skip label, opens main at once,
 * and the countdown must not open it a second time. Time moves only through advance, so every
 * label check depends on the milliseconds advanced before it.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivity1Test {

    @Before
    public void setUp() {
        ApiStub.start();
        // Clears any stored user so each launch starts logged out.
        AppPrefs.setUserInfo(null);
    }

    /**
     * Runs every main-looper task due within the given simulated milliseconds, which drives the
     * countdown.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String skipText(SplashActivity1 splash) {
        return ((TextView) splash.findViewById(R.id.tvBreak)).getText().toString();
    }

    /** A 1x1 24-bit BMP: every byte is below 0x80, so it passes through the stub's text replies unchanged. */
    private static String onePixelBmp() {
        char[] bmp = new char[58];
        bmp[0] = 'B';
        bmp[1] = 'M';
        bmp[2] = 58;
        bmp[10] = 54;
        bmp[14] = 40;
        bmp[18] = 1;
        bmp[22] = 1;
        bmp[26] = 1;
        bmp[28] = 24;
        bmp[34] = 4;
        bmp[54] = 0x40;
        bmp[55] = 0x60;
        bmp[56] = 0x20;
        return new String(bmp);
    }

    @Test
    public void countsDownAndOpensMain() {
        ApiStub.reply("app-start", "{\"errcode\":\"0\",\"state\":\"0\",\"res\":null}");
        SplashActivity1 splash = Robolectric.buildActivity(SplashActivity1.class).setup().get();
        // The label starts at 4. One tick has passed by 1500 ms (3) and three by 3500 ms (1). The
        // main screen opens only after 4500 ms, on the fourth tick.
        assertEquals("4  跳过", skipText(splash));
        advance(1500);
        assertEquals("3  跳过", skipText(splash));
        assertEquals("POST", ApiStub.awaitRequest("app-start").method);
        advance(2000);
        assertEquals("1  跳过", skipText(splash));
        assertNull(shadowOf(splash).getNextStartedActivity());
        advance(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // After opening main, the ad view is gone because this reply had state 0 and no image.
        assertEquals(View.GONE, splash.findViewById(R.id.ivBg).getVisibility());
    }

    @Test
    public void showsTheAdAndATapOpensMainWithItsRoute() {
        ApiStub.reply("splash-ad.bmp", onePixelBmp());
        // The image URL points back at the stub under baseUrl, with redirect_type 2. The route is
        // passed on when the ad is tapped.
        ApiStub.reply("app-start", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"img\":\"" + UrlConstants.baseUrl
                + "/splash-ad.bmp\",\"redirect_type\":\"2\",\"redirect_val\":\"\"}}");
        SplashActivity1 splash = Robolectric.buildActivity(SplashActivity1.class).setup().get();
        advance(1500);
        ImageView ad = (ImageView) splash.findViewById(R.id.ivBg);
        // Each check advances the clock by 10 ms so the image load's posted work can run before
        // the drawable is tested again.
        ApiStub.idleUntil(() -> {
            advance(10);
            return ad.getDrawable() != null;
        });
        assertEquals(View.VISIBLE, ad.getVisibility());

        ad.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("redirect_type"));
        // Main reads redirect_type 2 from the intent and goes straight on to the school ranking
        // screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(IndexSchoolRankActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipOpensMainOnce() {
        SplashActivity1 splash = Robolectric.buildActivity(SplashActivity1.class).setup().get();
        splash.findViewById(R.id.tvBreak).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Six seconds is past the full countdown, yet no second start follows the skip.
        advance(6000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Skipping before any time has passed leaves app-start unsent.
        assertTrue(ApiStub.requests("app-start").isEmpty());
    }

    @Test
    public void aSecondLaunchIntoARunningTaskCloses() {
        ActivityController<SplashActivity1> controller = Robolectric.buildActivity(SplashActivity1.class);
        // The task-root flag must be set before create. The screen checks it there, finishes and
        // never sets its layout, so tvBreak is null.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();
        assertTrue(controller.get().isFinishing());
        assertNull(controller.get().findViewById(R.id.tvBreak));
    }
}
