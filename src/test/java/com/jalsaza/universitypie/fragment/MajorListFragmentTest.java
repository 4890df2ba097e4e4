/*
 * Checks the followed-majors tab of the attention screen against a canned major list. setUp logs
 * in user "100", stubs the list endpoint with two majors, opens the major tab and keeps the list's
 * ListView. Each test then reads rows by inflating them fresh from the adapter. The delete test
 * also checks that a row goes away only after a success reply from the server.
 */
package com.jalsaza.universitypie.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.MajorQueryActivity;
import com.jalsaza.universitypie.activity.MajorQueryInfoActivity;
import com.jalsaza.universitypie.activity.MyAttentionActivity;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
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
public class MajorListFragmentTest {

    /**
     * Opened once per test in setUp and kept so the tests can read started intents from it.
     */
    private MyAttentionActivity activity;
    /**
     * The fragment's root view, whose adapter puts the add row in front of the followed majors.
     */
    private ListView list;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
        // Stubbed before the activity is built, so the request made when the tab opens gets this
        // two-major reply.
        ApiStub.reply("focus-myfocusMajor", "{\"errcode\":\"0\",\"res\":{\"major_list\":["
                + "{\"major_id\":\"m1\",\"major_name\":\"软件工程\"},{\"major_id\":\"m2\",\"major_name\":\"法学\"}]}}");
        activity = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
        // The major tab is not shown at first; clicking it adds MajorListFragment, and idling the
        // main looper lets that fragment commit before it is looked up by tag.
        activity.findViewById(R.id.layout_attention_major).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ApiStub.awaitRequest("focus-myfocusMajor");
        list = (ListView) ((MajorListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("MajorListFragment")).getView();
        // Three rows means the add row at position 0 plus the two stubbed majors at positions 1
        // and 2.
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 3);
    }

    /**
     * Passing a null convertView inflates a new row each time, so a click acts on views bound for
     * that position.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void majorTabListsFollowedMajorsAndOpensThem() {
        assertEquals("+新增专业", ((TextView) row(0).findViewById(R.id.tvLeftTextView)).getText().toString());
        // The add row opens the major search screen instead of a major's info page.
        row(0).findViewById(R.id.content).performClick();
        assertEquals(MajorQueryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Row 2 is the second stubbed major, so its click must carry "m2" as major_id.
        row(2).findViewById(R.id.content).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MajorQueryInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m2", next.getStringExtra("major_id"));
    }

    @Test
    public void deleteUnfollowsAndDropsTheRowOnlyWhenServerAgrees() {
        // A state of "0" counts as a failure, so the row must stay and the count must remain 3.
        ApiStub.reply("api-major_nofocus", "{\"state\":\"0\",\"errmsg\":\"失败\"}");
        row(1).findViewById(R.id.delete).performClick();
        ApiStub.awaitRequest("api-major_nofocus");
        // The condition is always true, so the call is used only to idle before the count is
        // checked.
        ApiStub.idleUntil(() -> true);
        assertEquals(3, list.getAdapter().getCount());

        // A state of "1" is a success, so the same delete now removes row 1 and the count drops to
        // 2.
        ApiStub.reply("api-major_nofocus", "{\"state\":\"1\"}");
        row(1).findViewById(R.id.delete).performClick();
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);
        // Index 1 is the second unfollow request, sent by the retried delete of the first major
        // "m1".
        assertEquals("m1", ApiStub.requests("api-major_nofocus").get(1).params.get("major_id"));
        // After the removal, the second major moves up into position 1.
        assertEquals("法学", ((TextView) row(1).findViewById(R.id.tvLeftTextView)).getText().toString());
    }
}
