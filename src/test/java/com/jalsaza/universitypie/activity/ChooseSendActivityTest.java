/*
 * Checks each choice in ChooseSendActivity: text, photo and vote open their composers and finish
 * the chooser, and the photo composer gets from set to 1. Closing finishes it without starting
 * anything.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.page.CommunityHomePagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseSendActivityTest {

    /**
     * A new activity is built for every choice because each click finishes it. The result is the
     * next started intent, or null when the click started none.
     */
    private Intent choose(int id) {
        ChooseSendActivity activity = Robolectric.buildActivity(ChooseSendActivity.class).setup().get();
        activity.findViewById(id).performClick();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void choicesOpenTextPhotoAndVoteComposers() {
        CommunityHomePagerTest.login();
        assertEquals(CommunitySendPostActivity2.class.getName(), choose(R.id.tvSendText).getComponent().getClassName());
        Intent photo = choose(R.id.tvSendPhoto);
        assertEquals(CommunityBaoZhaoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(1, photo.getIntExtra("from", 0));
        assertEquals(BuildVoteActivity.class.getName(), choose(R.id.tvSendVote).getComponent().getClassName());
        // ivClose still finishes the chooser, which choose asserts, but starts no screen.
        assertNull(choose(R.id.ivClose));
    }
}
