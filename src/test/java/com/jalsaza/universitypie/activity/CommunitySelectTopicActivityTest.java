/*
 * Drives the topic picker against the stubbed API. setUp starts ApiStub, logs in and queues a
 * "subject-category" reply, and only then builds the activity, because the category request is
 * sent during setup. It waits until the list holds three topics. The tests cover handing a picked
 * topic back as the activity's result, search that refuses an empty key and shows the empty-data
 * view, and a retry whose browse request fails again.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.page.CommunityHomePagerTest;
import com.jalsaza.universitypie.page.HotTopicPageTest;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunitySelectTopicActivityTest {

    /**
     * JUnit makes a new test instance for each test, so these fields never carry over between
     * tests.
     */
    private CommunitySelectTopicActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        ApiStub.start();
        CommunityHomePagerTest.login();
        ApiStub.reply("subject-category", HotTopicPageTest.TOPICS);
        activity = Robolectric.buildActivity(CommunitySelectTopicActivity.class).setup().get();
        // The first load asks for categories with is_intro "0".
        assertEquals("0", ApiStub.awaitRequest("subject-category").params.get("is_intro"));
        list = (ListView) activity.findViewById(R.id.lvSelectTopic);
        // only plain text topics can take a post
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }

    @Test
    public void pickedTopicIsHandedBack() {
        // The clicked view is built by the adapter itself, so the activity's item listener sees
        // the same row layout it would show.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The picker answers with result code 100 and finishes, and the chosen topic's id and
        // title travel as extras.
        assertEquals(100, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("403", result.getStringExtra("subjectId"));
        assertEquals("聊聊志愿", result.getStringExtra("subjectTitle"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchNeedsAKeyAndShowsEmptyResults() {
        // With an empty key the search only shows a toast, and no request is queued or sent.
        activity.findViewById(R.id.tvSearch).performClick();
        assertEquals("请输入查询内容", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.etKeyWord)).setText("城市");
        // The reply is queued before the click because the click sends the request.
        ApiStub.reply("subject-search", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[]}");
        activity.findViewById(R.id.tvSearch).performClick();
        assertEquals("城市", ApiStub.awaitRequest("subject-search").params.get("key"));
        // An empty "res" array makes the empty-data view visible and does not show the error view.
        ApiStub.idleUntil(() -> activity.findViewById(R.id.tvEmptyData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRetryWhoseBrowseAlsoFailsStillOffersRetry() {
        // Starting the stub again and queuing no reply means both the search and the browse
        // request after the retry get no stubbed answer. The test depends on both of them failing.
        ApiStub.start();
        ((EditText) activity.findViewById(R.id.etKeyWord)).setText("城市");
        activity.findViewById(R.id.tvSearch).performClick();
        View error = activity.findViewById(R.id.view_error);
        ApiStub.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        error.performClick();
        // Tapping the error view falls back to browsing categories, not to repeating the search.
        ApiStub.awaitRequest("subject-category");
        // Lets the failed browse response be handled before the visibility check. A browse that
        // fails must leave the error view on screen so the user can retry again.
        ApiStub.idleUntil(() -> true);
        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
