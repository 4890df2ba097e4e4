/*
 * Robolectric tests for the face-reading result screen. The open() helper stores a user with a
 * chosen role in AppPrefs and launches the activity with a description and a tag list in its
 * intent. Each test then checks the shown description, or which profile page the right-hand button
 * starts for that role.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserBrushFaceResultActivityTest {

    /**
     * Only the role varies between tests. The user_id is fixed at "100" so the teacher case can
     * check that it is forwarded. The user is saved before the activity is built, so it is already
     * in place during setup() and at the click.
     */
    private static UserBrushFaceResultActivity open(String role) {
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        user.role = role;
        AppPrefs.setUserInfo(user);
        Intent intent = new Intent().putExtra("myface_desc", "你是一个阳光的人")
                .putStringArrayListExtra("myface_tags", new ArrayList<>(Arrays.asList("学霸", "阳光")));
        return Robolectric.buildActivity(UserBrushFaceResultActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheVerdictAndOpensMyOwnPage() {
        UserBrushFaceResultActivity activity = open("1");
        assertEquals("你是一个阳光的人", ((TextView) activity.findViewById(R.id.tvDesc)).getText().toString());

        activity.findViewById(R.id.right_button).performClick();
        // getNextStartedActivity hands back the intent started by the click, so its component
        // tells which page a role leads to: "1" here, "2" in the next test.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityUserCenterActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void teacherGoesToTheTeacherPage() {
        UserBrushFaceResultActivity activity = open("2");
        activity.findViewById(R.id.right_button).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherCenterActivity2.class.getName(), page.getComponent().getClassName());
        assertEquals("100", page.getStringExtra("user_id"));
    }
}
