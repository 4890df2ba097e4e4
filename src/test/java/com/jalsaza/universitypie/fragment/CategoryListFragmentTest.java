/*
 * Drives CategoryListFragment inside FMActivity. setUp binds a MusicService to the activity, opens
 * the find tab, taps More on the only group and waits until the fragment shows the two children of
 * the first fm-clist-one page. The tests then follow a child into SecondCategoryFragment, page
 * with load-more until an empty page stops it, recover from a failed refresh, and pull to refresh
 * with no network. Paging is checked through break_count: 0 for the first page, 30 for the next.
 */
package com.jalsaza.universitypie.fragment;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.FMActivity;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.service.MusicService;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryListFragmentTest {

    /**
     * Builds an fm-clist-one reply whose child ids are 5 followed by the 1-based index, so
     * page("记忆", "专注") gives ids 51 and 52; page() with no titles gives an empty child list.
     */
    private static String page(String... titles) {
        StringBuilder children = new StringBuilder();
        for (int i = 0; i < titles.length; i++) {
            children.append(i == 0 ? "" : ",").append("{\"id\":\"5").append(i + 1).append("\",\"title\":\"")
                    .append(titles[i]).append("\",\"desc\":\"简介\"}");
        }
        return "{\"state\":\"1\",\"res\":{\"title\":\"学习方法\",\"child\":[" + children + "]}}";
    }

    private FMActivity activity;
    private CategoryListFragment fragment;
    private ListView list;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        AppPrefs.setUserInfo(user);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands this service's binder to bindService calls for MusicService and calls
        // onServiceConnected at once, so FMActivity gets its service without a real binding.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, MusicService.class).setPackage(app.getPackageName()),
                new ComponentName(app, MusicService.class), service.onBind(null));

        // The find reply has one group with id 5, which becomes the cid of the first category-list
        // request.
        ApiStub.reply("fm-find", "{\"state\":\"1\",\"res\":[{\"id\":\"5\",\"title\":\"学习方法\","
                + "\"child\":[{\"id\":\"51\",\"title\":\"记忆\"}]}]}");
        ApiStub.reply("fm-clist-one", page("记忆", "专注"));
        activity = Robolectric.buildActivity(FMActivity.class).setup().get();
        activity.findViewById(R.id.tvFind).performClick();
        ListView groups = (ListView) activity.findViewById(R.id.mViewFMFind).findViewById(R.id.mListView);
        ApiStub.idleUntil(() -> groups.getAdapter().getCount() == 1);
        // getView builds a fresh row for the group; clicking its tvMore is what replaces
        // frame_content with the category list.
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.tvMore).performClick();
        // The fragment swap does not happen at once, so the test waits for it before reading the
        // fragment's view.
        ApiStub.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_content)
                instanceof CategoryListFragment);
        fragment = (CategoryListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        list = (ListView) fragment.getView().findViewById(R.id.mListView);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void moreOpensTheCategoryListAndAChildOpensItsSecondLevel() {
        ApiStub.Request request = ApiStub.requests("fm-clist-one").get(0);
        assertEquals("5", request.params.get("cid"));
        assertEquals("0", request.params.get("break_count"));
        assertEquals("学习方法", ((TextView) fragment.getView().findViewById(R.id.actionbar_title)).getText().toString());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("专注", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());

        // Tapping the second child requests its second level with its own id, 52, and swaps in
        // SecondCategoryFragment.
        list.performItemClick(row, 1, 1);
        assertEquals("52", ApiStub.awaitRequest("fm-clist-two").params.get("cid"));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        assertTrue(shown instanceof SecondCategoryFragment);
    }

    @Test
    public void loadMoreAppendsUntilAnEmptyPage() {
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) fragment.getView().findViewById(R.id.swipe_load_layout);
        ApiStub.reply("fm-clist-one", page("时间管理"));
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 3);
        // A second page of one row is appended, giving three rows, and it was requested at offset
        // 30.
        assertEquals("30", ApiStub.requests("fm-clist-one").get(1).params.get("break_count"));

        // An empty page ends paging: the first load-more below receives it, and the second sends
        // no request. That leaves three requests in all and still three rows.
        ApiStub.reply("fm-clist-one", page());
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> !swipe.isLoadingMore());
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> !swipe.isLoadingMore());
        assertEquals(3, ApiStub.requests("fm-clist-one").size());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aFailedRefreshDoesNotLoadTheFirstPageAgainOnLoadMore() {
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) fragment.getView().findViewById(R.id.swipe_load_layout);
        // With ApiStub restarted, the refresh gets no reply and fails, and the next stubbed reply
        // goes to the load-more.
        ApiStub.start();
        swipe.setRefreshing(true);
        ApiStub.idleUntil(() -> ApiStub.requests("fm-clist-one").size() == 1);
        ApiStub.reply("fm-clist-one", page("时间管理"));
        swipe.setLoadingMore(true);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 3);
        // The load-more after the failed refresh still asks for offset 30 and appends to the two
        // rows already shown, so a failed refresh does not send paging back to the first page.
        assertEquals("30", ApiStub.requests("fm-clist-one").get(1).params.get("break_count"));
    }

    @Test
    public void pullingToRefreshOfflineStopsTheSpinner() {
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) fragment.getView().findViewById(R.id.swipe_load_layout);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the refresh sends nothing, and once the main looper has idled the
        // spinner must be off.
        shadowOf(cm).setActiveNetworkInfo(null);
        swipe.setRefreshing(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(swipe.isRefreshing());
    }
}
