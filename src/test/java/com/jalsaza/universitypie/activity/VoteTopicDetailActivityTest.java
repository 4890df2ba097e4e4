/*
 * Robolectric tests for the vote topic screen, which loads subject-list for the subject_id in its
 * intent. open() sets the reply, builds the activity and checks the request. It then waits until
 * the list has the expected row count and the title is filled, so each test starts from a loaded
 * screen.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.page.CommunityHomePagerTest;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoteTopicDetailActivityTest {

    @Before
    public void setUp() {
        ApiStub.start();
        CommunityHomePagerTest.login();
    }

    /**
     * rows counts one adapter row ahead of the posts. A topic with one post has 2 rows and a topic
     * with none has 1.
     */
    private VoteTopicDetailActivity open(String json, int rows) {
        ApiStub.reply("subject-list", json);
        VoteTopicDetailActivity activity = Robolectric.buildActivity(VoteTopicDetailActivity.class,
                new Intent().putExtra("subject_id", "303").putExtra("subject_title", "投票")).setup().get();
        assertEquals("303", ApiStub.awaitRequest("subject-list").params.get("subject_id"));
        ListView list = (ListView) activity.findViewById(R.id.lvCommunityDetailList);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == rows
                && ((TextView) activity.findViewById(R.id.tvCommunityTitle)).getText().length() > 0);
        return activity;
    }

    @Test
    public void voteTopicListsVotesThatCanBeCastAndPostsANewVote() {
        VoteTopicDetailActivity activity = open("{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"info\":{\"title\":\"投票选城市\",\"is_focus\":\"0\"},"
                + "\"post\":[{\"id\":\"1201\",\"type\":\"5\",\"feed_block_type\":\"0\",\"content\":\"南方还是北方\",\"ext_do\":-1,"
                + "\"ext_vote\":[{\"post_id\":\"1201\",\"total_num\":4,\"item_content\":[\"南方\",\"北方\"],\"res_content\":[3,1]}]}]}}", 2);
        ListView list = (ListView) activity.findViewById(R.id.lvCommunityDetailList);
        // getView builds row 1, the vote post, directly, so the test does not depend on list
        // layout.
        View row = list.getAdapter().getView(1, null, list);
        ApiStub.reply("post-dovote", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"\"}");
        // Tapping the first option sends the post id as pid and the option's zero-based index 0 as
        // inum.
        row.findViewById(R.id.tv_vote_text01).performClick();
        ApiStub.Request vote = ApiStub.awaitRequest("post-dovote");
        assertEquals("1201", vote.params.get("pid"));
        assertEquals("0", vote.params.get("inum"));
        // After a successful vote the row shows bcv_nums01, the count for the first option.
        ApiStub.idleUntil(() -> row.findViewById(R.id.bcv_nums01).getVisibility() == View.VISIBLE);

        // tvSendPost opens BuildVoteActivity to start a new vote.
        activity.findViewById(R.id.tvSendPost).performClick();
        assertEquals(BuildVoteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void topicWithoutPostsStillShowsItsHeader() {
        VoteTopicDetailActivity activity = open("{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"info\":{\"title\":\"投票选城市\",\"is_focus\":\"1\"},\"post\":[]}}", 1);
        // The title is wrapped in # marks, and is_focus 1 shows tvAttention as selected.
        assertEquals("#投票选城市#", ((TextView) activity.findViewById(R.id.tvCommunityTitle)).getText().toString());
        assertTrue(activity.findViewById(R.id.tvAttention).isSelected());
    }
}
