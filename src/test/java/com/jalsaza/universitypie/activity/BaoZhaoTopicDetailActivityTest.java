/*
 * Exercises BaoZhaoTopicDetailActivity, a list of posts for one subject. It checks that the list
 * loads for the subject_id extra, that a post can be scored from its own row, that the send button
 * opens the photo composer, and that a load-more attempted offline is sent again once online.
 * ApiStub answers each named endpoint with queued JSON and records each request, so the assertions
 * inspect exactly what the activity asked for.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.page.CommunityHomePagerTest;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaoZhaoTopicDetailActivityTest {

    @Test
    public void photoTopicScoresPostsAndSendsPhotosThroughThePicker() {
        ApiStub.start();
        CommunityHomePagerTest.login();
        // One post with ext_grade of 3 scorers. The list adapter then reports one entry more than
        // the posts, so position 1 is this post's row.
        ApiStub.reply("subject-list", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"info\":{\"title\":\"晒晒书桌\",\"is_focus\":\"0\"},"
                + "\"post\":[{\"id\":\"1301\",\"type\":\"4\",\"feed_block_type\":\"0\",\"content\":\"我的书桌\",\"ext_do\":-1,"
                + "\"ext_grade\":[{\"total_num\":3,\"avg_score\":6.0}]}]}}");
        BaoZhaoTopicDetailActivity activity = Robolectric.buildActivity(BaoZhaoTopicDetailActivity.class,
                new Intent().putExtra("subject_id", "404").putExtra("subject_title", "晒晒书桌")).setup().get();
        // The subject-list request must carry the subject_id extra, 404, not anything taken from
        // the title.
        assertEquals("404", ApiStub.awaitRequest("subject-list").params.get("subject_id"));
        ListView list = (ListView) activity.findViewById(R.id.lvCommunityDetailList);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);

        // getView with a null convertView builds a fresh row bound to position 1. Its radio
        // buttons therefore act on post 1301.
        View row = list.getAdapter().getView(1, null, list);
        // Queued before the button is checked, because checking sends post-dograde immediately.
        ApiStub.reply("post-dograde", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"avg_score\":\"7.0\",\"total_num\":4}}");
        ((RadioButton) row.findViewById(R.id.rb_source_10)).setChecked(true);
        ApiStub.Request request = ApiStub.awaitRequest("post-dograde");
        assertEquals("1301", request.params.get("pid"));
        assertEquals("10", request.params.get("score"));
        // The row is rebuilt on every poll because the adapter rebinds after the score reply. A
        // row taken earlier would still show the old, enabled state.
        ApiStub.idleUntil(() -> !((RadioGroup) list.getAdapter().getView(1, null, list).findViewById(R.id.rg_sources)).getChildAt(0).isEnabled());
        assertFalse(list.getAdapter().getView(1, null, list).findViewById(R.id.rb_source_10).isEnabled());

        // The send button must open CommunityBaoZhaoActivity, allowing up to 9 pictures, with from
        // set to 1.
        activity.findViewById(R.id.tvSendPost).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityBaoZhaoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(9, intent.getIntExtra("maxNums", 0));
        assertEquals(1, intent.getIntExtra("from", 0));
    }

    @Test
    public void aLoadMoreTriedOfflineIsAskedForAgainOnceOnline() {
        ApiStub.start();
        CommunityHomePagerTest.login();
        ApiStub.reply("subject-list", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"info\":{\"title\":\"晒晒书桌\",\"is_focus\":\"0\"},"
                + "\"post\":[{\"id\":\"1301\",\"type\":\"4\",\"feed_block_type\":\"0\",\"content\":\"我的书桌\"}]}}");
        BaoZhaoTopicDetailActivity activity = Robolectric.buildActivity(BaoZhaoTopicDetailActivity.class,
                new Intent().putExtra("subject_id", "405")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lvCommunityDetailList);
        // Waits for the first page, so the request below is a load-more and not the initial load.
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the first onLoadMore must send nothing. The original network
        // info is kept so it can be restored for the second call.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.onLoadMore();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.onLoadMore();
        // Exactly two subject-list requests, the initial load and the online load-more, prove the
        // offline attempt was dropped rather than queued.
        ApiStub.idleUntil(() -> ApiStub.requests("subject-list").size() == 2);
        // The load-more sent back online carries break_count 30, so the refused offline attempt
        // did not move the paging value.
        assertEquals("30", ApiStub.requests("subject-list").get(1).params.get("break_count"));
    }
}
