/*
 * Tests the find-person list in the two modes picked by the "type" extra: 9999 asks find-user-city
 * with the user's province id as cid, and 9998 asks find-user-xingzuo with the user's xingzuo_id
 * as xid. setUp logs in through CommunityHomePagerTest.login() and adds the province and
 * constellation fields that these requests read. Tapping a person opens
 * CommunityUserCenterActivity with that person's user_id.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.page.CommunityHomePagerTest;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindPersonActivityTest {

    /**
     * Two people, 2001 then 2002, both unfollowed; both modes list them.
     */
    private static final String USERS = "[{\"user_id\":\"2001\",\"nickname\":\"晨读的小林\",\"is_focus\":\"0\"},"
            + "{\"user_id\":\"2002\",\"nickname\":\"阿哲同学\",\"is_focus\":\"0\"}]";

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = CommunityHomePagerTest.login();
        user.prov_id = "44";
        user.prov_name = "广东";
        user.xingzuo_id = "3";
        AppPrefs.setUserInfo(user);
    }

    @Test
    public void cityMatchesListPeopleOfTheUsersProvince() {
        ApiStub.reply("find-user-city", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":" + USERS + "}");
        FindPersonActivity activity = Robolectric.buildActivity(FindPersonActivity.class,
                new Intent().putExtra("type", 9999)).setup().get();
        assertEquals("44", ApiStub.awaitRequest("find-user-city").params.get("cid"));
        ListView list = (ListView) activity.findViewById(R.id.swipe_target);
        // The adapter is null until the reply is handled, so the wait checks for it before
        // counting.
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityUserCenterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2001", intent.getStringExtra("user_id"));
    }

    @Test
    public void constellationMatchesShowTheMatchAboveThePeople() {
        ApiStub.reply("find-user-xingzuo", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"info\":"
                + "{\"match_id\":\"7\",\"degree\":\"95%\",\"info\":\"\"},\"user\":" + USERS + "}}");
        FindPersonActivity activity = Robolectric.buildActivity(FindPersonActivity.class,
                new Intent().putExtra("type", 9998)).setup().get();
        assertEquals("3", ApiStub.awaitRequest("find-user-xingzuo").params.get("xid"));
        ListView list = (ListView) activity.findViewById(R.id.swipe_target);
        // Two people give three adapter entries in constellation mode, so the people begin at
        // position 1: position 2 opens the second person, 2002, and the match degree shows in
        // tv_match_level.
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("95%", ((TextView) activity.findViewById(R.id.tv_match_level)).getText().toString());
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("2002", shadowOf(activity).getNextStartedActivity().getStringExtra("user_id"));
    }
}
