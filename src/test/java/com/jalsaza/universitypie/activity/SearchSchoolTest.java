/*
 * Exercises keyword school search and its saved history. A search reads the keyword box, sends it
 * as a request and shows the results list. It also records the word in a history that a later
 * instance of the screen shows. The history lasts until the clear button empties it, and it
 * survives new instances of the activity. Because history persists this way, the history test
 * clears it first.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchSchoolTest {

    @Before
    public void setUp() {
        ApiStub.start();
        // The default two-school reply, shared by every test unless a test replaces it.
        ApiStub.reply("api-search", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"school_list\":"
                + "[{\"uni_id\":\"5\",\"uni_name\":\"北京大学\"},{\"uni_id\":\"6\",\"uni_name\":\"北京师范大学\"}]}}");
    }

    /**
     * Builds a fresh screen, types the keyword and presses search, then returns at once. The
     * request itself is checked later with awaitRequest.
     */
    private SearchSchool search(String keyword) {
        SearchSchool activity = Robolectric.buildActivity(SearchSchool.class).setup().get();
        ((EditText) activity.findViewById(R.id.etKeyWord)).setText(keyword);
        activity.findViewById(R.id.tv_search).performClick();
        return activity;
    }

    @Test
    public void searchesAndOpensASchool() {
        SearchSchool activity = search("北京");
        assertEquals("北京", ApiStub.awaitRequest("api-search").params.get("keyword"));
        ListView results = (ListView) activity.findViewById(R.id.lvSearchSchoolList);
        // The list counts as shown only once it has an adapter and is visible. An empty result
        // keeps it hidden (see the last test).
        ApiStub.idleUntil(() -> results.getAdapter() != null && results.getVisibility() == View.VISIBLE);
        assertEquals(2, results.getAdapter().getCount());
        // Index 1 is 北京师范大学, so its uni_id 6 is expected in the extra.
        shadowOf(results).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("6", next.getStringExtra("UNI_ID_FLAG"));
    }

    @Test
    public void searchedWordsBecomeHistoryUntilCleared() {
        // History survives new instances of the activity, so it is cleared first to make the count
        // of 1 below exact.
        Robolectric.buildActivity(SearchSchool.class).setup().get().findViewById(R.id.tvClear).performClick();
        search("清华");
        ApiStub.awaitRequest("api-search");
        // A new instance shows the word saved by the earlier search as the only history entry.
        SearchSchool again = Robolectric.buildActivity(SearchSchool.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.llSearchHistory).getVisibility());
        ListView history = (ListView) again.findViewById(R.id.lvHistoryHotsList);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("清华", ((SchoolInfo) history.getAdapter().getItem(0)).uni_name);
        // Tapping the history entry fills the result list, whose first item is 清华大学. Clicking that
        // item sends its full name as the next keyword.
        shadowOf(history).performItemClick(0);
        ListView matches = (ListView) again.findViewById(R.id.lvSearchSchoolList);
        assertEquals("清华大学", ((SchoolInfo) matches.getAdapter().getItem(0)).uni_name);
        shadowOf(matches).performItemClick(0);
        assertEquals("清华大学", ApiStub.awaitRequest("api-search").params.get("keyword"));
        again.findViewById(R.id.tvClear).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.llSearchHistory).getVisibility());
        // After clearing, even a new instance keeps the history panel hidden.
        SearchSchool third = Robolectric.buildActivity(SearchSchool.class).setup().get();
        assertEquals(View.GONE, third.findViewById(R.id.llSearchHistory).getVisibility());
    }

    @Test
    public void emptyKeywordIsRefusedAndNoResultShowsEmpty() {
        search("");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        // A state "0" reply with an empty res is the no-result case. The screen shows llEmpty and
        // hides the list.
        ApiStub.reply("api-search", "{\"errcode\":\"0\",\"state\":\"0\",\"res\":{}}");
        SearchSchool activity = search("火星大学");
        ApiStub.awaitRequest("api-search");
        ApiStub.idleUntil(() -> activity.findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.lvSearchSchoolList).getVisibility());
    }
}
