/*
 * Checks the school verification screen. A name typed into the field is sent trimmed, the reply
 * code 1, 2 or 3 decides which result panel is shown, and an empty name is refused before any
 * request is sent.
 */
package com.jalsaza.universitypie.activity;

import android.view.View;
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SchoolRealActivityTest {

    private SchoolRealActivity activity;

    @Before
    public void setUp() {
        ApiStub.start();
        activity = Robolectric.buildActivity(SchoolRealActivity.class).setup().get();
    }

    private void search(String name) {
        ((EditText) activity.findViewById(R.id.etUni_name)).setText(name);
        activity.findViewById(R.id.tvSearch).performClick();
    }

    @Test
    public void realSchoolShowsYes() {
        ApiStub.reply("api-tool_school_verify", "{\"errcode\":\"0\",\"res\":\"1\"}");
        // The padding spaces must be trimmed before the name is sent.
        search(" 北京大学 ");
        assertEquals("北京大学", ApiStub.awaitRequest("api-tool_school_verify").params.get("uni_name"));
        View yes = activity.findViewById(R.id.llYes);
        ApiStub.idleUntil(() -> yes.getVisibility() == View.VISIBLE);
        // After a reply, the search-info panel stays visible and the search button is enabled
        // again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llSearchInfo).getVisibility());
        assertTrue(activity.findViewById(R.id.tvSearch).isEnabled());
    }

    @Test
    public void fakeAndUnknownSchoolsShowTheirPanels() {
        // A reply of "2" shows llNo.
        ApiStub.reply("api-tool_school_verify", "{\"errcode\":\"0\",\"res\":\"2\"}");
        search("野鸡大学");
        ApiStub.idleUntil(() -> activity.findViewById(R.id.llNo).getVisibility() == View.VISIBLE);
        // A later reply of "3" shows llSorry and must hide the llNo panel from the earlier search.
        ApiStub.reply("api-tool_school_verify", "{\"errcode\":\"0\",\"res\":\"3\"}");
        search("未知大学");
        ApiStub.idleUntil(() -> activity.findViewById(R.id.llSorry).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.llNo).getVisibility());
    }

    @Test
    public void emptyNameIsRefused() {
        search("");
        // An empty name gives a toast, and no request is recorded.
        assertEquals("学校名称不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(ApiStub.requests("api-tool_school_verify").isEmpty());
    }
}
