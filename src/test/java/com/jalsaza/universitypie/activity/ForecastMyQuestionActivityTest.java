/*
 * Robolectric tests for ForecastMyQuestionActivity, which pages through subject tabs chosen by the
 * stored user's subtype. Each page lists collected days from tiku-getUserCollectionList. open
 * stubs both that list and the per-date question list before launch, so the first test can follow
 * a row tap into ForecastTestPointQuestionActivity2 in the same run. currentPage and asked let
 * tests wait for a page and check which subjects were requested.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForecastMyQuestionActivityTest {

    /**
     * Each call resets ApiStub and stores a user with id 100 and the given subtype; the subtype
     * decides which subjects the tabs show and which one is requested first.
     */
    private ForecastMyQuestionActivity open(String subtype, String list) {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        user.subtype = subtype;
        AppPrefs.setUserInfo(user);
        ApiStub.reply("tiku-getUserCollectionList", list);
        ApiStub.reply("tiku-getUserCollectQuestionsList", ForecastTestPointQuestionActivity2Test.QUESTIONS);
        return Robolectric.buildActivity(ForecastMyQuestionActivity.class).setup().get();
    }

    private static View currentPage(ForecastMyQuestionActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpSubjectContent);
        // The pager adds its pages after launch, so the first child is read only once one exists.
        ApiStub.idleUntil(() -> pager.getChildCount() > 0);
        return pager.getChildAt(0);
    }

    private static boolean asked(String subject) {
        // Looks through every collection-list request made so far, not just the last, and answers
        // false when none asked for that subject.
        for (ApiStub.Request request : ApiStub.requests("tiku-getUserCollectionList")) {
            if (subject.equals(request.params.get("subject"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void artsSubjectsListCollectedDaysAndOpenTheirQuestions() {
        // Subtype 1, with one collected day for subject 2 holding three questions.
        ForecastMyQuestionActivity activity = open("1", "{\"errcode\":\"0\",\"res\":["
                + "{\"subject_id\":\"2\",\"num\":\"3\",\"date\":\"1488369600\"}]}");
        assertEquals("历史", ((TextView) activity.findViewById(R.id.tv_subject_03)).getText().toString());
        ListView list = (ListView) currentPage(activity).findViewById(R.id.lv_forecast_list);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertTrue(asked("2"));
        assertEquals("20", ApiStub.requests("tiku-getUserCollectionList").get(0).params.get("pagesize"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2017年03月01日", ((TextView) row.findViewById(R.id.myCollectionDate)).getText().toString());

        // Tapping the row forwards qType qs, the row's subject and its raw date value unchanged to
        // the question screen.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForecastTestPointQuestionActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("qs", next.getStringExtra("qType"));
        assertEquals("2", next.getStringExtra("subjectId"));
        assertEquals("1488369600", next.getStringExtra("date"));

        ForecastTestPointQuestionActivity2 questions =
                Robolectric.buildActivity(ForecastTestPointQuestionActivity2.class, next).setup().get();
        ApiStub.Request byDate = ApiStub.awaitRequest("tiku-getUserCollectQuestionsList");
        assertEquals("1488369600", byDate.params.get("date"));
        assertEquals("2", byDate.params.get("subject"));
        ViewPager pager = (ViewPager) questions.findViewById(R.id.vpQuestionContent);
        // QUESTIONS holds two questions, and in this collected mode page 0 already shows its
        // analysis.
        ApiStub.idleUntil(() -> pager.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, ((View) ForecastTestPointQuestionActivity2.getPageDataMap().get("0"))
                .findViewById(R.id.llQAnalysis).getVisibility());

        // Switching tabs selects the fourth tab and triggers a request for subject 9.
        activity.findViewById(R.id.tv_subject_04).performClick();
        assertTrue(activity.findViewById(R.id.tv_subject_04).isSelected());
        ApiStub.idleUntil(() -> asked("9"));
    }

    @Test
    public void emptyListOffersToGoGrabQuestions() {
        // Subtype 2 requests subject 1 first; an empty res shows the empty layout, whose button
        // opens TiKuNewActivity and finishes this screen.
        ForecastMyQuestionActivity activity = open("2", "{\"errcode\":\"0\",\"res\":[]}");
        View page = currentPage(activity);
        ApiStub.idleUntil(() -> page.findViewById(R.id.rlEmptyLayout).getVisibility() == View.VISIBLE);
        assertTrue(asked("1"));
        page.findViewById(R.id.tvGoGrabQuestion).performClick();
        assertEquals(TiKuNewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
