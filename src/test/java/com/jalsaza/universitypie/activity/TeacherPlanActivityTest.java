/*
 * Checks three things on the teacher plan screen: the title extra appears in the action bar, the
 * HTML-escaped data extra is loaded unescaped into a WebView, and any link the page follows goes
 * to BrowserActivity.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeacherPlanActivityTest {

    @Test
    public void thePlanShowsAndItsLinksOpenInTheBrowser() {
        TeacherPlanActivity activity = Robolectric.buildActivity(TeacherPlanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeacherPlanActivity.class)
                        .putExtra("data", "&lt;p&gt;暑期计划&lt;/p&gt;").putExtra("title", "王老师")).setup().get();
        assertEquals("王老师", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        WebView web = (WebView) activity.findViewById(R.id.wv_plan);
        // The extra holds &lt;p&gt; entities while the loaded data contains real tags, so the
        // screen unescapes the text before loading it.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("<p>暑期计划</p>"));

        // Returning true means the WebView does not load the link itself. Instead the screen
        // starts BrowserActivity with the URL under BROWSER_URL_INFO.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.campus.example/plan"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://m.campus.example/plan", browser.getStringExtra("BROWSER_URL_INFO"));
    }
}
