/*
 * Tests the home tab of MainActivity, which shows a banner of ads, a block of live sessions and a
 * list of teachers, all filled from one app-index response. Each test starts ApiStub, clears the
 * logged-in user and overwrites the cached index in AppDatabaseHelper, so no state carries over
 * between tests. The tests then check the rendered rows, the activity each tap opens, banner
 * auto-scrolling, which banner images win when both a cached and a fresh index exist, showing the
 * cached index while offline, reloading through EventBus posts, and the error toasts.
 */
package com.jalsaza.universitypie.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.HandleQuestionActivity;
import com.jalsaza.universitypie.activity.LiveListActivity;
import com.jalsaza.universitypie.activity.MainActivity;
import com.jalsaza.universitypie.activity.TeacherCenterActivity2;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.widget.BannerViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Index response with two ads (redirect types 6 and 2), one live session with status code 3,
     * and two teachers. The second teacher has no signature or teach_stat, which exercises the
     * fallback answer count of 0.
     */
    private static final String INDEX = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{"
            + "\"top_ad\":[{\"img\":\"\",\"redirect_type\":\"6\",\"redirect_val\":\"\"},"
            + "{\"img\":\"\",\"redirect_type\":\"2\",\"redirect_val\":\"\"}],"
            + "\"live\":[{\"post_id\":\"301\",\"title\":\"压轴题破题\",\"start_time\":\"2026-03-05 19:30:00\","
            + "\"end_time\":\"2026-03-05 20:30:00\",\"live_status_code\":\"3\","
            + "\"user\":[{\"user_id\":\"9001\",\"nickname\":\"王老师\"}]}],"
            + "\"teacher\":[{\"user_id\":\"9001\",\"nickname\":\"王老师\",\"subject_name\":\"数学\","
            + "\"signature\":\"十二年教龄\",\"teach_stat\":[{\"reply_total\":\"128\"}]},"
            + "{\"user_id\":\"9002\",\"nickname\":\"李老师\",\"subject_name\":\"英语\"}]}}";

    private MainActivity main;

    @Before
    public void setUp() {
        ApiStub.start();
        AppPrefs.setUserInfo(null);
        // Overwrites any index cached by an earlier test under the same path.
        AppDatabaseHelper.getInstance().saveInterfaceCache(UrlConstants.appIndexPath, "");
    }

    private ListView list() {
        // The teacher list is looked up inside frame_content, where the home fragment's views are
        // placed.
        return (ListView) main.findViewById(R.id.frame_content).findViewById(R.id.swipe_target);
    }

    /**
     * The adapter also holds header views, so item positions are shifted by the header count to
     * reach teacher number index.
     */
    private View row(int index) {
        ListView list = list();
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void openAndLoad() {
        ApiStub.reply("app-index", INDEX);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ready once the adapter holds the headers plus the two teachers from INDEX.
        ApiStub.idleUntil(() -> list().getAdapter().getCount() == list().getHeaderViewsCount() + 2);
    }

    @Test
    public void showsBannerLivesAndTeachers() {
        openAndLoad();
        // The index is fetched with POST.
        assertEquals("POST", ApiStub.awaitRequest("app-index").method);
        View teacher = row(0);
        assertEquals("王老师", text(teacher, R.id.tv_name));
        assertEquals("数学", text(teacher, R.id.tv_type));
        assertEquals("十二年教龄", text(teacher, R.id.tv_desc));
        assertEquals("128个回答", text(teacher, R.id.tv_answer_num));
        assertEquals("0个回答", text(row(1), R.id.tv_answer_num));
        teacher.performClick();
        Intent center = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherCenterActivity2.class.getName(), center.getComponent().getClassName());
        assertEquals("9001", center.getStringExtra("user_id"));

        ViewGroup lives = (ViewGroup) main.findViewById(R.id.layout_live_answer);
        assertEquals(1, lives.getChildCount());
        // The live session with status code 3 shows "查看回顾" on its button, and tapping it opens its
        // post in HandleQuestionActivity.
        assertEquals("查看回顾", text(lives.getChildAt(0), R.id.tv_sure));
        lives.getChildAt(0).performClick();
        Intent question = shadowOf(main).getNextStartedActivity();
        assertEquals(HandleQuestionActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("301", question.getStringExtra("post_id"));

        // The first child of banner_view_pager is the ViewGroup that holds the pages. Tapping the
        // first page, the ad with redirect type 6, opens LiveListActivity.
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner_view_pager)).getChildAt(0);
        pager.getChildAt(0).performClick();
        assertEquals(LiveListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBannerScrollsOnPastItsThirdPage() {
        // Prepends two more ads to top_ad, giving four banner pages.
        String ad = "{\"img\":\"\",\"redirect_type\":\"2\",\"redirect_val\":\"\"}";
        ApiStub.reply("app-index", INDEX.replace("\"top_ad\":[", "\"top_ad\":[" + ad + "," + ad + ","));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiStub.idleUntil(() -> list().getAdapter().getCount() == list().getHeaderViewsCount() + 2);
        BannerViewPager banner = (BannerViewPager) main.findViewById(R.id.banner_view_pager);
        // Three scroll steps, idling the main looper after each so each page change is carried out
        // before the next step.
        for (int tick = 0; tick < 3; tick++) {
            banner.scrollToNext();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Four pages and three steps end on item 3, the fourth page. The banner keeps scrolling
        // past the third page instead of stopping or wrapping there.
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getCurrentItem());
    }

    @Test
    public void theFreshBannerReplacesTheCachedOnesImages() throws ReflectiveOperationException {
        // Caches an index whose banner images are old.png, while the server answers with new.png.
        AppDatabaseHelper.getInstance().saveInterfaceCache(UrlConstants.appIndexPath,
                INDEX.replace("\"img\":\"\"", "\"img\":\"old.png\""));
        ApiStub.reply("app-index", INDEX.replace("\"img\":\"\"", "\"img\":\"new.png\""));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiStub.awaitRequest("app-index");
        // Lets the pending work on the main looper run so the fresh response is applied before the
        // pages are checked.
        ApiStub.idleUntil(() -> true);
        ViewGroup pages = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner_view_pager)).getChildAt(0);
        // Only two pages may remain, so the fresh banner replaces the cached pages instead of
        // adding to them.
        assertEquals(2, pages.getChildCount());
        for (int i = 0; i < pages.getChildCount(); i++) {
            // the image each page asked Glide for
            Object request = pages.getChildAt(i).getTag();
            // The request has no public getter here, so its private model field, the URL it loads,
            // is read by reflection.
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            assertEquals("new.png", model.get(request));
        }
    }

    @Test
    public void theCachedIndexShowsOfflineAndReloadsWhenTheNetworkIsBack() {
        AppDatabaseHelper.getInstance().saveInterfaceCache(UrlConstants.appIndexPath, INDEX);
        ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the screen must render the cached index and send no request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("王老师", text(row(0), R.id.tv_name));
        assertTrue(ApiStub.requests("app-index").isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // After the network is restored, posting "net" on the default EventBus must start a fresh
        // index request.
        EventBus.getDefault().post("net");
        ApiStub.awaitRequest("app-index");
    }

    @Test
    public void errorsAreToldAndTheLiveTitleOpensTheLiveList() {
        // No body is registered, so the first load fails and shows the connection-failure toast.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiStub.awaitRequest("app-index");
        ApiStub.idleUntil(() -> "连接服务器失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));

        // A body cut off after "res": cannot be parsed. The "buySuccess" event triggers a reload,
        // which must end with the parse-error toast.
        ApiStub.reply("app-index", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":");
        EventBus.getDefault().post("buySuccess");
        ApiStub.idleUntil(() -> "数据解析出错".equals(ShadowToast.getTextOfLatestToast()));

        main.findViewById(R.id.layout_live_title).performClick();
        assertEquals(LiveListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.layout_one_by_one).performClick();
        // The class is named by string because it is not imported here.
        assertEquals("com.jalsaza.universitypie.activity.TeacherListActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
