/*
 * Robolectric tests for MajorQueryListActivity, the major search screen. setUp registers both the
 * hot-majors reply and the search reply before building the activity, because the hot tags are
 * requested on creation. FOUND splits its results into benke and zhuanke lists with separate
 * totals. This lets the tests check that the header count and the list change immediately when
 * tvZhuan is clicked.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MajorQueryListActivityTest {

    private static final String HOT = "{\"errcode\":\"0\",\"res\":{\"major_list\":["
            + "{\"major_id\":\"h1\",\"major_name\":\"临床医学\"},{\"major_id\":\"h2\",\"major_name\":\"法学\"}]}}";
    /**
     * The header shows the total rather than the number of rows. The benke tab therefore shows 12
     * with one major, and the zhuanke tab shows 30 with two.
     */
    private static final String FOUND = "{\"errcode\":\"0\",\"res\":{\"major_list\":{"
            + "\"benke\":[{\"major_id\":\"b1\",\"major_name\":\"软件工程\"}],"
            + "\"zhuanke\":[{\"major_id\":\"z1\",\"major_name\":\"软件技术\"},{\"major_id\":\"z2\",\"major_name\":\"软件测试\"}]},"
            + "\"total\":{\"benke\":\"12\",\"zhuanke\":\"30\"}}}";

    /**
     * A new activity is built in setUp for every test.
     */
    private MajorQueryListActivity activity;

    @Before
    public void setUp() {
        ApiStub.start();
        AppPrefs.setUserInfo(new UserInfoModelNew());
        ApiStub.reply("api-major_search_hot", HOT);
        ApiStub.reply("api-major_search", FOUND);
        activity = Robolectric.buildActivity(MajorQueryListActivity.class).setup().get();
    }

    @Test
    public void searchShowsCountsPerTabAndOpensTappedMajor() {
        ((EditText) activity.findViewById(R.id.etKeyWord)).setText("软件");
        activity.findViewById(R.id.tvSearch).performClick();

        assertEquals("软件", ApiStub.awaitRequest("api-major_search").params.get("keyword"));
        TextView count = (TextView) activity.findViewById(R.id.major_search_listview_head_majorNumber);
        // The search reply is handled asynchronously, so the header is polled until it shows the
        // benke total.
        ApiStub.idleUntil(() -> "12".equals(count.getText().toString()));
        ListView list = (ListView) activity.findViewById(R.id.lv_major_seach_result);
        activity.findViewById(R.id.tvZhuan).performClick();
        assertEquals("30", count.getText().toString());
        // Three entries for two zhuanke majors means the list has one leading row, so position 2
        // is z2.
        assertEquals(3, list.getAdapter().getCount());

        // A null view is enough here, since the assertion relies only on the clicked position.
        list.performItemClick(null, 2, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MajorQueryInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("z2", next.getStringExtra("major_id"));
    }

    @Test
    public void hotMajorTagOpensItsDetail() {
        // Hot tags are laid out as rows inside ll_Container; the first child of the first row is
        // the first hot major.
        ViewGroup tags = (ViewGroup) activity.findViewById(R.id.ll_Container);
        ApiStub.idleUntil(() -> tags.getChildCount() > 0);
        TextView first = (TextView) ((ViewGroup) tags.getChildAt(0)).getChildAt(0);
        assertEquals("临床医学", first.getText().toString());
        first.performClick();
        assertEquals("h1", shadowOf(activity).getNextStartedActivity().getStringExtra("major_id"));
    }

    @Test
    public void emptyKeywordIsRefused() {
        ((EditText) activity.findViewById(R.id.etKeyWord)).setText("  ");
        activity.findViewById(R.id.tvSearch).performClick();
        assertEquals("专业名称不能为空!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ApiStub.requests("api-major_search").size());
    }
}
