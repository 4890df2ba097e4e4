/*
 * Checks the top-10 screen. It requests "find-top10" with the viewer's uid and shows three posts
 * of types 0, 5 and 4, and each row opens the detail activity for its type. Scoring a type 4 post
 * sends "post-dograde" as soon as a score button is checked. The reply's count is then shown and
 * the buttons are locked. The row helper builds and binds a new holder each time, so every call
 * reflects the adapter's current data.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityTop10ActivityTest {

    /**
     * The row positions 0, 1 and 2 used by the tests follow this order. Each post's "type" decides
     * its layout and the activity a click opens.
     */
    private static final String TOP10 = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"top10\":["
            + "{\"id\":\"1001\",\"type\":\"0\",\"feed_block_type\":\"0\",\"content\":\"错题本\",\"user\":[{\"user_id\":\"2001\",\"nickname\":\"晨读的小林\"}]},"
            + "{\"id\":\"1002\",\"type\":\"5\",\"feed_block_type\":\"0\",\"content\":\"选专业\",\"ext_do\":-1,"
            + "\"ext_vote\":[{\"post_id\":\"1002\",\"total_num\":10,\"item_content\":[\"兴趣\",\"就业\"],\"res_content\":[6,4]}]},"
            + "{\"id\":\"1003\",\"type\":\"4\",\"feed_block_type\":\"0\",\"content\":\"黑板报\",\"ext_do\":-1,"
            + "\"ext_grade\":[{\"total_num\":23,\"avg_score\":8.1}]}]}}";

    private CommunityTop10Activity activity;
    private RecyclerView list;
    private String uid;

    @Before
    public void setUp() {
        ApiStub.start();
        uid = CommunityHomePagerTest.login().user_id;
        ApiStub.reply("find-top10", TOP10);
        activity = Robolectric.buildActivity(CommunityTop10Activity.class).setup().get();
        // The request is checked before the list because it is sent during setup, and its reply
        // was queued just above.
        assertEquals(uid, ApiStub.awaitRequest("find-top10").params.get("uid"));
        list = (RecyclerView) activity.findViewById(R.id.swipe_target);
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
    }

    /**
     * Not a row on screen but a holder created and bound on demand. Clicks on it reach the
     * listeners set during binding, and calling it again after the data changes shows the new
     * binding.
     */
    private View row(int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void topPostsOpenTheirDetails() {
        assertEquals("晨读的小林", ((TextView) row(0).findViewById(R.id.tvCommunityNickName)).getText().toString());
        // A type 0 post opens CommunityPostDetailActivity with its id as post_id.
        row(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityPostDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1001", intent.getStringExtra("post_id"));
        // A type 5 post opens the vote detail and a type 4 post opens BaoZhaoDetailActivity.
        row(1).performClick();
        assertEquals(CommunityVoteDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row(2).performClick();
        assertEquals(BaoZhaoDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scoringAPhotoPostLocksItsButtons() {
        View score = row(2);
        ApiStub.reply("post-dograde", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"avg_score\":\"7.9\",\"total_num\":24}}");
        ((RadioButton) score.findViewById(R.id.rb_source_6)).setChecked(true);
        ApiStub.Request request = ApiStub.awaitRequest("post-dograde");
        // pid is the post's id, and the score is the number of the checked button.
        assertEquals("1003", request.params.get("pid"));
        assertEquals("6", request.params.get("score"));
        // Binds row 2 again until it shows the reply's total_num of 24. This proves the adapter's
        // data was updated from the response, not just the old view.
        ApiStub.idleUntil(() -> "24".equals(((TextView) row(2).findViewById(R.id.tv_mark_nums)).getText().toString()));
        RadioGroup group = (RadioGroup) row(2).findViewById(R.id.rg_sources);
        // After scoring, the chosen button stays checked and the group's buttons are disabled,
        // checked here on the child at index 5.
        assertEquals(R.id.rb_source_6, group.getCheckedRadioButtonId());
        assertFalse(group.getChildAt(5).isEnabled());
    }
}
