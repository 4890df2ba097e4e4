/*
 * Exercises ZuoWenSearchActivity. search() types a keyword into etKeyWord and taps tvSearch,
 * ApiStub answers zuowen-search with a res object holding a result list and a recommend list, and
 * the tests read the RecyclerView rows back through title(). A result opens ZuoWenDetailActivity
 * with the tapped essay's id. An empty result list shows recommendations and blocks paging until a
 * later search returns results, and a blank keyword sends nothing.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZuoWenSearchActivityTest {

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    /**
     * Reads the essay title of an on-screen row; it works only for rows whose layout has
     * tv_zuowen_title, which row 0 of a no-result search lacks, hence the null check in that test.
     */
    private static String title(RecyclerView list, int index) {
        return ((TextView) list.getChildAt(index).findViewById(R.id.tv_zuowen_title)).getText().toString();
    }

    private static void search(ZuoWenSearchActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.etKeyWord)).setText(keyword);
        activity.findViewById(R.id.tvSearch).performClick();
    }

    @Test
    public void searchesByTitleAndOpensAResult() {
        ApiStub.reply("zuowen-search", "{\"state\":\"1\",\"res\":{\"result\":[" + ZuoWenActivityTest.essay("s1", "难忘的春天")
                + "],\"recommend\":[]}}");
        ZuoWenSearchActivity activity = Robolectric.buildActivity(ZuoWenSearchActivity.class).setup().get();

        search(activity, "春天 作文");
        ApiStub.Request request = ApiStub.awaitRequest("zuowen-search");
        // The keyword goes out unchanged, inner space included, as the title param, and a new
        // search starts at break_count 0.
        assertEquals("春天 作文", request.params.get("title"));
        assertEquals("0", request.params.get("break_count"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_zuowens);
        ApiStub.idleUntil(() -> list.getChildCount() == 1);
        assertEquals("难忘的春天", title(list, 0));

        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZuoWenDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s1", next.getStringExtra("zuowen_id"));
    }

    @Test
    public void noResultShowsRecommendationsAndStopsPagingUntilAResultComes() {
        ApiStub.reply("zuowen-search", "{\"state\":\"1\",\"res\":{\"result\":[],\"recommend\":["
                + ZuoWenActivityTest.essay("r1", "推荐一") + "," + ZuoWenActivityTest.essay("r2", "推荐二") + "]}}");
        ZuoWenSearchActivity activity = Robolectric.buildActivity(ZuoWenSearchActivity.class).setup().get();
        search(activity, "不存在");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_zuowens);
        // Two recommendations give three children: the first row has no essay title view, and the
        // recommendations follow at positions 1 and 2.
        ApiStub.idleUntil(() -> list.getChildCount() == 3);
        assertNull(list.getChildAt(0).findViewById(R.id.tv_zuowen_title));
        assertEquals("推荐二", title(list, 2));

        ((SwipeToLoadLayout) activity.findViewById(R.id.swipe_load_layout)).setLoadingMore(true);
        // Load-more during a no-result search must not reach the server, so the request count is
        // still one.
        assertEquals(1, ApiStub.requests("zuowen-search").size());

        ApiStub.reply("zuowen-search", "{\"state\":\"1\",\"res\":{\"result\":[" + ZuoWenActivityTest.essay("s2", "母亲")
                + "],\"recommend\":[]}}");
        search(activity, "母亲");
        // A new search that has a real result sends a second request and replaces the
        // recommendation rows with the single result.
        ApiStub.idleUntil(() -> ApiStub.requests("zuowen-search").size() == 2 && list.getChildCount() == 1);
        assertEquals("母亲", title(list, 0));
    }

    @Test
    public void blankKeywordIsIgnored() {
        ZuoWenSearchActivity activity = Robolectric.buildActivity(ZuoWenSearchActivity.class).setup().get();
        // A keyword of only spaces counts as blank, so no search request is recorded.
        search(activity, "   ");
        ApiStub.idleUntil(() -> true);
        assertEquals(0, ApiStub.requests("zuowen-search").size());
    }
}
