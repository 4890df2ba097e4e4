/*
 * Tests the community feed adapter through MainActivity's community tab. CommunityHomePagerTest
 * helpers log in, stub post-feedv350 with a six-item sample feed and wait for the list. row()
 * binds a fresh holder for any adapter position, so rows off screen and rebinds after a model
 * change can be checked, and next() pops the activity each click started. Positions in the sample
 * feed are fixed: 0 and 4 are plain posts, 1 a vote, 2 a topic card and 3 a scored post. Each row
 * type's clicks, API calls and detail screens are checked against these positions.
 */
package com.jalsaza.universitypie.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.BaoZhaoDetailActivity;
import com.jalsaza.universitypie.activity.CommunityPostDetailActivity;
import com.jalsaza.universitypie.activity.CommunityTopicDetailActivity;
import com.jalsaza.universitypie.activity.CommunityUserCenterActivity;
import com.jalsaza.universitypie.activity.CommunityVoteDetailActivity;
import com.jalsaza.universitypie.activity.MainActivity;
import com.jalsaza.universitypie.activity.VoteTopicDetailActivity;
import com.jalsaza.universitypie.page.CommunityHomePagerTest;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityFeedAdapterTest {

    private MainActivity activity;
    private RecyclerView list;

    /**
     * Id of the logged-in user; vote requests must carry it as uid.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        ApiStub.start();
        uid = CommunityHomePagerTest.login().user_id;
        ApiStub.reply("post-feedv350", CommunityHomePagerTest.sampleFeed());
        activity = CommunityHomePagerTest.openCommunityTab();
        list = CommunityHomePagerTest.feedList(activity, 6);
    }

    /**
     * Creates a holder of the view type the adapter reports for the position and binds it without
     * the RecyclerView's own layout. Every call gives a new view, so any state seen here comes
     * from the adapter's model and not from an earlier view.
     */
    private View row(int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Each call pops one started intent, so the calls must match the clicks one for one.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheDetailOfTheirPostType() {
        View normal = row(0);
        // A plain row opens the post, its avatar opens the author's user centre and its topic tag
        // opens the topic detail, each with its own id extra.
        normal.performClick();
        Intent intent = next();
        assertEquals(CommunityPostDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1001", intent.getStringExtra("post_id"));
        normal.findViewById(R.id.ivHeadView).performClick();
        intent = next();
        assertEquals(CommunityUserCenterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2001", intent.getStringExtra("user_id"));
        TextView topic = (TextView) normal.findViewById(R.id.tvSubjectInfoTitle);
        assertEquals("#高考冲刺经验#", topic.getText().toString());
        topic.performClick();
        intent = next();
        assertEquals(CommunityTopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("301", intent.getStringExtra("subject_id"));

        // The other row types open their own detail screens; row 4 is a second plain post with id
        // 1005, which shows the id comes from the bound position.
        row(1).performClick();
        assertEquals(CommunityVoteDetailActivity.class.getName(), next().getComponent().getClassName());
        row(3).performClick();
        assertEquals(BaoZhaoDetailActivity.class.getName(), next().getComponent().getClassName());
        row(4).performClick();
        intent = next();
        assertEquals(CommunityPostDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1005", intent.getStringExtra("post_id"));
    }

    @Test
    public void votingSendsTheZeroBasedOptionAndShowsTheCounts() {
        View vote = row(1);
        assertEquals(View.GONE, vote.findViewById(R.id.bcv_nums01).getVisibility());
        ApiStub.reply("post-dovote", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"\"}");
        // Tapping the second option sends inum 1: options are numbered from zero in the request,
        // while the view ids count from 01.
        vote.findViewById(R.id.tv_vote_text02).performClick();
        ApiStub.Request request = ApiStub.awaitRequest("post-dovote");
        assertEquals("POST", request.method);
        assertEquals("1002", request.params.get("pid"));
        assertEquals("1", request.params.get("inum"));
        assertEquals(uid, request.params.get("uid"));
        // The count views stay GONE until the vote reply arrives.
        ApiStub.idleUntil(() -> vote.findViewById(R.id.bcv_nums01).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, vote.findViewById(R.id.tv_vote_nums02).getVisibility());
        // the vote is kept in the row's model, so a rebind shows the results too
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.bcv_nums01).getVisibility());

        // After the vote, the other-answers link opens the vote detail with edit set to true.
        row(1).findViewById(R.id.tv_other_answers).performClick();
        Intent intent = next();
        assertEquals(CommunityVoteDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("edit", false));
    }

    @Test
    public void scoringSendsTheScoreAndLocksTheButtons() {
        View score = row(3);
        // Before scoring, the row shows 23 ratings; the reply's total_num of 24 replaces it.
        assertEquals("23", ((TextView) score.findViewById(R.id.tv_mark_nums)).getText().toString());
        ApiStub.reply("post-dograde", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"post_id\":\"1003\",\"avg_score\":\"8.0\",\"total_num\":24}}");
        ((RadioButton) score.findViewById(R.id.rb_source_8)).setChecked(true);
        ApiStub.Request request = ApiStub.awaitRequest("post-dograde");
        assertEquals("1003", request.params.get("pid"));
        assertEquals("8", request.params.get("score"));
        // row(3) rebinds on each poll, so the wait passes only once the adapter's model holds the
        // new total.
        ApiStub.idleUntil(() -> "24".equals(((TextView) row(3).findViewById(R.id.tv_mark_nums)).getText().toString()));
        RadioGroup group = (RadioGroup) row(3).findViewById(R.id.rg_sources);
        assertEquals(R.id.rb_source_8, group.getCheckedRadioButtonId());
        // Once the score is sent, the chosen button stays checked and the buttons are disabled;
        // the first child stands for the whole group.
        assertFalse(group.getChildAt(0).isEnabled());
    }

    @Test
    public void topicCardSwapsItsTopicAndOpensItByKind() {
        View card = row(2);
        TextView topic = (TextView) card.findViewById(R.id.tvTopicMessage);
        assertEquals("“你最想去哪座城市读大学？”", topic.getText().toString());
        ApiStub.reply("post-refresh_recommend_subject",
                "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"id\":\"303\",\"title\":\"投票选城市\",\"send_type\":\"1\"}}");
        card.findViewById(R.id.ivChangeData).performClick();
        ApiStub.Request request = ApiStub.awaitRequest("post-refresh_recommend_subject");
        // The swap request carries the card's own id, 2010, and the subject it shows, 302.
        assertEquals("2010", request.params.get("id"));
        assertEquals("302", request.params.get("subject_id"));
        ApiStub.idleUntil(() -> topic.getText().toString().equals("“投票选城市”"));
        // The card text now comes from the reply, and tvWantToSay opens the swapped topic 303;
        // with its send_type of 1, the target is VoteTopicDetailActivity.
        card.findViewById(R.id.tvWantToSay).performClick();
        Intent intent = next();
        assertEquals(VoteTopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("303", intent.getStringExtra("subject_id"));
    }
}
