/*
 * Drives the hot-topic screen against one stubbed subject-category reply with five topics. It
 * checks how the topics are split between the tiles and the list, which detail screen each kind of
 * topic opens, and what the search bar shows and passes on. The user is logged in and the reply is
 * registered before the activity is built, because the request goes out during setup. The test
 * waits for the list adapter to hold its rows before it tries any click.
 */
package com.jalsaza.universitypie.page;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.BaoZhaoTopicDetailActivity;
import com.jalsaza.universitypie.activity.CommunityHotTopicActivity;
import com.jalsaza.universitypie.activity.CommunityHotTopicSearchActivity;
import com.jalsaza.universitypie.activity.CommunityTopicDetailActivity;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotTopicPageTest {

    /**
     * Five topics in reply order with differing send_type values, so each click can show which
     * detail screen was chosen. Only topics four and five reach the list, which is why the test
     * waits for an adapter count of 2.
     */
    public static final String TOPICS = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":["
            + "{\"id\":\"401\",\"title\":\"聊聊大学\",\"send_type\":\"1\",\"img\":\"a.jpg\",\"join_num\":\"10\"},"
            + "{\"id\":\"402\",\"title\":\"聊聊专业\",\"send_type\":\"0\",\"img\":\"b.jpg\",\"join_num\":\"11\"},"
            + "{\"id\":\"403\",\"title\":\"聊聊志愿\",\"send_type\":\"0\",\"img\":\"c.jpg\",\"join_num\":\"12\"},"
            + "{\"id\":\"404\",\"title\":\"晒晒书桌\",\"send_type\":\"2\",\"img\":\"d.jpg\",\"join_num\":\"13\"},"
            + "{\"id\":\"405\",\"title\":\"最难的一道题\",\"send_type\":\"0\",\"img\":\"e.jpg\",\"join_num\":\"14\"}]}";

    @Test
    public void topicsShowAsTilesAndListAndOpenByKind() {
        ApiStub.start();
        CommunityHomePagerTest.login();
        ApiStub.reply("subject-category", TOPICS);
        CommunityHotTopicActivity activity = Robolectric.buildActivity(CommunityHotTopicActivity.class,
                new Intent().putExtra("selectIndex", 1)).setup().get();
        // The screen asks for topics with is_intro set to 1.
        assertEquals("1", ApiStub.awaitRequest("subject-category").params.get("is_intro"));
        ListView list = (ListView) activity.findViewById(R.id.swipe_target);
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // a tile always opens the text detail, whatever the topic's kind
        activity.findViewById(R.id.tab1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Topic 401 has send_type 1, yet its tile still opens CommunityTopicDetailActivity.
        assertEquals(CommunityTopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("401", intent.getStringExtra("subject_id"));
        // the list starts at the fourth topic
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        intent = shadowOf(activity).getNextStartedActivity();
        // Topic 404 has send_type 2, and that kind opens BaoZhaoTopicDetailActivity instead of the
        // text detail.
        assertEquals(BaoZhaoTopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("404", intent.getStringExtra("subject_id"));

        EditText search = (EditText) activity.findViewById(R.id.etKeyWord);
        // The hint is a fixed prefix followed by the title of the last topic in the reply, topic
        // 405.
        assertEquals("大家都在聊~最难的一道题", search.getHint().toString());
        activity.findViewById(R.id.rl_search_root).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityHotTopicSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("大家都在聊~最难的一道题", intent.getStringExtra("seachHint"));
        // The search screen gets the same hint and all five topics, tiles and list together, not
        // just the two listed rows.
        assertEquals(5, intent.getParcelableArrayListExtra("data").size());
    }
}
