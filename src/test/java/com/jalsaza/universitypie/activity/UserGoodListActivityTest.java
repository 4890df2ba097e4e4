/*
 * Robolectric tests for the likers grid, which reads the id in mId and picks its endpoint by
 * optType. With 0 it loads a post's likers from post-goodlist; with 1 it loads a user's likers
 * from user-good. Rows open CommunityUserCenterActivity for role "1" and TeacherCenterActivity2
 * for role "2".
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.widget.GridView;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserGoodListActivityTest {

    private static final String LIKERS = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":["
            + "{\"user_id\":\"7\",\"nickname\":\"小红\",\"role\":\"1\"},{\"user_id\":\"8\",\"nickname\":\"王老师\",\"role\":\"2\"}]}";

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    @Test
    public void postLikersShowInAGridAndOpenTheirPages() {
        ApiStub.reply("post-goodlist", LIKERS);
        // With optType 0 the request is a POST carrying mId as post_id and the stored user's id as
        // uid.
        UserGoodListActivity activity = Robolectric.buildActivity(UserGoodListActivity.class,
                new Intent().putExtra("mId", "p1").putExtra("optType", 0)).setup().get();

        ApiStub.Request request = ApiStub.awaitRequest("post-goodlist");
        assertEquals("POST", request.method);
        assertEquals("p1", request.params.get("post_id"));
        assertEquals("100", request.params.get("uid"));
        GridView grid = (GridView) activity.findViewById(R.id.swipe_target);
        // The adapter may still be null before the reply is handled, so the condition checks for
        // null first to avoid a NullPointerException while waiting.
        ApiStub.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Laying out the children is needed before getChildAt can return the rows read and clicked
        // below.
        shadowOf(grid).populateItems();
        assertEquals("小红", ((TextView) grid.getChildAt(0).findViewById(R.id.userName)).getText().toString());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityUserCenterActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("7", user.getStringExtra("user_id"));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(TeacherCenterActivity2.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userLikersComeFromTheUserEndpoint() {
        ApiStub.reply("user-good", LIKERS);
        Robolectric.buildActivity(UserGoodListActivity.class,
                new Intent().putExtra("mId", "7").putExtra("optType", 1)).setup();
        // With optType 1 the same mId is sent as seeuid instead of post_id.
        assertEquals("7", ApiStub.awaitRequest("user-good").params.get("seeuid"));
    }
}
