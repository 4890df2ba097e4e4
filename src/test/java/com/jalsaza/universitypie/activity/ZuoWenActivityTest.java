/*
 * Robolectric tests for the essay home screen. It is a pager with a Chinese page, loaded by
 * zuowen-index with ztype 0, and an English page with ztype 1. Helpers find a page's RecyclerView
 * by walking the view tree, check which ztype values were requested, and read a row's title. Tests
 * check the rows built from the today and hot lists, the type extra each shortcut sends, and that
 * a refresh replaces the data.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZuoWenActivityTest {

    /**
     * Builds the JSON for one essay with a fixed intro and tag; ZuoWenCollsActivityTest reuses it.
     */
    static String essay(String id, String title) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"intro\":\"简介\",\"tag\":\"议论文\"}";
    }

    /**
     * Three today essays and one hot essay, which the Chinese page lays out as 6 rows.
     */
    private static final String INDEX = "{\"state\":\"1\",\"res\":{\"today\":[" + essay("t1", "今日一") + ","
            + essay("t2", "今日二") + "," + essay("t3", "今日三") + "],\"hot\":[" + essay("h1", "热门一") + "]}}";

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    /**
     * Relies on the layout root's first child being the pager and on the pager's children being
     * the pages in order.
     */
    private static RecyclerView page(ZuoWenActivity activity, int index) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup pager = (ViewGroup) root.getChildAt(0);
        return (RecyclerView) pager.getChildAt(index).findViewById(R.id.rv_zuowens);
    }

    /**
     * True once any recorded zuowen-index request carried the given ztype.
     */
    private static boolean hasType(String ztype) {
        for (ApiStub.Request request : ApiStub.requests("zuowen-index")) {
            if (ztype.equals(request.params.get("ztype"))) {
                return true;
            }
        }
        return false;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_zuowen_title)).getText().toString();
    }

    @Test
    public void essayHomeListsTodayAndHotAndOpensThem() {
        ApiStub.reply("zuowen-index", INDEX);
        ZuoWenActivity activity = Robolectric.buildActivity(ZuoWenActivity.class).setup().get();

        ApiStub.idleUntil(() -> hasType("0"));
        RecyclerView list = page(activity, 0);
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 1);
        // Rows are the head, each today essay, a row holding tv_sucai_more, then each hot essay.
        // That gives 1 + 3 + 1 + 1 = 6, which puts the hot essay at position 5.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("今日一", title(list.getChildAt(1)));
        // RecyclerView binds only visible rows, so the test scrolls and waits for the holder
        // before reading it.
        list.scrollToPosition(5);
        ApiStub.idleUntil(() -> list.findViewHolderForAdapterPosition(5) != null);
        View hot = list.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("热门一", title(hot));

        hot.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZuoWenDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("h1", detail.getStringExtra("zuowen_id"));

        // The more link sends type 4. In the head, manfen sends 2, sucai sends 3, and tv_input
        // opens the search screen.
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv_sucai_more).performClick();
        assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));
        list.scrollToPosition(0);
        ApiStub.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        View head = list.findViewHolderForAdapterPosition(0).itemView;
        head.findViewById(R.id.tv_manfen).performClick();
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));
        head.findViewById(R.id.tv_sucai).performClick();
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));
        head.findViewById(R.id.tv_input).performClick();
        assertEquals(ZuoWenSearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void englishTabShowsTemplatesAndOpensTheirLists() {
        ApiStub.reply("zuowen-index", INDEX);
        ZuoWenActivity activity = Robolectric.buildActivity(ZuoWenActivity.class).setup().get();

        // Selecting the English tab marks it, shows its underline and triggers the ztype 1 load.
        activity.findViewById(R.id.tv_english).performClick();
        assertEquals(true, activity.findViewById(R.id.tv_english).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_english).getVisibility());
        ApiStub.idleUntil(() -> hasType("1"));
        RecyclerView list = page(activity, 1);
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        TextView manfen = (TextView) list.getChildAt(0).findViewById(R.id.tv_manfen);
        // On the English page the head's manfen link reads 作文万能句 and sends type 6.
        assertEquals("作文万能句", manfen.getText().toString());
        manfen.performClick();
        assertEquals(6, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));
    }

    @Test
    public void anEmptyIndexStillShowsTheHead() {
        ApiStub.reply("zuowen-index", "{\"state\":\"1\",\"res\":{\"today\":[],\"hot\":[]}}");
        ZuoWenActivity activity = Robolectric.buildActivity(ZuoWenActivity.class).setup().get();

        ApiStub.idleUntil(() -> hasType("0"));
        RecyclerView list = page(activity, 0);
        // Empty lists still give 2 rows: the head and the row that sits between the lists.
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("满分作文", ((TextView) list.getChildAt(0).findViewById(R.id.tv_manfen)).getText().toString());
    }

    @Test
    public void hotEssaysThatArriveOnARefreshAreShown() {
        ApiStub.reply("zuowen-index", "{\"state\":\"1\",\"res\":{\"today\":[" + essay("t1", "今日一") + "],\"hot\":[]}}");
        ZuoWenActivity activity = Robolectric.buildActivity(ZuoWenActivity.class).setup().get();
        ApiStub.idleUntil(() -> hasType("0"));
        RecyclerView list = page(activity, 0);
        ApiStub.idleUntil(() -> list.getAdapter() != null);
        // One today essay and no hot essay give 1 + 1 + 1 + 0 = 3 rows.
        assertEquals(3, list.getAdapter().getItemCount());

        ApiStub.reply("zuowen-index", INDEX);
        ((SwipeToLoadLayout) ((View) list.getParent()).getParent()).setRefreshing(true);
        ApiStub.idleUntil(() -> ApiStub.requests("zuowen-index").stream()
                .filter(request -> "0".equals(request.params.get("ztype"))).count() == 2);
        // Six rows after the refresh means the new index replaced the old rows rather than adding
        // to them.
        assertEquals(6, list.getAdapter().getItemCount());
    }
}
