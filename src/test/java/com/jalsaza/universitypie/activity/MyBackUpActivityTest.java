/*
 * Checks that each row on MyBackUpActivity starts the matching collection screen, and that the
 * majors screen reached from it hosts a MajorListFragment. setUp starts the API stub and stores a
 * user with id 100 before any activity is built. The open helper clicks one row and takes the next
 * started intent from the Robolectric shadow. Because taking an intent consumes it, the rows are
 * clicked and checked one at a time.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.fragment.MajorListFragment;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyBackUpActivityTest {

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    /**
     * Clicks the view with the given id, then fails unless the intent it started names the
     * expected activity class. The intent is returned so a caller can read its extras or replay
     * it.
     */
    private static Intent open(MyBackUpActivity activity, int row, Class<?> screen) {
        activity.findViewById(row).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void eachRowOpensItsCollection() {
        MyBackUpActivity activity = Robolectric.buildActivity(MyBackUpActivity.class).setup().get();
        open(activity, R.id.ll_my_univers, MySchoolListActivity.class);
        Intent majors = open(activity, R.id.ll_my_majors, UserMyMajorActivity.class);
        open(activity, R.id.ll_my_volunteers, MyVolunteerActivity.class);
        open(activity, R.id.ll_my_godquestions, ForecastMyQuestionActivity.class);
        open(activity, R.id.ll_my_fm, FMMyActivity.class);
        open(activity, R.id.ll_my_zuowen, ZuoWenCollsActivity.class);
        // The class row is the only one whose extra is checked: type must be 1, and the default 0
        // would mean the extra was never put.
        assertEquals(1, open(activity, R.id.ll_my_class, XiaozuListActivity.class).getIntExtra("type", 0));

        // The intent captured from the majors row is fed to a new UserMyMajorActivity, so the
        // fragment check runs on exactly what that row launches.
        UserMyMajorActivity myMajors = Robolectric.buildActivity(UserMyMajorActivity.class, majors).setup().get();
        assertTrue(myMajors.getSupportFragmentManager().findFragmentById(R.id.layout_fragment) instanceof MajorListFragment);
    }
}
