/*
 * Tests ForecastMustTestQuestionActivity, which on opening asks "tiku-catchQuestion" for a
 * question for the stored user, id 100 from setUp. When state is "1" it shows the question with
 * its analysis; when state is "0" it toasts the failure and finishes. The question JSON is built
 * by ForecastTestPointQuestionActivity2Test.question.
 */
package com.jalsaza.universitypie.activity;

import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ForecastMustTestQuestionActivityTest {

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    @Test
    public void grabbedQuestionIsShownWithItsAnalysis() {
        ApiStub.reply("tiku-catchQuestion", "{\"state\":\"1\",\"res\":["
                + ForecastTestPointQuestionActivity2Test.question("c1", "D") + "]}");
        ForecastMustTestQuestionActivity activity =
                Robolectric.buildActivity(ForecastMustTestQuestionActivity.class).setup().get();
        assertEquals("100", ApiStub.awaitRequest("tiku-catchQuestion").params.get("uid"));
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.rlQuestionContent);
        // The answer arrives asynchronously; the content becomes visible only after it has been
        // handled, and the loading view is gone by then.
        ApiStub.idleUntil(() -> content.getVisibility() == View.VISIBLE);
        assertEquals("抢到啦，神题已放入收藏里", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_loading).getVisibility());
        assertEquals("题目c1", ((TextView) content.findViewById(R.id.questionTitleContent)).getText().toString());
        assertEquals(View.VISIBLE, content.findViewById(R.id.llQAnalysis).getVisibility());
        assertEquals("1/1", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());

        // Removing the last child of the question container and adding it back must leave it still
        // showing its title.
        View question = content.getChildAt(content.getChildCount() - 1);
        content.removeView(question);
        content.addView(question);
        assertEquals("题目c1", ((TextView) content.findViewById(R.id.questionTitleContent)).getText().toString());
    }

    @Test
    public void failedGrabSaysSoAndLeaves() {
        ApiStub.reply("tiku-catchQuestion", "{\"state\":\"0\"}");
        ForecastMustTestQuestionActivity activity =
                Robolectric.buildActivity(ForecastMustTestQuestionActivity.class).setup().get();
        // Waits until the failed grab has made the activity finish, then checks the toast text.
        ApiStub.idleUntil(activity::isFinishing);
        assertEquals("抓题失败，请稍后再试……", ShadowToast.getTextOfLatestToast());
    }
}
