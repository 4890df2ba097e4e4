/*
 * Tests NewsIndexActivity, which builds a radio-button tab strip from api-news and pager pages
 * whose lists come from api-news_list. setUp registers both replies and a user with no id, so that
 * the push test sees a logged-out user. The first test opens at tab index 1 and follows the flow
 * tabs, pager, list request for that tab, item tap, browser. The second test checks that a push
 * launch while logged out asks for a login, loads no tabs, and that back returns to MainActivity.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsIndexActivityTest {

    @Before
    public void setUp() {
        ApiStub.start();
        AppPrefs.setUserInfo(new UserInfoModelNew());
        ApiStub.reply("api-news", "{\"errcode\":\"0\",\"res\":{\"tab_list\":["
                + "{\"tab_id\":\"0\",\"tab_name\":\"日报\"},{\"tab_id\":\"7\",\"tab_name\":\"备考\"},{\"tab_id\":\"8\",\"tab_name\":\"志愿\"}]}}");
        ApiStub.reply("api-news_list", "{\"errcode\":\"0\",\"res\":{\"news_list\":["
                + "{\"news_id\":\"901\",\"news_name\":\"一\"},{\"news_id\":\"902\",\"news_name\":\"二\"}]}}");
    }

    /**
     * Pager children are not ordered by page position, so this scans them all and returns the
     * first swipe_target ListView that already has an adapter. It returns null until a page's list
     * has loaded.
     */
    private static ListView newsList(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View list = pager.getChildAt(i).findViewById(R.id.swipe_target);
            if (list instanceof ListView && ((ListView) list).getAdapter() != null) {
                return (ListView) list;
            }
        }
        return null;
    }

    @Test
    public void tabsListTheNewsAndOpenOne() {
        NewsIndexActivity activity = Robolectric.buildActivity(NewsIndexActivity.class,
                new Intent().putExtra(NewsIndexActivity.EXTRA_TAB_INDEX, 1)).setup().get();
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.rg_tabs);
        ApiStub.idleUntil(() -> tabs.getChildCount() > 0);
        assertEquals(3, tabs.getChildCount());
        // Tabs come from a single api-news request, whatever the starting tab index is.
        assertEquals(1, ApiStub.requests("api-news").size());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpNewsContent);
        ApiStub.idleUntil(() -> pager.getCurrentItem() == 1);
        // Two list requests are awaited, but only the first is checked: it is for tab index 1,
        // whose tab_id is 7, starting at offset 0.
        ApiStub.idleUntil(() -> ApiStub.requests("api-news_list").size() == 2);
        ApiStub.Request list = ApiStub.requests("api-news_list").get(0);
        assertEquals("7", list.params.get("tab_id"));
        assertEquals("0", list.params.get("break_count"));
        ApiStub.idleUntil(() -> newsList(pager) != null);
        ListView finalNews = newsList(pager);
        // Position 1 is news 902. The browser URL is majorNewsUrl formatted with that id, so the
        // expected value is built the same way.
        shadowOf(finalNews).performItemClick(1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(String.format(UrlConstants.majorNewsUrl, "902"), web.getStringExtra("BROWSER_URL_INFO"));
    }

    @Test
    public void pushWhileLoggedOutAsksToLogInAndBackGoesHome() {
        NewsIndexActivity activity = Robolectric.buildActivity(NewsIndexActivity.class,
                new Intent().putExtra("isPush", true)).setup().get();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isPush", false));
        // With no user id, the push path starts UserLoginActivity and passes isPush on, and no tab
        // request is made.
        assertTrue(ApiStub.requests("api-news").isEmpty());
        // With isMain false, back starts MainActivity and finishes this screen, rather than only
        // closing it.
        AppPrefs.setBoolean("isMain", false);
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
