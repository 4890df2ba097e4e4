/*
 * Robolectric tests for the daily-study page inside NewsIndexActivity. setUp signs in a fixed user
 * and queues a one-tab reply for "api-news". Each test then queues or withholds a "news-daystudy"
 * reply, builds the activity, and waits for the page's ListView to gain an adapter. The tests
 * cover row rendering and the screens rows open, view recycling, offset paging in steps of five,
 * and the tap-to-retry view after a failure.
 */
package com.jalsaza.universitypie.page;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.CommunityPostDetailActivity;
import com.jalsaza.universitypie.activity.NewsIndexActivity;
import com.jalsaza.universitypie.activity.ZuoWenDetailActivity;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DayStudyPageTest {

    /**
     * A single tab, so the pager holds only the daily-study page.
     */
    private static final String TABS = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"tab_list\":["
            + "{\"tab_id\":\"0\",\"tab_name\":\"每日一学\"}]}}";
    /**
     * One item with one child. The item's url becomes the zuowen_id extra, the child's url becomes
     * the post_id extra, and the name is parsed as a date.
     */
    private static final String STUDY = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[{\"id\":\"1\",\"name\":\"20170301\","
            + "\"title\":\"今日作文\",\"img\":\"\",\"url\":\"z9\",\"redirect_type\":\"13\","
            + "\"child\":[{\"id\":\"2\",\"title\":\"热帖\",\"url\":\"p3\",\"redirect_type\":\"8\"}]}]}";

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
        // The tabs reply is queued before each test builds the activity, because the tab request
        // goes out during setup.
        ApiStub.reply("api-news", TABS);
    }

    private static ListView open(NewsIndexActivity activity) {
        // The list is searched inside vpNewsContent. It is null until the pager has built the
        // page, so callers check for null first.
        ListView list = (ListView) activity.findViewById(R.id.vpNewsContent).findViewById(R.id.swipe_target);
        return list;
    }

    @Test
    public void showsTheDaysStudyAndOpensItsItems() {
        ApiStub.reply("news-daystudy", STUDY);
        NewsIndexActivity activity = Robolectric.buildActivity(NewsIndexActivity.class).setup().get();
        // The first page asks for offset 0.
        assertEquals("0", ApiStub.awaitRequest("news-daystudy").params.get("break_count"));
        ApiStub.idleUntil(() -> open(activity) != null && open(activity).getAdapter() != null);
        ListView list = open(activity);
        // populateItems lays the rows out, so that getChildAt(0) returns a real row view.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        // The name 20170301 is rendered as 2017年03月01日.
        assertEquals("2017年03月01日", ((TextView) row.findViewById(R.id.tvPaperTime)).getText().toString());
        assertEquals("今日作文", ((TextView) row.findViewById(R.id.tvFTitle)).getText().toString());

        row.findViewById(R.id.rlTopInfo).performClick();
        Intent essay = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZuoWenDetailActivity.class.getName(), essay.getComponent().getClassName());
        assertEquals("z9", essay.getStringExtra("zuowen_id"));
        ((LinearLayout) row.findViewById(R.id.llChilContent)).getChildAt(0).performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityPostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("p3", post.getStringExtra("post_id"));
    }

    @Test
    public void aRecycledRowShowsTheChildrenOfItsNewItem() {
        // The substring drops everything up to and including the first '['. This places a new item
        // with an empty child list before STUDY's item, inside the same res array.
        ApiStub.reply("news-daystudy", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[{\"id\":\"9\",\"name\":\"20170302\","
                + "\"title\":\"无子项\",\"img\":\"\",\"child\":[]}," + STUDY.substring(STUDY.indexOf('[') + 1));
        NewsIndexActivity activity = Robolectric.buildActivity(NewsIndexActivity.class).setup().get();
        ApiStub.idleUntil(() -> open(activity) != null && open(activity).getAdapter() != null);
        ListView list = open(activity);
        // Position 0 has no children, so its child container is hidden.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.llChilContent).getVisibility());
        // The same view is passed back as the recycled view for position 1. The adapter must make
        // the container visible again for an item that has a child.
        row = list.getAdapter().getView(1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.llChilContent).getVisibility());
    }

    @Test
    public void loadsMoreFiveAtATimeUntilAnEmptyPage() {
        ApiStub.reply("news-daystudy", STUDY);
        NewsIndexActivity activity = Robolectric.buildActivity(NewsIndexActivity.class).setup().get();
        ApiStub.idleUntil(() -> open(activity) != null && open(activity).getAdapter() != null);
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) activity.findViewById(R.id.swipe_load_layout);

        ApiStub.reply("news-daystudy", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[]}");
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> ApiStub.requests("news-daystudy").size() == 2 && !swipe.isLoadingMore());
        // The offset advances by 5 even though the first page held only one item.
        assertEquals("5", ApiStub.requests("news-daystudy").get(1).params.get("break_count"));
        // The empty page adds nothing, so the single row remains.
        assertEquals(1, open(activity).getAdapter().getCount());
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> !swipe.isLoadingMore());
        // After the empty page, load-more sends no further request.
        assertEquals(2, ApiStub.requests("news-daystudy").size());
    }

    @Test
    public void failedLoadShowsATapToRetryView() {
        // No reply is queued, so the first load fails and the no-data view appears.
        NewsIndexActivity activity = Robolectric.buildActivity(NewsIndexActivity.class).setup().get();
        ApiStub.awaitRequest("news-daystudy");
        View noData = activity.findViewById(R.id.llNoData);
        ApiStub.idleUntil(() -> noData.getVisibility() == View.VISIBLE);

        ApiStub.reply("news-daystudy", STUDY);
        // Tapping tvNoData retries the load. Once it succeeds, the list is shown and the no-data
        // view is hidden.
        activity.findViewById(R.id.tvNoData).performClick();
        ApiStub.idleUntil(() -> open(activity).getVisibility() == View.VISIBLE && open(activity).getAdapter() != null);
        assertEquals(View.GONE, noData.getVisibility());
    }
}
