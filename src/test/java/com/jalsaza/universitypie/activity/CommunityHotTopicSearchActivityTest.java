/*
 * Checks the hot-topic search screen. It opens with the topics and hint passed in the intent,
 * sends the typed key to the stubbed API, and switches between the list, an empty view and an
 * error view depending on the reply. search() types a key and taps the search button. Each test
 * queues its reply before calling search(), except the failure test, which queues none so the
 * first request fails.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.CommunitySelectTopicModel;
import com.jalsaza.universitypie.page.CommunityHomePagerTest;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityHotTopicSearchActivityTest {

    private CommunityHotTopicSearchActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        ApiStub.start();
        CommunityHomePagerTest.login();
        ArrayList<CommunitySelectTopicModel> topics = new ArrayList<>();
        CommunitySelectTopicModel topic = new CommunitySelectTopicModel();
        topic.id = "402";
        topic.title = "聊聊专业";
        topics.add(topic);
        // The seachHint extra becomes the hint of the key field, and the data list fills the first
        // page, here with one topic.
        activity = Robolectric.buildActivity(CommunityHotTopicSearchActivity.class, new Intent()
                .putExtra("seachHint", "大家都在聊~聊聊专业").putParcelableArrayListExtra("data", topics)).setup().get();
        list = (ListView) activity.findViewById(R.id.swipe_target);
    }

    private void search(String key) {
        ((EditText) activity.findViewById(R.id.etKeyWord)).setText(key);
        activity.findViewById(R.id.tvSearch).performClick();
    }

    @Test
    public void searchListsMatchingTopicsThatOpenByKind() {
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("大家都在聊~聊聊专业", ((EditText) activity.findViewById(R.id.etKeyWord)).getHint().toString());
        ApiStub.reply("subject-search", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":["
                + "{\"id\":\"501\",\"title\":\"城市投票\",\"send_type\":\"1\"},{\"id\":\"502\",\"title\":\"城市印象\",\"send_type\":\"0\"}]}");
        search("城市");
        assertEquals("城市", ApiStub.awaitRequest("subject-search").params.get("key"));
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);
        // The first hit has send_type 1 and opens the vote topic page with its id as subject_id.
        // The second hit has send_type 0 and is not tapped.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoteTopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("501", intent.getStringExtra("subject_id"));
    }

    @Test
    public void emptyKeyListsAllTopicsAndNoHitShowsTheEmptyView() {
        ApiStub.reply("subject-category", com.jalsaza.universitypie.page.HotTopicPageTest.TOPICS);
        // An empty key is answered from subject-category with is_intro 1 instead of
        // subject-search, and that canned reply gives 5 rows.
        search("");
        assertEquals("1", ApiStub.awaitRequest("subject-category").params.get("is_intro"));
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 5);

        ApiStub.reply("subject-search", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[]}");
        search("没有的话题");
        // A result with no topics shows the empty view and hides the swipe layout around the list.
        ApiStub.idleUntil(() -> activity.findViewById(R.id.tvEmptyData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.swipe_load_layout).getVisibility());
    }

    @Test
    public void failedSearchShowsTheErrorViewWhoseTapRetries() {
        // No reply is queued yet, so this search fails and the error view becomes visible.
        search("城市");
        View error = activity.findViewById(R.id.view_error);
        ApiStub.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        ApiStub.reply("subject-search", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[{\"id\":\"501\",\"title\":\"城市投票\",\"send_type\":\"1\"}]}");
        // Tapping the error view repeats the search. Once it succeeds the error view hides and the
        // list returns, so two search requests are recorded in all.
        error.performClick();
        ApiStub.idleUntil(() -> error.getVisibility() == View.GONE && list.getAdapter().getCount() == 1
                && activity.findViewById(R.id.swipe_load_layout).getVisibility() == View.VISIBLE);
        assertEquals(2, ApiStub.requests("subject-search").size());
    }
}
