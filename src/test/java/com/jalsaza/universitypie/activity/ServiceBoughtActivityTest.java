/*
 * Checks the list of services a user has bought. The screen loads the list for the stored user id,
 * starting at break_count 0. Each row's button, when shown, opens a tool chosen by service_type
 * and service_sec_type. A failed load leaves only the list's headers and shows a toast. Rows are
 * read through getView at header-offset positions, so headers never count as services.
 */
package com.jalsaza.universitypie.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceBoughtActivityTest {

    private ServiceBoughtActivity screen;
    private ListView list;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        AppPrefs.setUserInfo(user);
    }

    private void open() {
        screen = Robolectric.buildActivity(ServiceBoughtActivity.class).setup().get();
        // swipe_target is the list view inside the screen's refresh layout.
        list = (ListView) screen.findViewById(R.id.swipe_target);
    }

    private View row(int index) {
        // Adapter positions include header views, so a service index is shifted by the header
        // count.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private String click(int index) {
        row(index).findViewById(R.id.tv_use).performClick();
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachBoughtServiceOpensItsTool() {
        // One service of type 0 and three of type 1, with second types 0, 1 and 3. Each maps to a
        // different tool below.
        ApiStub.reply("user-servcies-list", "{\"res\":["
                + "{\"service_name\":\"志愿填报系统\",\"service_type\":0},"
                + "{\"service_name\":\"性格测评\",\"service_type\":1,\"service_sec_type\":0},"
                + "{\"service_name\":\"能上哪所大学\",\"service_type\":1,\"service_sec_type\":1},"
                + "{\"service_name\":\"院校就业\",\"service_type\":1,\"service_sec_type\":3}]}");
        open();
        // The wait is on the row count, header views included, because rows are added only after
        // the reply.
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 4);
        ApiStub.Request request = ApiStub.awaitRequest("user-servcies-list");
        assertEquals("0", request.params.get("break_count"));
        assertEquals("1001", request.params.get("uid"));
        assertEquals("志愿填报系统", ((TextView) row(0).findViewById(R.id.tv_title)).getText().toString());
        // A service of type 0 shows no use button.
        assertEquals(View.GONE, row(0).findViewById(R.id.tv_use).getVisibility());
        // Second type 0 opens the personality test URL in the browser. Second types 1 and 3 open
        // the school-score and school-select screens.
        row(1).findViewById(R.id.tv_use).performClick();
        assertEquals(UrlConstants.personalityTestUrl,
                shadowOf(screen).getNextStartedActivity().getStringExtra("BROWSER_URL_INFO"));
        assertEquals(SelectSchoolScoreActivity.class.getName(), click(2));
        assertEquals(SchoolSelectActivity.class.getName(), click(3));
    }

    @Test
    public void aFailedLoadIsTold() {
        // Nothing is stubbed for user-servcies-list here. The test expects the failure toast and a
        // list that holds only its headers.
        open();
        ApiStub.idleUntil(() -> "连接服务器失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(list.getHeaderViewsCount(), list.getAdapter().getCount());
    }
}
