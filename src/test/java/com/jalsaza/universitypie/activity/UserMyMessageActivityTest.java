/*
 * Checks the dots on the message screen. The test logs in through CommunityHomePagerTest.login and
 * saves one message entry for that user. It then builds the activity and reads each kind's dot.
 * Opening a kind starts its screen, and that kind's dot is read again only after the activity has
 * paused and resumed.
 */
package com.jalsaza.universitypie.activity;

import android.view.View;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.page.CommunityHomePagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserMyMessageActivityTest {

    @Test
    public void unreadKindsShowADotThatOpeningClears() {
        String uid = CommunityHomePagerTest.login().user_id;
        // This saved entry is the only unread data for the user, and the assertions below show
        // that it turns on the fans dot but not the reply dot.
        AppDatabaseHelper.getInstance().saveUserMessageList(uid, 5, 1, "", false);
        ActivityController<UserMyMessageActivity> controller = Robolectric.buildActivity(UserMyMessageActivity.class).setup();
        UserMyMessageActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vFansDot).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.vReplyDot).getVisibility());

        // The click both starts the next screen and changes the stored state that the dot reads.
        activity.findViewById(R.id.llMessageFans).performClick();
        assertEquals(UserFansActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The fans dot is checked again only after this pause/resume cycle, which is the same
        // lifecycle as coming back from UserFansActivity.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.vFansDot).getVisibility());

        // The reply row still opens its screen even though it had no dot.
        activity.findViewById(R.id.llMessageReply).performClick();
        assertEquals(UserReplyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
