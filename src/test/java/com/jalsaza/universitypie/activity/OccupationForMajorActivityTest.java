/*
 * Tests OccupationForMajorActivity's industry list from career-indlist. It covers row text, the
 * tap that leads to the industry's job list, the empty state, and a first page that is shown again
 * while offline. Connectivity is switched through the Robolectric ConnectivityManager shadow: a
 * null active network means offline, and the saved NetworkInfo is restored to go back online. The
 * offline test depends on order: an offline open with nothing cached, then an online refresh that
 * loads a page, then a second offline open that must show that page.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OccupationForMajorActivityTest {

    @Before
    public void setUp() {
        ApiStub.start();
        AppPrefs.setUserInfo(new UserInfoModelNew());
    }

    @Test
    public void listsIndustriesAndOpensTappedOne() {
        ApiStub.reply("career-indlist", "{\"errcode\":\"0\",\"res\":{\"list\":[{\"id\":\"7\",\"name\":\"互联网\","
                + "\"salary\":\"9000\",\"intro\":\"行业介绍\",\"typical_job\":[\"程序员\",\"产品经理\"]}]}}");
        OccupationForMajorActivity activity = Robolectric.buildActivity(OccupationForMajorActivity.class).setup().get();

        assertEquals("0", ApiStub.awaitRequest("career-indlist").params.get("break_count"));
        ListView list = (ListView) activity.findViewById(R.id.lvMessageSeeme);
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("互联网", ((TextView) row.findViewById(R.id.tvOccupationName)).getText().toString());
        // typical_job entries are joined with spaces after the "典型职业:" prefix, so [程序员, 产品经理]
        // becomes "典型职业:程序员 产品经理".
        assertEquals("典型职业:程序员 产品经理", ((TextView) row.findViewById(R.id.tvOccupationModel)).getText().toString());

        // Both the id and the name of the tapped industry are passed to
        // OccupationForMajorListActivity.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OccupationForMajorListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("occupation_id"));
        assertEquals("互联网", next.getStringExtra("occupation_name"));
    }

    @Test
    public void emptyListShowsEmptyView() {
        ApiStub.reply("career-indlist", "{\"errcode\":\"0\",\"res\":{\"list\":[]}}");
        OccupationForMajorActivity activity = Robolectric.buildActivity(OccupationForMajorActivity.class).setup().get();
        ApiStub.idleUntil(() -> activity.findViewById(R.id.llEmptyMessageLayout).getVisibility() == View.VISIBLE);
        // An empty list shows llEmptyMessageLayout and hides the swipe layout completely.
        assertEquals(View.GONE, activity.findViewById(R.id.swipe_load_layout).getVisibility());
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Setting the active network to null is what the offline branch reads as having no connection.
     */
    private static void goOffline() {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineShowsTheCachedFirstPageOrNothing() {
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "102";
        AppPrefs.setUserInfo(user);
        // The online NetworkInfo is saved first so it can be put back once the offline open has
        // been checked.
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        goOffline();
        OccupationForMajorActivity empty = Robolectric.buildActivity(OccupationForMajorActivity.class).setup().get();
        // Offline with nothing loaded yet, the empty layout is visible straight after setup, with
        // no idling.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.llEmptyMessageLayout).getVisibility());

        shadowOf(connectivity()).setActiveNetworkInfo(online);
        ApiStub.reply("career-indlist", "{\"errcode\":\"0\",\"res\":{\"list\":[{\"id\":\"7\",\"name\":\"互联网\"}]}}");
        ((SwipeToLoadLayout) empty.findViewById(R.id.swipe_load_layout)).setRefreshing(true);
        // The refresh runs on the same activity once the network is restored, and waiting for one
        // row confirms that the page arrived.
        ListView list = (ListView) empty.findViewById(R.id.lvMessageSeeme);
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        goOffline();
        OccupationForMajorActivity cached = Robolectric.buildActivity(OccupationForMajorActivity.class).setup().get();
        ListView cachedList = (ListView) cached.findViewById(R.id.lvMessageSeeme);
        // The second offline activity shows the earlier page during setup, with no request and no
        // idling, and hides the empty layout.
        assertEquals(1, cachedList.getAdapter().getCount());
        assertEquals(View.GONE, cached.findViewById(R.id.llEmptyMessageLayout).getVisibility());
    }
}
